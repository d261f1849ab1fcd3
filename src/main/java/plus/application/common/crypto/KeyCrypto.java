package plus.application.common.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

/**
 * Key based encryption and decryption algorithm 
 */
public interface KeyCrypto {

	/**
	 * Encrypt with charset byte array .
	 * @param data - The data you need to to encrypt.
	 * @param key - The key of encryption.
	 * @return
	 * @throws GeneralSecurityException
	 */
	byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException;
	/**
	 * Decrypt with charset byte array .
	 * @param data - The data you need to to decrypt.
	 * @param key -  The key of decryption.
	 * @return
	 * @throws GeneralSecurityException
	 */
	byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException;
	/**
	 * Encrypt with charset String .
	 * @param data - The data you need to to encrypt.
	 * @param key -  The key of encryption.
	 * @return
	 * @throws GeneralSecurityException
	 */
	String encrypt(String data, String key) throws GeneralSecurityException;
	/**
	 * Decrypt with charset String .
	 * @param data - The data you need to to decrypt.
	 * @param key - The key of decryption.
	 * @return
	 * @throws GeneralSecurityException
	 */
	String decrypt(String data, String key) throws GeneralSecurityException;

	Charset getCharset();

    boolean isKeyEncoded();

}
