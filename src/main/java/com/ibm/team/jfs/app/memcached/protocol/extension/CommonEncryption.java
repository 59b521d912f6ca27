package com.ibm.team.jfs.app.memcached.protocol.extension;

import com.ibm.team.jfs.app.internal.memcached.messages.Messages;
import com.ibm.team.jfs.app.memcached.extension.IConnectionEncryption;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class provides standard encryption services to cache connections. To use
 * this facility, assign an instance of this class as the encryption of your
 * connection object.
 */
public class CommonEncryption implements IConnectionEncryption {
	private static final String EX_NO_CRYPTO_KEY = Messages.getString("CommonEncryption.exceptions.0"); //$NON-NLS-1$
	private static final String EX_INVALID_ALGORITHM = Messages.getString("CommonEncryption.exceptions.1"); //$NON-NLS-1$
	private static final String EX_INVALID_CIPHER = Messages.getString("CommonEncryption.exceptions.2"); //$NON-NLS-1$

	private static final String ERR_PROP_KEY = "key"; //$NON-NLS-1$
	private static final String ERR_PROP_BLOCK_SIZE = "block-size"; //$NON-NLS-1$
	private static final String ERR_PROP_PADDING = "padding"; //$NON-NLS-1$

	/**
	 * This mask is bitwise-and'ed with the flags-field in a command/reply to
	 * indicate that the value payload in the command/reply has been encrypted
	 * using an algorithm like AES, DES or some other cipher based algorithm.
	 */

	public static final int FLAG_IS_ENCRYPTED = 0x0002;

	boolean encrypted = false;
	Key cryptoKey = null;

	String cipherAlgorithm = "DES/ECB/PKCS5Padding"; //$NON-NLS-1$
	Cipher cipher = null;

	/**
	 * This attribute defines the cipher algorithm used by the encryption
	 * routines.
	 */
	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	/**
	 * This attribute defines the key used for encrypting the data before
	 * transmission to the remote cache storage facility.
	 */
	public Key getCryptoKey() {
		return cryptoKey;
	}

	/**
	 * Returns true if, and only if, encryption is turned on.
	 */
	@Override
	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Defines the cipher algorithm to be used by the encryption system.
	 * 
	 * @param algorithm
	 */
	@Override
	public void setCipherAlgorithm(String algorithm) throws IllegalArgumentException {
		cipherAlgorithm = algorithm;
	}

	/**
	 * Defines the key to be used to encrypt and decrypt information in the
	 * cache storage facility
	 * 
	 * @param key
	 */
	@Override
	public void setCryptoKey(Key key) throws IllegalArgumentException {
		cryptoKey = key;
		if (cipher == null) {
			try {
				cipher = Cipher.getInstance(cipherAlgorithm);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalArgumentException(EX_INVALID_ALGORITHM);
			} catch (NoSuchPaddingException e) {
				throw new IllegalArgumentException(EX_INVALID_ALGORITHM);
			}
		}
	}

	/**
	 * This method allows the developer to turn on the encryption system if
	 * desired. Before encrypted data can be sent to the remote storage
	 * facility, however, a key must be assigned using the
	 * {@link #setCryptoKey(Key)} method.
	 * 
	 * @param encrypted
	 */
	@Override
	public void setEncrypted(boolean encrypted) throws IllegalStateException {
		if (cryptoKey == null) {
			throw new IllegalStateException(EX_NO_CRYPTO_KEY);
		}
		this.encrypted = encrypted;
	}

	/**
	 * Encrypts the data if encryption is turned on; otherwise returns it
	 * unchanged.
	 */
	@Override
	public byte[] encrypt(byte[] clearText) throws IllegalArgumentException {
		if (!encrypted) {
			return clearText;
		}

		byte[] cipherText = (byte[]) null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, cryptoKey);
			cipherText = cipher.doFinal(clearText);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_KEY));
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_BLOCK_SIZE));
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_PADDING));
		}
		return cipherText;
	}

	/**
	 * Decrypts the data if encryption is turned on; otherwise returns it
	 * unchanged.
	 */
	@Override
	public byte[] decrypt(byte[] cipherText) throws IllegalArgumentException {
		if (!encrypted) {
			return cipherText;
		}
		byte[] clearText = (byte[]) null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, cryptoKey);
			clearText = cipher.doFinal(cipherText);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_KEY));
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_BLOCK_SIZE));
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException(String.format(EX_INVALID_CIPHER, ERR_PROP_PADDING));
		}

		return clearText;
	}
}
