/*
 * RSA encryption with a public key and decryption with a private key. isKeyEncoded is true, so the
 * inherited string methods Base64-decode key text into X.509 public or PKCS#8 private key bytes
 * before the byte-array overloads parse them.
 */
package plus.application.common.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Rsa extends AbstractKeyCrypto {

	private String algorithm = "RSA";

	public Rsa() {
		super();
	}
	
	public Rsa(Charset charset) {
		super(charset);
	}
	
	public Rsa(String algorithm, Charset charset) {
		super(charset);
		this.algorithm = algorithm;
	}

	public KeyPair genKeyPair(int keySize) throws GeneralSecurityException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
		// The keySize is in bits, for example 2048; getEncoded on the pair's public key gives
		// X.509 bytes and on the private key gives PKCS#8, matching what encrypt and decrypt
		// parse.
		keyPairGen.initialize(keySize, new SecureRandom());
		return keyPairGen.generateKeyPair();
	}

    @Override
	public byte[] encrypt(byte[] data, byte[] encryptKey) throws GeneralSecurityException {
    	// The cast holds for keys from an RSA KeyFactory; bytes that are not a valid X.509 public
    	// key make generatePublic throw InvalidKeySpecException.
    	RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encryptKey));
    	return encrypt(data, pubKey);
    }
	public byte[] encrypt(byte[] data, RSAPublicKey pubKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey); 
        // doFinal handles a single block, so with PKCS#1 v1.5 padding a 2048-bit key takes at most
        // 256 minus 11, that is 245, bytes of data.
        return cipher.doFinal(data);
	}

	/**
	 * decrypt data using private key.
	 * @param data - data that to decrypted.
	 * @param privKey - privKey that use to decrypt data.
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] decrypt(byte[] data, RSAPrivateKey privKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, privKey);
        return cipher.doFinal(data);
    }

    @Override
	public byte[] decrypt(byte[] data, byte[] decryptKey) throws GeneralSecurityException {
    	RSAPrivateKey privKey = (RSAPrivateKey) KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(decryptKey));
    	return decrypt(data, privKey);
    }

    @Override
    public boolean isKeyEncoded() {
        return true;
    }

}
