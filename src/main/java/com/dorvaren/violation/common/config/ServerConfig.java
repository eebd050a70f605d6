/*
 * Holds two process-wide strings filled by init; both stay null until init has run.
 */
package com.dorvaren.violation.common.config;

import android.content.Context;

import com.dorvaren.violation.R;

/**
 * 服务器配置：服务器地址和本地文件根目录，在Application启动时初始化
 */
public class ServerConfig {
    /**
     * 服务器地址，以"/"结尾，取自字符串资源server_base_url
     */
    public static String BASE_URL;

    /**
     * 本地文件根目录，DorvarenContext.getFileSysDir在其下建子目录
     */
    public static String FILE_SYS_DIR;

    public static void init(Context context) {
        BASE_URL = context.getString(R.string.server_base_url);
        // The app's private files directory as an absolute path.
        FILE_SYS_DIR = context.getFilesDir().getAbsolutePath();
    }
}
