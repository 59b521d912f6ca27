package com.ibm.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

/**
 * This is an implementation for HMAC according to RFC2104: "Keyed-Hashing for Message Authentication".
 *
 */

public final class HmacMD2 extends MacSpi implements Cloneable {

	private boolean innerPending = true;
	private MessageDigest digest;
	private byte[] innerPad;
	private byte[] outerPad;

	private final static int BLOCK_LENGTH = 16;
	private final static int PAD_LENGTH = 16;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[6];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		STRINGS = strings;
	}

	/** Reverses the XOR masking applied to the stored string constants. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 28;
					break;
				default:
					mask = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Standard constructor. Get instances of the underlying digest.
	 */
	public HmacMD2() {
		// get instances of the underlying MessageDigest
		try {
			digest = MessageDigest.getInstance(STRINGS[5], STRINGS[4]);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(e.getMessage());
		}

		// allocate storage for pads
		innerPad = new byte[PAD_LENGTH];
		outerPad = new byte[PAD_LENGTH];

		if (!IBMJCE.isTrustedClass(this.getClass()))
			throw new SecurityException(STRINGS[3]);
	}

	/**
	 * Initializes this <code>Mac</code> with the key and additional parameters.
	 *
	 * @param key
	 *        the key
	 * @param params
	 *        the (optional) additional parameters
	 *
	 * @exception InvalidKeyException
	 *            if the given <code>key</code> is inappropriate for initializing this <code>Mac</code>
	 */
	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		// key should not be null, zero length (and is a SecretKey)
		if (params != null)
			throw new InvalidAlgorithmParameterException(STRINGS[2]);
		if (key == null || !(key instanceof SecretKey))
			throw new InvalidKeyException(STRINGS[1]);
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null || keyBytes.length == 0)
			throw new InvalidKeyException(STRINGS[0]);

		// if the key is longer than BLOCK size, then get the hash
		if (keyBytes.length > BLOCK_LENGTH)
			keyBytes = digest.digest(keyBytes);

		// pad the key
		byte[] paddedKey = null;
		if (keyBytes.length == BLOCK_LENGTH) { // key already the block size
			paddedKey = keyBytes;
		} else { // key shorter than block size
			paddedKey = new byte[BLOCK_LENGTH];
			System.arraycopy(keyBytes, 0, paddedKey, 0, keyBytes.length);
			for (int i = keyBytes.length; i < BLOCK_LENGTH; i++) {
				paddedKey[i] = 0x00;
			}
		}

		// xor the key
		for (int i = 0; i < BLOCK_LENGTH; i++) {
			innerPad[i] = (byte) (paddedKey[i] ^ 0x36);
			outerPad[i] = (byte) (paddedKey[i] ^ 0x5C);
		}

		// zero out key
		for (int i = 0; i < keyBytes.length; i++)
			keyBytes[i] = 0x00;
		if (paddedKey != keyBytes) {
			// also clear the separate padded copy
			for (int i = 0; i < paddedKey.length; i++)
				paddedKey[i] = 0x00;
		}
		paddedKey = null;
		keyBytes = null;
	}

	/**
	 * Returns the length of the digest spanned by this <code>Mac</code> in octets. The length of the HMAC is equal to the length of the underlying
	 * <code>MessageDigest</code>.
	 *
	 * @return the length of the HMAC in octets
	 */
	@Override
	protected int engineGetMacLength() {
		return digest.getDigestLength();
	}

	/**
	 * Feed a byte of data into the message digest.
	 *
	 * @param input
	 *        the byte to feed in
	 */
	@Override
	protected void engineUpdate(byte input) {
		if (innerPending) {
			// insert inner pad
			digest.update(innerPad);

			// no input pad
			innerPending = false;
		}

		// feed in byte as normal
		digest.update(input);
	}

	/**
	 * Feed a chunk of data into the message digest.
	 *
	 * @param input
	 *        the chunk of data to feed in
	 * @param offset
	 *        the begining offset into <code>input</code>
	 * @param length
	 *        the number of bytes from <code>input[offset]</code> to read in
	 */
	@Override
	protected void engineUpdate(byte[] input, int offset, int length) {
		// insert innerPad if pending
		if (innerPending) {
			// insert inner pad
			digest.update(innerPad);

			// no input pad
			innerPending = false;
		}

		// feed in chunk as normal
		digest.update(input, offset, length);
	}

	/**
	 * Completes the HMAC computation and resets the mac for further use.
	 *
	 * @return the array of bytes for the resulting HMAC
	 */
	@Override
	protected byte[] engineDoFinal() {

		// insert inner pad, if input is zero-length
		if (innerPending)
			digest.update(innerPad);
		else
			innerPending = true;

		// get intermediate result
		byte[] intermediate = digest.digest();

		// insert outer pad
		digest.update(outerPad);

		// feed in intermediate result
		digest.update(intermediate);

		return digest.digest();
	}

	/**
	 * Reset the PAD and the underlying MessageDigest.
	 */
	@Override
	protected void engineReset() {
		digest.reset(); // this removes any pending pads
		innerPending = true;
	}

	@Override
	public Object clone() {
		HmacMD2 hm = null;
		try {
			hm = (HmacMD2) super.clone();
			hm.digest = (MessageDigest) digest.clone();
			hm.innerPad = (byte[]) innerPad.clone();
			hm.outerPad = (byte[]) outerPad.clone();
			hm.innerPending = innerPending;
		} catch (CloneNotSupportedException ex) {
		}
		return hm;
	}
}
