package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * The hash code of a content: the CRC-32 checksum of its bytes.
 */
public final class HashCode {

	private static final int BUFFER_SIZE = 8192;

	private final long value;

	public HashCode(long value) {
		this.value = value;
	}

	/**
	 * @param checksum a checksum that has been given all the bytes of the content
	 */
	public HashCode(Checksum checksum) {
		this(checksum.getValue());
	}

	/**
	 * @return a new checksum of the kind hash codes are made of
	 */
	public static Checksum newChecksum() {
		return new CRC32();
	}

	/**
	 * Reads the stream to its end (without closing it) and returns the hash code of what it read.
	 */
	public static HashCode createHashCode(InputStream in) throws IOException {
		Checksum checksum = newChecksum();
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			checksum.update(buffer, 0, read);
		}
		return new HashCode(checksum);
	}

	public long getValue() {
		return value;
	}

	/**
	 * @return whether this hash code has the given value
	 */
	public boolean equalsHash(long hash) {
		return value == hash;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HashCode && ((HashCode) obj).value == value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
