package com.ibm.team.enterprise.automation.internal;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/***************************************************************************************************
 * Helper class that provides functionality to encrypt and decrypt secret data.
 */
public class ObfuscationHelper {

	private static final String ALGORITHM = "DES";

	/** DES key, 8 bytes */
	private static final byte[] KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };


	/***********************************************************************************************
	 * Encrypts the supplied data using DES.
	 * Never pass sensitive data as String parameter as it might stay in memory for an undefined amount
	 * of time after the caller returns!
	 * 
	 * @param clearText the text to be encrypted
	 * @return the encrypted text, Base64 encoded
	 */
	public static byte[] encrypt(final byte[] clearText)
			throws GeneralSecurityException {

		if (clearText == null) throw new IllegalArgumentException("Parameter \"clearText\" must not be null.");

		// create encryption cipher from DES key
		SecretKeySpec secKeySpec = new SecretKeySpec(KEY, ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secKeySpec);

		// apply padding for blocks of 64 bit
		byte[] cipherText = cipher.doFinal(clearText);

		// convert to Base64
		cipherText = Base64.encode(cipherText);

		return cipherText;
	}

	/***********************************************************************************************
	 * Decrypts the supplied data using DES.
	 * Never pass sensitive data as String parameter as it might stay in memory for an undefined amount
	 * of time after the caller returns!
	 * 
	 * @param encryptedText the Base64-encoded text to be decrypted
	 * @return the decrypted text
	 */
	public static byte[] decrypt(final byte[] encryptedText)
			throws GeneralSecurityException {

		if (encryptedText == null) throw new IllegalArgumentException("Parameter \"encryptedText\" must not be null.");

		// convert from Base64
		byte[] cipherText = Base64.decode(encryptedText);

		// create decryption cipher from DES key
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		SecretKeySpec secKeySpec = new SecretKeySpec(KEY, ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secKeySpec);

		// remove padding for blocks of 64 bit
		byte[] clearText = cipher.doFinal(cipherText);

		return clearText;
	}


	/***********************************************************************************************
	 * Decrypts the supplied data using DES.
	 * 
	 * @param encryptedText the Base64-encoded UTF-8 text to be decrypted
	 * @return the decrypted text
	 */
	public static String decryptString(final String encryptedText)
			throws UnsupportedEncodingException, GeneralSecurityException {

		if (encryptedText == null) throw new IllegalArgumentException("Parameter \"encryptedText\" must not be null.");

		byte[] clearText = decrypt(encryptedText.getBytes("UTF-8"));
		return new String(clearText, "UTF-8");
	}
}
