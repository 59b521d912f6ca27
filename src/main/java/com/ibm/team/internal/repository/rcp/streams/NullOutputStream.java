package com.ibm.team.internal.repository.rcp.streams;

import java.io.OutputStream;

/**
 * An output stream that drops all it is given.
 */
public class NullOutputStream extends OutputStream {

	public static final NullOutputStream INSTANCE = new NullOutputStream();

	public NullOutputStream() {
	}

	@Override
	public void write(int b) {
		// dropped
	}

	@Override
	public void write(byte[] b, int off, int len) {
		// dropped
	}
}
