package tradeapp;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the requests the server expects encrypted (orders, account requests): the given
 * algorithm and key, the result as Base64 text so that it travels as a string.
 */
class CipherHelper {

    private final Cipher cipher;

    CipherHelper(String algorithm, String key) throws Exception {
        cipher = Cipher.getInstance(algorithm);
        // The key's UTF-8 bytes must suit the algorithm's key length, or this throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
    }

    String encrypt(String text) throws Exception {
        // Cipher is not thread-safe, so calls on the one shared instance are serialised.
        synchronized (cipher) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        }
    }
}
