package com.ibm.team.repository.common.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts values kept in settings and items (passwords and the like).
 * <p>
 * The bytes are enciphered with DES under the key of the program's other copies of this helper
 * (048's and 174's), and the result is given as Base64 text (ASCII bytes); {@link #decrypt(byte[])}
 * takes such text back to the original bytes. The same input always gives the same output. The
 * String forms work over UTF-8.
 */
public final class ObfuscationHelper {

	/** The cipher and key of the first commit's other copies of this helper (048's, 174's). */
	private static final String ALGORITHM = "DES"; //$NON-NLS-1$
	private static final String TRANSFORMATION = "DES"; //$NON-NLS-1$
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	/** DES key, 8 bytes */
	private static final byte[] KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private ObfuscationHelper() {
		// static methods only
	}

	/**
	 * Encrypts the given bytes.
	 * 
	 * @param input the bytes to encrypt
	 * @return the encrypted bytes as Base64 text (ASCII bytes)
	 * @throws GeneralSecurityException if the cipher cannot be used
	 * @throws IllegalArgumentException if <code>input</code> is <code>null</code>
	 */
	public static byte[] encrypt(byte[] input) throws GeneralSecurityException {
		if (input == null) {
			throw new IllegalArgumentException("Parameter \"input\" must not be null."); //$NON-NLS-1$
		}
		return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(input));
	}

	/**
	 * Decrypts the Base64 text that {@link #encrypt(byte[])} gave.
	 * 
	 * @param encryptedText the Base64 text (ASCII bytes) to decrypt
	 * @return the original bytes
	 * @throws GeneralSecurityException if the bytes were not encrypted with this key
	 * @throws IllegalArgumentException if <code>encryptedText</code> is <code>null</code> or no Base64 text
	 */
	public static byte[] decrypt(byte[] encryptedText) throws GeneralSecurityException {
		if (encryptedText == null) {
			throw new IllegalArgumentException("Parameter \"encryptedText\" must not be null."); //$NON-NLS-1$
		}
		return cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptedText));
	}

	/**
	 * Encrypts the UTF-8 bytes of the given text.
	 * 
	 * @param clearText the text to encrypt
	 * @return the encrypted text, Base64
	 * @throws IllegalArgumentException if <code>clearText</code> is <code>null</code>
	 */
	public static String encryptString(String clearText) throws UnsupportedEncodingException, GeneralSecurityException {
		if (clearText == null) {
			throw new IllegalArgumentException("Parameter \"clearText\" must not be null."); //$NON-NLS-1$
		}
		return new String(encrypt(clearText.getBytes(ENCODING)), ENCODING);
	}

	/**
	 * Decrypts text that {@link #encryptString(String)} gave.
	 * 
	 * @param encryptedText the Base64 text to decrypt
	 * @return the original text
	 * @throws GeneralSecurityException if the text was not encrypted with this key
	 * @throws IllegalArgumentException if <code>encryptedText</code> is <code>null</code> or no Base64 text
	 */
	public static String decryptString(String encryptedText) throws UnsupportedEncodingException, GeneralSecurityException {
		if (encryptedText == null) {
			throw new IllegalArgumentException("Parameter \"encryptedText\" must not be null."); //$NON-NLS-1$
		}
		return new String(decrypt(encryptedText.getBytes(ENCODING)), ENCODING);
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
