/*
 * Turns a url into a 32-character lowercase hex string, the MD5 of its UTF-8 bytes, for use as a
 * cache file name.
 */
package com.solsabex.framework.encoding;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 把 url 编码成可作文件名的缓存键（MD5 十六进制）
 */
public class FileNameEncoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Two hex digits per byte, high nibble first; & 0xf drops the sign bits >> keeps,
                // so byte -1 gives "ff".
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
