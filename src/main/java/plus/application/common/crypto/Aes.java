/*
 * Symmetric AES encryption over byte arrays, with the cipher transformation and an optional text
 * IV chosen per instance. Keys are used as raw bytes because isKeyEncoded stays false, so the
 * inherited string methods take the key text's charset bytes directly.
 */
package plus.application.common.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes extends AbstractKeyCrypto {
	private static final String KEY_ALGORITHM="AES";  
	/**
	 * Plain "AES" leaves the mode and padding to the provider default; a transformation such as
	 * "AES/CBC/PKCS5Padding" needs an IV set before encrypt or decrypt.
	 */
	private String cipherAlgorithm=KEY_ALGORITHM;
	private String iv;
	
	public Aes() {
		super();
	}
	
	public Aes(Charset charset) {
		super(charset);
	}
	
	public Aes(String cipherAlgorithm, Charset charset) {
		super(charset);
		this.cipherAlgorithm=cipherAlgorithm;		
	}

	@Override
	public boolean isKeyEncoded() {
		return false;
	}
	
	/**
	 * Length is in bits, for example 128, 192 or 256; getEncoded on the returned key gives 16, 24
	 * or 32 raw bytes to pass to encrypt.
	 */
	public SecretKey genKey(int length) throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
		keyGenerator.init(length);
		return keyGenerator.generateKey();
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public String getIv() {
		return iv;
	}

	/**
	 * @param iv - IV为初始加密块，长度必须与调用时使用的初始化向量的长度相同。
	 */
	public void setIv(String iv) {
		this.iv = iv;
	}
	
	private IvParameterSpec getIvParameterSpec() {
		if(iv==null)return null;
		// The IV bytes come from the same charset as the data, so 16 ASCII characters give the 16
		// bytes that AES needs.
		return new IvParameterSpec(iv.getBytes(getCharset()));
	}

	@Override
	public byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec,getIvParameterSpec());
		// Without a set IV a chained mode makes a random one that the result does not carry.
		if(iv==null && cipher.getIV()!=null) throw new InvalidAlgorithmParameterException("No IV set for "+cipherAlgorithm);
		return cipher.doFinal(data);
	}
	
	@Override
	public byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, keySpec,getIvParameterSpec());
		return cipher.doFinal(data);
	}

}
