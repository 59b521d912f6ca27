/*
 * Encrypts and decrypts byte arrays with DES under one fixed key: encrypt passes the cipher bytes
 * through Base64.encode, and decrypt applies Base64.decode before decrypting, so decrypt expects
 * what encrypt returns. Each call builds a fresh key and cipher, sharing no state.
 */
package com.ibm.team.enterprise.deployment.internal;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ObfuscationHelper {

	private static final String ALGORITHM = "DES";
	// 8-byte DES key
	private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public static byte[] encrypt(byte[] clearText) throws GeneralSecurityException {
		if (clearText == null) {
			throw new IllegalArgumentException("Parameter \"clearText\" must not be null.");
		}
		SecretKey key = new SecretKeySpec(KEY, ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] encryptedText = cipher.doFinal(clearText);

		return Base64.encode(encryptedText);
	}

	public static byte[] decrypt(byte[] encryptedText) throws GeneralSecurityException {
		if (encryptedText == null) {
			throw new IllegalArgumentException("Parameter \"encryptedText\" must not be null.");
		}
		byte[] decoded = Base64.decode(encryptedText);

		Cipher cipher = Cipher.getInstance(ALGORITHM);
		SecretKey key = new SecretKeySpec(KEY, ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);

		// Bad block length or padding makes doFinal throw a GeneralSecurityException, which
		// reaches the caller.
		byte[] clearText = cipher.doFinal(decoded);

		return clearText;
	}
}
