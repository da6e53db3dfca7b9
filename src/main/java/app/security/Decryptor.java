package app.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Undoes Encryptor with the same key.
 */
public class Decryptor {

    /** Returns null when the text is not a ciphertext made with this key. */
    public static String decrypt(String encrypted, String key) {
        try {
            // Malformed Base64, a wrong key, bad padding and a null argument all end in the catch.
            // Each returns null, so callers can't tell them apart.
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(Encryptor.cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
