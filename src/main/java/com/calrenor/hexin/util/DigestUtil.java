/*
 * Hashes a string's UTF-8 bytes with MD5, SHA-1 or SHA-256, chosen by an int code, and returns the
 * digest as lowercase hex via HexinUtils.byteArray2HexString.
 */
package com.calrenor.hexin.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串摘要, 结果为小写十六进制
 */
public class DigestUtil {

    public static final int MD5 = 1;
    public static final int SHA1 = 2;
    public static final int SHA256 = 3;

    /**
     * type: 1 MD5 (32 位), 2 SHA-1 (40 位), 3 SHA-256 (64 位)
     */
    public static String digest(String src, int type) {
        String algorithm;
        switch (type) {
            case SHA1:
                algorithm = "SHA-1";
                break;
            case SHA256:
                algorithm = "SHA-256";
                break;
            // Any code other than 2 or 3, including unknown values, selects MD5.
            default:
                algorithm = "MD5";
                break;
        }
        try {
            byte[] data = MessageDigest.getInstance(algorithm).digest(
                    (src != null ? src : "").getBytes("UTF-8"));
            return HexinUtils.byteArray2HexString(data);
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked as IllegalStateException, because the
            // three algorithms and UTF-8 are standard on the platform.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
