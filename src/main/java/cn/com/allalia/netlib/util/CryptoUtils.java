/*
 * MD5 helpers that go from string to bytes, then to a digest, then to hex text. md5HexOfString
 * uses the platform default charset and gives uppercase hex; md5Hex lowercases it, and md5Mid16
 * keeps the middle 16 characters. md5HexOfBytes returns null for a null array or when MD5 is
 * unavailable, while a null string throws NullPointerException.
 */
package cn.com.allalia.netlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * byte：是java数据类型，最小的存储类型byte，代码为signed，且最小值不变，最大值省略一位符号位，所以
 * byte的范围是-128~127
 */

public final class CryptoUtils {

    public static String DES_TRANSFORMATION = "DES/ECB/NoPadding";
    public static String DESEDE_TRANSFORMATION = "DESede/ECB/NoPadding";
    public static String AES_TRANSFORMATION = "AES/ECB/NoPadding";
    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', // 用来输出
            // 0x0~0xf的字符串
            '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // md5 并返回小写16进制字符串
    public static String md5Hex(String str) {
        return md5HexOfString(str).toLowerCase();
    }

    public static String md5Mid16(String str) {
        // Characters 8 to 23 of the 32-character hex, which are digest bytes 4 to 11.
        return md5Hex(str).substring(8, 24);
    }

    /**
     * md5　并返回md5 16进制字符串
     */
    public static String md5HexOfString(String str) {
        return md5HexOfBytes(str.getBytes());
    }

    public static String md5HexOfBytes(byte[] bytes) {
        return encodeHex(md5Digest(bytes));
    }

    // md5
    public static byte[] md5Digest(byte[] bytes) {
        return digest(bytes, "MD5");
    }

    /**
     * 摘要
     *
     * @param bytes       字节数组
     * @param encryptName 算法名字
     */
    private static byte[] digest(byte[] bytes, String encryptName) {
        // Null input returns null, and so does an unknown algorithm.
        if (bytes != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(encryptName);
                messageDigest.update(bytes);
                return messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String encodeHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int len = bytes.length;
        // An empty array also gives null, not an empty string.
        if (len <= 0) {
            return null;
        }
        char[] buffer = new char[len << 1];
        int i = 0;
        for (int j = 0; i < len; i++) {
            // The mask drops the sign bits that int promotion adds. Example: byte -93 (0xA3) gives
            // 'A' and then '3'.
            buffer[(j++)] = HEX_DIGITS[(bytes[i] >>> 4 & 0xF)];
            buffer[(j++)] = HEX_DIGITS[(bytes[i] & 0xF)];
        }
        return new String(buffer);
    }
}
