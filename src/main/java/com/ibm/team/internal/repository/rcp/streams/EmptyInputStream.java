/*
 * Gives one shared, stateless stream that is always at end of input and reports no bytes
 * available.
 */
package com.ibm.team.internal.repository.rcp.streams;

import java.io.InputStream;

/**
 * An input stream with no content.
 */
public final class EmptyInputStream extends InputStream {

	public static final EmptyInputStream instance = new EmptyInputStream();

	private EmptyInputStream() {
	}

	@Override
	public int read() {
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		// A zero-length request returns 0 rather than -1, as the InputStream contract requires.
		return len == 0 ? 0 : -1;
	}

	@Override
	public int available() {
		return 0;
	}
}
