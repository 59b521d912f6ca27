package com.ibm.team.server.monitoring.util;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A ServletInputStream that reads from another stream (e.g. a counting stream over the request's
 * own input), so a request wrapper can hand it out in place of the original. Reads are blocking:
 * the wrapper takes no read listener.
 */
public class ServletInputStreamWrapper extends ServletInputStream {

	private final InputStream in;
	private boolean finished = false;

	public ServletInputStreamWrapper(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b == -1) {
			finished = true;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n == -1) {
			finished = true;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setReadListener(ReadListener readListener) {
		throw new IllegalStateException("The wrapped request input is read blocking"); //$NON-NLS-1$
	}
}
