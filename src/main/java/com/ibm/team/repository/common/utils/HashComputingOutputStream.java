package com.ibm.team.repository.common.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;

/**
 * An output stream that computes the hash code (see {@link HashCode}) of what is written through
 * it.
 */
public class HashComputingOutputStream extends FilterOutputStream {

	private final Checksum checksum;

	public HashComputingOutputStream(OutputStream out) {
		this(HashCode.newChecksum(), out);
	}

	/**
	 * A stream whose hash goes on from the given checksum: what is written here is hashed as if it
	 * followed what the checksum has seen.
	 */
	public HashComputingOutputStream(Checksum checksum, OutputStream out) {
		super(out);
		this.checksum = checksum;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		checksum.update(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		checksum.update(b, off, len);
	}

	/**
	 * @return the checksum of the bytes written so far
	 */
	public Checksum getChecksum() {
		return checksum;
	}

	/**
	 * @return the hash code of the bytes written so far
	 */
	public HashCode getHash() {
		return new HashCode(checksum);
	}
}
