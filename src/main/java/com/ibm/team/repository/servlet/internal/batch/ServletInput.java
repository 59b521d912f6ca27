package com.ibm.team.repository.servlet.internal.batch;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * The input stream a part request hands to the servlet that serves the part: it reads the body of
 * the part, from the stream it is given, which stands at the first byte after the part's headers.
 * Reads are blocking: the stream takes no read listener.
 */
class ServletInput extends ServletInputStream {

	private final InputStream partContent;
	private boolean finished = false;

	ServletInput(InputStream partContent) {
		this.partContent = partContent;
	}

	@Override
	public int read() throws IOException {
		int b = partContent.read();
		if (b == -1) {
			finished = true;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = partContent.read(b, off, len);
		if (n == -1) {
			finished = true;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		return partContent.skip(n);
	}

	@Override
	public int available() throws IOException {
		return partContent.available();
	}

	@Override
	public void close() throws IOException {
		partContent.close();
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
		throw new IllegalStateException("The part request is read blocking"); //$NON-NLS-1$
	}
}
