package com.ibm.es.nuvo.crawler.util.archive.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive entry by entry; between two getNextEntry calls the stream reads the data of
 * the current entry. The reading is handed on to Ant's tar reader. The charset given to the first
 * getNextEntry call decodes the names of all entries (null: the platform's charset).
 */
public class TarInputStream extends InputStream {

	private final InputStream in;

	private org.apache.tools.tar.TarInputStream tar;

	public TarInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * The next entry, or null at the end of the archive.
	 */
	public TarEntry getNextEntry(String charset) throws IOException {
		org.apache.tools.tar.TarEntry entry = getTar(charset).getNextEntry();
		if (entry == null) {
			return null;
		}
		return new TarEntry(entry.getName(), entry.getLinkFlag(), entry.getModTime().getTime(), entry.getSize());
	}

	private org.apache.tools.tar.TarInputStream getTar(String charset) {
		if (tar == null) {
			tar = new org.apache.tools.tar.TarInputStream(in, charset);
		}
		return tar;
	}

	@Override
	public int read() throws IOException {
		return getTar(null).read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return getTar(null).read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		return getTar(null).available();
	}

	@Override
	public void close() throws IOException {
		if (tar != null) {
			tar.close();
		} else {
			in.close();
		}
	}
}
