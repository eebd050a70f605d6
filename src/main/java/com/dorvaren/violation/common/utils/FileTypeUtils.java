/*
 * Checks a path's extension against a fixed list of eight document types, ignoring case.
 */
package com.dorvaren.violation.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 文件类型
 */
public class FileTypeUtils {
    private static final String[] OFFICE_TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};

    /**
     * 是否办公文档（按扩展名判断）
     */
    public static boolean isOfficeFile(String path, Context context) {
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return false;
        }
        // "a/b/Report.PDF" gives "pdf" and returns true; "archive.tar.gz" gives "gz" and returns
        // false; a name ending in "." gives "" and returns false.
        String type = path.substring(index + 1).toLowerCase(Locale.ROOT);
        for (String t : OFFICE_TYPES) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
