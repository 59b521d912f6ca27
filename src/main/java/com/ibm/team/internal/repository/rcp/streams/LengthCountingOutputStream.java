package com.ibm.team.internal.repository.rcp.streams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on to another stream and counts how many were written.
 */
public class LengthCountingOutputStream extends FilterOutputStream {

	private long contentSize;

	public LengthCountingOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * @return the number of bytes written so far
	 */
	public long getContentSize() {
		return contentSize;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		contentSize++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		contentSize += len;
	}
}
