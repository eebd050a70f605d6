/*
 * MD5 hex digest helpers, plus one that copies a string map into an xUtils request body.
 */
package com.dorvaren.violation.common.utils;

import org.xutils.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * MD5工具，请求签名sign = hexMD5(t)
 */
public class MD5 {
    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String hexMD5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff"; %02x pads 10 to "0a", so the 16-byte digest always yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字符串的MD5，用作缓存文件名
     */
    public static String getMD5String(String value) {
        // Same digest as hexMD5, so equal inputs always map to the same file name.
        return hexMD5(value);
    }

    /**
     * 把参数放入请求体，值为null的参数不发送
     */
    public static void parsParams(Map<String, String> paramsMap, RequestParams params) {
        // Entries are added in the map's iteration order; a null value drops the key entirely
        // instead of sending an empty field.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry.getValue() != null) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
    }
}
