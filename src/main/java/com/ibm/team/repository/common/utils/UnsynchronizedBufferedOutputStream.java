/*
 * Gathers small writes in a fixed buffer and hands them to the underlying stream in one write when
 * the buffer fills, on flush or on close. Writes at least as long as the buffer go straight
 * through. No locks are taken.
 */
package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffering output stream, like {@link java.io.BufferedOutputStream} but without its locks, for
 * streams that only one thread writes.
 */
public class UnsynchronizedBufferedOutputStream extends OutputStream {

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private final OutputStream out;
	private final byte[] buf;
	private int count;

	public UnsynchronizedBufferedOutputStream(OutputStream out) {
		this(out, DEFAULT_BUFFER_SIZE);
	}

	public UnsynchronizedBufferedOutputStream(OutputStream out, int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0"); //$NON-NLS-1$
		}
		this.out = out;
		this.buf = new byte[size];
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			out.write(buf, 0, count);
			count = 0;
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (count >= buf.length) {
			flushBuffer();
		}
		buf[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Buffered bytes go out first so order is kept, e.g. with an 8192-byte buffer a write of
		// 8192 bytes bypasses it.
		if (len >= buf.length) {
			flushBuffer();
			out.write(b, off, len);
			return;
		}
		// Flushes when the bytes do not fit, e.g. count 8000 and len 500 flushes 8000 bytes, then
		// copies 500.
		if (len > buf.length - count) {
			flushBuffer();
		}
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	@Override
	public void flush() throws IOException {
		flushBuffer();
		out.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			// The underlying stream is closed even when the final flush fails.
			out.close();
		}
	}
}
