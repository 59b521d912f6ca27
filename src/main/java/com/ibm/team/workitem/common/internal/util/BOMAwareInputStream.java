package com.ibm.team.workitem.common.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Locale;

/**
 * An input stream of text in a given encoding that leaves out the byte order mark the text may
 * start with (the mark of that encoding: EF BB BF for UTF-8, FF FE for UTF-16LE, FE FF for
 * UTF-16BE, FF FE 00 00 for UTF-32LE, 00 00 FE FF for UTF-32BE). Text without a mark is passed on
 * unchanged.
 */
public class BOMAwareInputStream extends InputStream {

	private static final byte[] UTF8_BOM= { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

	private static final byte[] UTF16LE_BOM= { (byte) 0xFF, (byte) 0xFE };

	private static final byte[] UTF16BE_BOM= { (byte) 0xFE, (byte) 0xFF };

	private static final byte[] UTF32LE_BOM= { (byte) 0xFF, (byte) 0xFE, 0, 0 };

	private static final byte[] UTF32BE_BOM= { 0, 0, (byte) 0xFE, (byte) 0xFF };

	private final PushbackInputStream fIn;

	private final byte[] fBom;

	private boolean fChecked;

	/**
	 * @param in the bytes of the text
	 * @param encoding the name of the text's encoding, such as "UTF-8"
	 */
	public BOMAwareInputStream(InputStream in, String encoding) {
		fBom= bomOf(encoding);
		fIn= new PushbackInputStream(in, Math.max(1, fBom.length));
	}

	private static byte[] bomOf(String encoding) {
		String name= encoding == null ? "" : encoding.toUpperCase(Locale.ROOT).replace("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
		if ("UTF-8".equals(name) || "UTF8".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
			return UTF8_BOM;
		if ("UTF-16LE".equals(name) || "UNICODELITTLEUNMARKED".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
			return UTF16LE_BOM;
		if ("UTF-16BE".equals(name) || "UNICODEBIGUNMARKED".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
			return UTF16BE_BOM;
		if ("UTF-32LE".equals(name)) //$NON-NLS-1$
			return UTF32LE_BOM;
		if ("UTF-32BE".equals(name)) //$NON-NLS-1$
			return UTF32BE_BOM;
		return new byte[0];
	}

	private void skipBom() throws IOException {
		if (fChecked)
			return;
		fChecked= true;
		if (fBom.length == 0)
			return;
		byte[] head= new byte[fBom.length];
		int read= 0;
		while (read < head.length) {
			int n= fIn.read(head, read, head.length - read);
			if (n < 0)
				break;
			read+= n;
		}
		boolean isBom= read == fBom.length;
		for (int i= 0; isBom && i < read; i++) {
			if (head[i] != fBom[i])
				isBom= false;
		}
		if (!isBom && read > 0)
			fIn.unread(head, 0, read);
	}

	@Override
	public int read() throws IOException {
		skipBom();
		return fIn.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		skipBom();
		return fIn.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		skipBom();
		return fIn.skip(n);
	}

	@Override
	public int available() throws IOException {
		skipBom();
		return fIn.available();
	}

	@Override
	public void close() throws IOException {
		fIn.close();
	}
}
