package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of the current entry of a {@link TarInputStream}, as a stream that its readers may
 * close without closing the archive: closing it only ends reading of the current entry.
 */
public class TarEntryInputStream extends InputStream {

	private final TarInputStream tar;

	public TarEntryInputStream(TarInputStream tar) {
		this.tar = tar;
	}

	@Override
	public int read() throws IOException {
		return tar.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return tar.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return tar.skip(n);
	}

	@Override
	public int available() throws IOException {
		return tar.available();
	}

	/**
	 * Leaves the archive open; the next {@link TarInputStream#getNextEntry()} skips what is left
	 * of the entry.
	 */
	@Override
	public void close() {
		// the archive stays open
	}
}
