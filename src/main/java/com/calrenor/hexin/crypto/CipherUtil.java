/*
 * Encrypts or decrypts a byte range in place with AES in CTR mode, so its length never changes;
 * the constructor derives the key once and each crypt call builds a new cipher from it.
 */
package com.calrenor.hexin.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密 (原地, 长度不变): AES/CTR, 密钥取给定字节的 SHA-256 前 16 字节
 */
public class CipherUtil {

    private final SecretKeySpec keySpec;

    public CipherUtil(byte[] key) {
        byte[] raw;
        try {
            // SHA-256 yields 32 bytes and copyOf keeps the first 16, an AES-128 key for input of
            // any length.
            raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        keySpec = new SecretKeySpec(raw, "AES");
    }

    /**
     * 原地加密 (encrypt 为 true) 或解密 data[offset, offset + length)
     */
    public void crypt(byte[] data, int offset, int length, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec,
                    new IvParameterSpec(new byte[16]));
            // Input and output share the array and offset; in CTR mode without padding the output
            // is exactly length bytes, so the range is overwritten in place.
            cipher.doFinal(data, offset, length, data, offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
