/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, exchanging ciphertext as
 * Base64 text without line breaks. The password is turned into a 16-byte block by padKeyTo16, and
 * that block serves as both the key and the IV. The two public methods wrap the private byte-level
 * ones, and decrypt undoes encrypt only when both get the same password. Cipher failures are
 * logged and reported to callers as an empty string, never as an exception.
 */
package com.brilavan.core.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * UTF-8, used for the key bytes and for the plaintext before encryption.
     */
    private static Charset charset = Charset.forName("UTF-8");

    /**
     * 解密
     */
    private static byte[] decryptBytes(final byte[] data, final String keystr) {
        try {
            byte[] ivkey = padKeyTo16(keystr);
            SecretKeySpec keySpec = new SecretKeySpec(ivkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The IV is the same 16 bytes as the key, so decryption works only if the key is
            // derived exactly as in encryptBytes.
            IvParameterSpec iv = new IvParameterSpec(ivkey);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     */
    private static byte[] encryptBytes(final String str, final String pwd) {
        try {
            byte[] ivkey = padKeyTo16(pwd);
            SecretKeySpec keySpec = new SecretKeySpec(ivkey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec iv = new IvParameterSpec(ivkey);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return cipher.doFinal(str.getBytes(charset));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys longer than 16 bytes are cut to their first 16 bytes, and shorter keys are filled with
     * the character '0'. For example, "abc" becomes 'a', 'b', 'c' followed by thirteen '0' bytes.
     */
    private static byte[] padKeyTo16(String key) {
        byte[] keyBytes = key.getBytes(charset);
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (keyBytes.length > i) {
                bytes[i] = keyBytes[i];
            } else {
                bytes[i] = '0';
            }
        }
        return bytes;
    }

    /**
     * 解密
     */
    public static String decrypt(final String data, final String keystr) {
        String result = "";
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception is not caught here, so it reaches the caller.
        byte[] src = Base64.decode(data.getBytes(), Base64.NO_WRAP);
        if (src != null) {
            byte[] decrypted = decryptBytes(src, keystr);
            if (decrypted != null) {
                // Uses the platform default charset, which is UTF-8 on Android, so the result
                // matches the UTF-8 bytes encrypted by encryptBytes.
                result = new String(decrypted);
            }
        }
        return result;
    }

    /**
     * 加密
     */
    public static String encrypt(final String data, final String pwd) {
        // An empty plaintext still encrypts to one padded 16-byte block, so an empty result
        // signals only failure.
        String result = "";
        byte[] encrypted = encryptBytes(data, pwd);
        if (encrypted != null) {
            result = new String(Base64.encode(encrypted, Base64.NO_WRAP));
        }
        return result;
    }
}
