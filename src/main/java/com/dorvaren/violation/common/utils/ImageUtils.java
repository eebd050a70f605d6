/*
 * Builds full image addresses and shrinks images so the longer side is at most MAX_SIZE before
 * writing them as JPEG. Each public zipImage opens its source twice: a first decode reads only the
 * dimensions to choose a power-of-two sample size, and a second decodes the reduced bitmap, which
 * saveImage then scales exactly and compresses at QUALITY. Any exception in the public overloads
 * is printed and reported as false.
 */
package com.dorvaren.violation.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvaren.violation.common.config.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片地址与图片压缩
 */
public class ImageUtils {
    /**
     * 压缩后图片最长边（像素）
     */
    private static final int MAX_SIZE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale passed to Bitmap.compress.
     */
    private static final int QUALITY = 80;

    /**
     * 完整图片地址：http(s)地址原样返回，相对路径加服务器地址
     */
    public static String getImageUrl(String url) {
        // Only these two prefixes count as absolute; anything else, such as "upload/a.jpg", is
        // appended to BASE_URL as it is.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return ServerConfig.BASE_URL + url;
    }

    /**
     * 压缩图片(相册或相机的Uri)并保存为jpg
     */
    public static boolean zipImage(ContentResolver resolver, Uri uri, String destPath) {
        try {
            // Two separate streams are needed because the bounds-only decode consumes the first
            // one.
            return zipImage(resolver.openInputStream(uri), resolver.openInputStream(uri), destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 压缩图片文件并保存为jpg
     */
    public static boolean zipImage(File file, String destPath) {
        try {
            return zipImage(new FileInputStream(file), new FileInputStream(file), destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 先用boundsIn读尺寸，再从dataIn按比例解码，缩到最长边MAX_SIZE后保存
     */
    private static boolean zipImage(InputStream boundsIn, InputStream dataIn, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsIn, null, options);
        boundsIn.close();
        // For a 4000x3000 image: 4000/2 = 2000 is at least 1280, so the sample becomes 2; 4000/4 =
        // 1000 is below 1280, so it stops at 2 and the decode yields about 2000x1500.
        options.inSampleSize = getSampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(dataIn, null, options);
        dataIn.close();
        return saveImage(bitmap, destPath);
    }

    private static int getSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        int max = Math.max(options.outWidth, options.outHeight);
        // The sample stays a power of two and keeps the decoded long side at or above MAX_SIZE,
        // leaving the final exact shrink to saveImage; a failed bounds decode sets outWidth and
        // outHeight to -1, which leaves the sample at 1.
        while (max / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static boolean saveImage(Bitmap bitmap, String destPath) throws IOException {
        // A null bitmap means the stream could not be decoded, so nothing is written.
        if (bitmap == null) {
            return false;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > MAX_SIZE) {
            // Continuing the example, 2000x1500 has max 2000 and becomes 2000*1280/2000 = 1280 by
            // 1500*1280/2000 = 960; multiplying before dividing keeps the integer result exact.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() * MAX_SIZE / max, bitmap.getHeight() * MAX_SIZE / max, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        FileOutputStream out = new FileOutputStream(destPath);
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        out.close();
        bitmap.recycle();
        return ok;
    }
}
