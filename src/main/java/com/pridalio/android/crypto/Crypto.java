/*
 * Encrypts and decrypts byte arrays with a caller-supplied key of any length. Both directions
 * derive the same AES key from it through secretKey, and encrypt's output is exactly the layout
 * decrypt reads back.
 */
package com.pridalio.android.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a random IV written before the cipher text; the AES key is the first 16 bytes
 * of the SHA-256 of the given key bytes.
 */
public final class Crypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private Crypto() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // copyOf sizes the result to IV plus cipher text and already holds the IV in its first
            // 16 bytes; 20 bytes of data pad to 32, giving 48 in all.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked, so callers see
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are read as the IV and the remainder as the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            // A wrong key usually shows up here as a padding failure, wrapped like any other.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec secretKey(byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        // Only 16 of the 32 digest bytes are used, giving a 128-bit key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
