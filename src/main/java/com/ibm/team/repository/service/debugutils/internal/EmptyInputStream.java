package com.ibm.team.repository.service.debugutils.internal;

import java.io.InputStream;

/**
 * An input stream with nothing in it: every read is at the end.
 */
public class EmptyInputStream extends InputStream {

	public static final EmptyInputStream instance = new EmptyInputStream();

	private EmptyInputStream() {
		super();
	}

	@Override
	public int read() {
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		return -1;
	}

	@Override
	public int available() {
		return 0;
	}
}
