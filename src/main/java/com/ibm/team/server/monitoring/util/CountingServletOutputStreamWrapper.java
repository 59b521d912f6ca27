package com.ibm.team.server.monitoring.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A ServletOutputStream that writes to another stream (e.g. a counting stream over the response's
 * own output), so a response wrapper can hand it out in place of the original. Writes are
 * blocking: the wrapper takes no write listener.
 */
public class CountingServletOutputStreamWrapper extends ServletOutputStream {

	private final OutputStream out;

	public CountingServletOutputStreamWrapper(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		throw new IllegalStateException("The wrapped response output is written blocking"); //$NON-NLS-1$
	}
}
