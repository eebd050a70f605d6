/*
 * Signs a string with SHA1withRSA using a Base64-encoded PKCS#8 private key and returns the
 * signature in Base64, or null after logging when any step fails.
 */
package com.dorvaren.violation.common.http;

import android.util.Base64;

import com.dorvaren.violation.common.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSA {
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    public static String sign(String content, String privateKey, String input_charset) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes(input_charset));

            byte[] signed = signature.sign();

            // Base64.DEFAULT wraps its output with line breaks, so the returned string can contain
            // newlines.
            return Base64.encodeToString(signed, Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.e("infozr", "加密失败" + e.getMessage());
        }

        return null;
    }
}
