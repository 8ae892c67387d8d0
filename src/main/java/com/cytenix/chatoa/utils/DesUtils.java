/*
 * Decrypts Base64 text that was encrypted with DES under a key built from a string's bytes.
 */
package com.cytenix.chatoa.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密（ECB，PKCS5 填充，密文为 Base64）
 */
public class DesUtils {

    /**
     * One charset both encodes the key and decodes the plaintext; DESKeySpec uses the first 8 key
     * bytes and throws with fewer, and bad Base64 or padding also throws to the caller.
     */
    public static String decrypt(String cipherText, Charset charset, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(charset))));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), charset);
    }
}
