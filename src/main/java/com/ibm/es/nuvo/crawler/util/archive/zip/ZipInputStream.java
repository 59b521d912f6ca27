package com.ibm.es.nuvo.crawler.util.archive.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;

/**
 * Reads a zip archive entry by entry; between two getNextEntry calls the stream reads the data of
 * the current entry. Unlike java.util.zip.ZipInputStream, the charset of the entry names is given
 * to getNextEntry: that of the first call decodes the names of all entries (null: UTF-8). Names
 * the archive marks as UTF-8 are read as UTF-8.
 */
public class ZipInputStream extends InputStream {

	private final InputStream in;

	private java.util.zip.ZipInputStream zip;

	public ZipInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * The next entry, or null at the end of the archive.
	 */
	public ZipEntry getNextEntry(String charset) throws IOException {
		return getZip(charset).getNextEntry();
	}

	private java.util.zip.ZipInputStream getZip(String charset) {
		if (zip == null) {
			Charset names = (charset == null) ? StandardCharsets.UTF_8 : Charset.forName(charset);
			zip = new java.util.zip.ZipInputStream(in, names);
		}
		return zip;
	}

	@Override
	public int read() throws IOException {
		return getZip(null).read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return getZip(null).read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		return getZip(null).available();
	}

	@Override
	public void close() throws IOException {
		if (zip != null) {
			zip.close();
		} else {
			in.close();
		}
	}
}
