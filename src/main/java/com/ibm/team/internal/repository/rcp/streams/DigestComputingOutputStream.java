package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Passes bytes on to another stream while computing their digest and counting them; the
 * output counterpart of {@link DigestComputingInputStream}.
 */
public class DigestComputingOutputStream extends OutputStream {

	private final OutputStream out;
	private MessageDigest digest;
	private long size;

	public DigestComputingOutputStream(OutputStream out, MessageDigest digest) {
		if (out == null)
			throw new IllegalArgumentException();
		if (digest == null)
			throw new IllegalArgumentException();
		this.out = out;
		this.digest = digest;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		digest.update((byte) b);
		size++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		if (len > 0) {
			digest.update(b, off, len);
			size += len;
		}
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	/**
	 * Completes the digest of all bytes written; call it once, after the last write.
	 */
	public byte[] getFinalDigest() {
		MessageDigest d = digest;
		digest = null;
		return d.digest();
	}

	/**
	 * @return the number of bytes written so far
	 */
	public long getContentSize() {
		return size;
	}
}
