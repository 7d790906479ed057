/*
 * Symmetric DES encryption keyed by a string supplied at construction. The byte methods build a
 * DES key from the stored bytes and run a fresh Cipher on every call. The string methods wrap
 * them, converting text through the default charset and carrying ciphertext as Base64 text.
 * decryptString reverses encryptString only when both sides use the same key string and charset.
 */
package com.calrenor.hexin.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密
 */
public class DESCrypt {

    private byte[] key;
    
    public DESCrypt(String key) {
        // String.getBytes uses the platform default charset, so the same key string can give
        // different key bytes on different platforms; DESKeySpec later throws InvalidKeyException
        // if fewer than 8 bytes result and ignores any bytes past the eighth.
        this.key = key.getBytes();
    }

    /**
     * 加密
     */
    public byte[] encrypt(byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        byte rawKeyData[] = key;

        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        
        // The bare algorithm name leaves mode and padding to the provider default, so decrypt must
        // resolve the same transformation for a round trip to work.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key,sr);
        return cipher.doFinal(data);
    }
    
    /**
     * 解密
     */
    public byte[] decrypt(byte[] data) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        byte rawKeyData[] = key;

        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key,sr);
        return cipher.doFinal(data);
    }
    
    /**
     * 加密, 结果为Base64编码的字符串
     */
    public String encryptString(String data) throws InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawData = encrypt(data.getBytes());
        return toEncodedString(rawData);
    }

    /**
     * 解密, 输入为Base64编码的字符串
     */
    public String decryptString(String data) throws InvalidKeyException,
    NoSuchAlgorithmException, InvalidKeySpecException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawData = fromEncodedString(data);
        return new String(decrypt(rawData));
    }

    public static String toEncodedString(byte[] data) {
        if (data == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT, which inserts line breaks in long output; decoding with flag 0
        // accepts them.
        return Base64.encodeToString(data, 0);
    }
    
    public static byte[] fromEncodedString(String data) {
        if (data == null) {
            return null;
        }
        return Base64.decode(data, 0);
    }
}
