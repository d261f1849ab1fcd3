/*
 * Supplies the string forms of encrypt and decrypt on top of a subclass's byte-array methods. Text
 * is turned into bytes with the charset, the key is Base64-decoded first when isKeyEncoded is
 * true, and ciphertext travels as Base64 text.
 */
package plus.application.common.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Base64;

public abstract class AbstractKeyCrypto implements KeyCrypto {

    /**
     * Defaults to the platform charset; both the encrypting and decrypting sides must use the same
     * charset, or keys and plaintext turn into different bytes.
     */
    private Charset charset=Charset.defaultCharset();

    public AbstractKeyCrypto() {}

    public AbstractKeyCrypto(Charset charset) {
        this.charset = charset;
    }

    public byte[] encodeBase64(byte[] sbytes) {
        return Base64.getEncoder().encode(sbytes);
    }

    public byte[] decodeBase64(byte[] bytes) {
        return Base64.getDecoder().decode(bytes);
    }

    @Override
    public String encrypt(String data, String encryptKey) throws GeneralSecurityException {
        byte[] keyBytes = encryptKey.getBytes(getCharset());
        // key is encoded by Base64
        if (isKeyEncoded()) {
            keyBytes = decodeBase64(keyBytes);
        }
        byte[] encrypted = encrypt(data.getBytes(getCharset()), keyBytes);
        byte[] encoded = encodeBase64(encrypted);
        return new String(encoded, getCharset());
    }

    @Override
    public String decrypt(String data, String decryptKey) throws GeneralSecurityException {
        // Input must be the Base64 text that encrypt produced; invalid Base64 makes the decoder
        // throw IllegalArgumentException.
        byte[] decodedData = decodeBase64(data.getBytes(getCharset()));
        byte[] keyBytes = decryptKey.getBytes(getCharset());
        // key is encoded by Base64
        if (isKeyEncoded()) {
            keyBytes = decodeBase64(keyBytes);
        }
        byte[] decrypted = decrypt(decodedData, keyBytes);
        return new String(decrypted, getCharset());
    }

    @Override
    public Charset getCharset() {
        return this.charset;
    }

    @Override
    public boolean isKeyEncoded() {
        return false;
    }

}
