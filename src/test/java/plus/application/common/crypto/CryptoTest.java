/*
 * Round-trips text through Aes in its default mode and in CBC with an IV, and through Rsa with a
 * freshly generated 2048-bit key pair passed as Base64 strings.
 */
package plus.application.common.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CryptoTest {
	static final String KEY = "0123456789abcdef";

	@Test
	void aesRoundTrips() throws GeneralSecurityException {
		Aes aes = new Aes(UTF_8);
		String encrypted = aes.encrypt("secret text", KEY);
		assertEquals("secret text", aes.decrypt(encrypted, KEY));
		// A different 16-character key makes decryption throw a GeneralSecurityException rather
		// than return wrong text.
		assertThrows(GeneralSecurityException.class, () -> aes.decrypt(encrypted, "fedcba9876543210"));

		Aes cbc = new Aes("AES/CBC/PKCS5Padding", UTF_8);
		cbc.setIv("abcdefghijklmnop");
		assertEquals("secret text", cbc.decrypt(cbc.encrypt("secret text", KEY), KEY));
		// Without an IV the CBC cipher refuses to encrypt, so the IV must be set before a CBC
		// call.
		cbc.setIv(null);
		assertThrows(GeneralSecurityException.class, () -> cbc.encrypt("secret text", KEY));
	}

	@Test
	void rsaEncryptsWithThePublicKeyAndDecryptsWithThePrivate() throws GeneralSecurityException {
		Rsa rsa = new Rsa(UTF_8);
		KeyPair pair = rsa.genKeyPair(2048);
		// Rsa takes keys as Base64 of their encoded forms, so both halves of the pair are
		// converted first.
		String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		assertEquals("secret text", rsa.decrypt(rsa.encrypt("secret text", publicKey), privateKey));
	}
}
