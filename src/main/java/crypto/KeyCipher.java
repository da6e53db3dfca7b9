package crypto;

import app.security.Encryptor;

/**
 * Wraps the session key with the built-in key before it is stored; Decryptor.decrypt with the
 * same key unwraps it.
 */
public class KeyCipher {

    /**
     * Arguments go in Encryptor.encrypt's order: the text to wrap first, then the key.
     */
    public static String convert(String encKey, String key) {
        return Encryptor.encrypt(encKey, key);
    }
}
