/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a key made from the
 * caller's string and one IV shared by both directions; encode returns Base64 text that
 * decodeValue turns back into the UTF-8 plaintext when given the same key.
 */
package com.ixsafen.app.DES;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密：DES/CBC/PKCS5Padding，8位密钥，向量"12345678"，密文为Base64
 */
public class DES {

    private static final String ALGORITHM = "DES/CBC/PKCS5Padding";
    /**
     * DES in CBC mode needs an 8-byte IV; encode and decodeValue must use the same bytes, or
     * decryption fails or returns garbage.
     */
    private static final byte[] IV = "12345678".getBytes();

    /**
     * 加密
     *
     * @param key  8位密钥
     * @param text 明文
     * @return Base64密文
     */
    public static String encode(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(IV));
        byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 解密
     *
     * @param key  8位密钥
     * @param text Base64密文
     * @return 明文
     */
    public static String decodeValue(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(IV));
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(bytes, "UTF-8");
    }

    private static SecretKey getKey(String key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
        // if there are fewer, so abcdefgh and abcdefghXYZ give the same key.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
    }
}
