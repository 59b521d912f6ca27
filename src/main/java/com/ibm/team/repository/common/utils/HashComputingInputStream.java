package com.ibm.team.repository.common.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;

/**
 * An input stream that computes the hash code (see {@link HashCode}) and the size of what is read
 * through it.
 */
public class HashComputingInputStream extends FilterInputStream {

	private final Checksum checksum = HashCode.newChecksum();

	private long size;

	/** whether the mark of the underlying stream, if any, is at its start */
	private boolean markedAtStart = true;

	public HashComputingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			checksum.update(b);
			size++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = in.read(b, off, len);
		if (read > 0) {
			checksum.update(b, off, read);
			size += read;
		}
		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		// skipped bytes must be hashed too: read them
		byte[] buffer = new byte[(int) Math.min(n, 8192)];
		long skipped = 0;
		while (skipped < n) {
			int read = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
			if (read == -1) {
				break;
			}
			skipped += read;
		}
		return skipped;
	}

	/**
	 * Marks the underlying stream. The hash can go back only to the start, so a later
	 * {@link #reset()} works only for a mark set before anything was read.
	 */
	@Override
	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
		markedAtStart = size == 0;
	}

	/**
	 * Resets the underlying stream and starts the hash and size anew.
	 *
	 * @throws IOException if the stream was marked after bytes were read through it
	 */
	@Override
	public synchronized void reset() throws IOException {
		if (!markedAtStart) {
			throw new IOException("Cannot reset a hashing stream to a mark past its start"); //$NON-NLS-1$
		}
		in.reset();
		checksum.reset();
		size = 0;
	}

	/**
	 * @return the checksum of the bytes read so far
	 */
	public Checksum getChecksum() {
		return checksum;
	}

	/**
	 * @return the hash code of the bytes read so far
	 */
	public long getHash() {
		return checksum.getValue();
	}

	/**
	 * @return the number of bytes read so far
	 */
	public long getContentSize() {
		return size;
	}
}
