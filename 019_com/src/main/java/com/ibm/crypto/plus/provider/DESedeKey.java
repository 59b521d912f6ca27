/*
 * Holds a 24-byte secret key made of three 8-byte parts as a SecretKey that can be destroyed.
 * Accessors, equals and hashCode first call ensureNotDestroyed, so once destroy zeroes the array
 * they throw IllegalStateException. Serialization writes a KeyRep through writeReplace, while
 * readObject checks a directly deserialized key's length and sets odd parity on each 8-byte part
 * with setOddParity.
 */
package com.ibm.crypto.plus.provider;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.InvalidKeyException;
import java.security.KeyRep;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

final class DESedeKey implements SecretKey, Destroyable {
	private static final long serialVersionUID = -262568625658400172L;
	private byte[] key;
	private transient boolean destroyed = false;
	/**
	 * Null or input shorter than 24 bytes is rejected; longer input is accepted and bytes past the
	 * first 24 are not stored.
	 */
	public DESedeKey(byte[] paramArrayOfByte) throws InvalidKeyException {
		if (paramArrayOfByte == null || paramArrayOfByte.length < 24) {
			throw new InvalidKeyException(strings[6]);
		}
		key = new byte[24];
		System.arraycopy(paramArrayOfByte, 0, key, 0, 24);
		DESedeKeyGenerator.a(paramArrayOfByte, 0);
		DESedeKeyGenerator.a(paramArrayOfByte, 8);
		DESedeKeyGenerator.a(paramArrayOfByte, 16);
	}
	public String getAlgorithm() {
		ensureNotDestroyed();
		return strings[5];
	}
	public String getFormat() {
		ensureNotDestroyed();
		return strings[0];
	}
	/**
	 * Returns a clone so callers cannot alter the stored key; synchronized shares the lock
	 * finalize takes while it wipes the array.
	 */
	public synchronized byte[] getEncoded() {
		ensureNotDestroyed();
		return this.key.clone();
	}
	/**
	 * Sums each signed byte times its index from 1 upward, since index 0 would add zero; for
	 * example key[1] = -1 adds -1. The sum is XORed with a table string's hash.
	 */
	public int hashCode() {
		int i = 0;
		ensureNotDestroyed();
		for (int j = 1; j < key.length; j++) {
			i += key[j] * j;
		}
		return i ^ strings[1].hashCode();
	}
	/**
	 * Any SecretKey whose algorithm matches either of two table names, ignoring case, is equal
	 * when its encoded bytes match; that copy is zeroed after comparing.
	 */
	public boolean equals(Object paramObject) {
		ensureNotDestroyed();
		if (this == paramObject) {
			return true;
		}
		if (!(paramObject instanceof SecretKey)) {
			return false;
		}
		String str = ((SecretKey) paramObject).getAlgorithm();
		if ((!str.equalsIgnoreCase(strings[4]))
				&& (!str.equalsIgnoreCase(strings[3]))) {
			return false;
		}
		byte[] arrayOfByte = ((SecretKey) paramObject).getEncoded();
		boolean bool = Arrays.equals(key, arrayOfByte);
		Arrays.fill(arrayOfByte, (byte) 0);
		return bool;
	}
	private void readObject(ObjectInputStream paramObjectInputStream)
			throws IOException, ClassNotFoundException {
		paramObjectInputStream.defaultReadObject();
		if ((key == null) || (key.length != 24)) {
			throw new InvalidObjectException(strings[2]);
		}
		// Cloning gives this object its own array before the parity bits are rewritten in place.
		key = ((byte[]) key.clone());
		setOddParity(key, 0);
		setOddParity(key, 8);
		setOddParity(key, 16);
	}
	private Object writeReplace() throws ObjectStreamException {
		ensureNotDestroyed();
		return new KeyRep(KeyRep.Type.SECRET, getAlgorithm(), getFormat(),
				getEncoded());
	}
	public void destroy() throws DestroyFailedException {
		if (destroyed) {
			return;
		}
		destroyed = true;
		if (key != null) {
			Arrays.fill(key, (byte) 0);
		}
	}
	public boolean isDestroyed() {
		return destroyed;
	}
	private void ensureNotDestroyed() {
		if (destroyed) {
			throw new IllegalStateException(strings[7]);
		}
	}
	protected void finalize() throws Throwable {
		try {
			synchronized (this) {
				if (key != null) {
					Arrays.fill(key, (byte) 0);
					key = null;
				}
			}
		} finally {
			super.finalize();
		}
	}
	/**
	 * Rewrites 8 bytes from the offset so each has an odd number of set bits, keeping the top
	 * seven bits and recomputing bit 0: 0x00 becomes 0x01, 0x03 becomes 0x02, 0x02 stays 0x02. A
	 * null array is left alone.
	 */
	static void setOddParity(byte[] paramArrayOfByte, int paramInt) {
		if (paramArrayOfByte == null) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			int index = paramInt++;
			int high = (paramArrayOfByte[index] & 0xFE);
			int j = high | (Integer.bitCount(high) & 0x1 ^ 0x1);
			paramArrayOfByte[index] = (byte) j;
		}
	}
	private static final String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] arrayOfString = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			arrayOfString[i] = decode(encoded[i]);
		}
		strings = arrayOfString;
	}
	// XORs each character with a repeating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 114;
				break;
			case 1:
				k = 82;
				break;
			case 2:
				k = 26;
				break;
			case 3:
				k = 42;
				break;
			default:
				k = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
