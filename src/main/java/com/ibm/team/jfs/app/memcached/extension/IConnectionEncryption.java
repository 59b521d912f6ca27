package com.ibm.team.jfs.app.memcached.extension;

import java.security.Key;

/**
 * The encryption of the data a memcached connection stores.
 */
public interface IConnectionEncryption {

	boolean isEncrypted();

	/** @throws IllegalStateException if no key is set */
	void setEncrypted(boolean encrypted) throws IllegalStateException;

	/** @param algorithm a transformation that javax.crypto.Cipher knows */
	void setCipherAlgorithm(String algorithm) throws IllegalArgumentException;

	void setCryptoKey(Key key) throws IllegalArgumentException;

	byte[] encrypt(byte[] clearText) throws IllegalArgumentException;

	byte[] decrypt(byte[] cipherText) throws IllegalArgumentException;
}
