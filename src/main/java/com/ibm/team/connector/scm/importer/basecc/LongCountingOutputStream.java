package com.ibm.team.connector.scm.importer.basecc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts the number of bytes it writes to its underlying
 * output stream.
 */
public class LongCountingOutputStream extends FilterOutputStream {

	/**
	 * Total bytes handed to the write methods. It is a long so counts past 2 GB do not overflow.
	 */
	private long count = 0;

	public LongCountingOutputStream(OutputStream out) {
		super(out);
	}

	public long getCount() {
		return count;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		count += len;
		super.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		count += b.length;
		super.write(b);
	}

	@Override
	public void write(int b) throws IOException {
		count++;
		super.write(b);
	}
}
