/*
 * Decrypts Base64-encoded AES ciphertext into strings, with a lazily created shared instance built
 * from the built-in key and salt. The constructor merges key and salt into one AES key and sets up
 * both ciphers once, so decrypt only has to decode and run doFinal.
 */
package com.tappx.ads;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final byte[] defaultKey = new byte[20];
    private static final byte[] defaultSalt = new byte[6];
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object;
     * the second null check inside the lock stops two threads from both creating one.
     */
    private static volatile AesCipher instance;

    public static AesCipher getInstance() {
        if (instance == null) {
            synchronized (AesCipher.class) {
                if (instance == null) {
                    instance = new AesCipher();
                }
            }
        }
        return instance;
    }

    public static String decryptWithDefault(String encrypted) {
        return AesCipher.getInstance().decrypt(encrypted);
    }

    public AesCipher() {
        this(defaultKey, defaultSalt);
    }

    public AesCipher(String key) {
        this(key.getBytes(), defaultSalt);
    }

    public AesCipher(byte[] key, byte[] salt) {
        // Any setup exception is swallowed and leaves the ciphers null; decrypt then fails inside
        // its try block and returns an empty string.
        try {
            // Create aes key
            byte[] aesKey = mixKeys(key, salt);
            Key k = new SecretKeySpec(aesKey, "AES");
            // Create encryption cipher
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, k);
            // Create decryption cipher
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, k);
        } catch (Exception ex) {

        }
    }

    /**
     * Fills a 24-byte key with the whole key first and salt bytes after it. With the 20-byte
     * default key, bytes 20 to 23 are the first four salt bytes. A null argument returns the other
     * array unchanged.
     */
    private static byte[] mixKeys(byte[] key, byte[] salt) {
        if (key == null) {
            return salt;
        }
        if (salt == null) {
            return key;
        }
        byte[] aesKey = new byte[24];
        System.arraycopy(key, 0, aesKey, 0, key.length);
        System.arraycopy(salt, 0, aesKey, key.length, 24 - key.length);
        return aesKey;
    }

    /**
     * Decrypts a Base64-encoded ciphertext into a UTF-8 string; returns an empty string on failure
     */
    public String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A malformed Base64 string throws IllegalArgumentException, which the catch turns
            // into the empty result.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            byte[] d = decryptCipher.doFinal(bytes);
            return new String(d, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
