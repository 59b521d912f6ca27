// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reading streams whole and copying them.
 */
public final class IOUtils {

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	private IOUtils() {
	}

	/** The rest of the reader as a string. The reader is not closed. */
	public static String read(Reader in) throws IOException {
		if (in == null)
			return null;
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			sb.append(buf, 0, n);
		return sb.toString();
	}

	/** The rest of the stream, decoded with the charset, as a string. The stream is not closed. */
	public static String read(InputStream in, Charset cs) throws IOException {
		return in == null ? null : read(new InputStreamReader(in, cs));
	}

	/** Copies the rest of the input to the output and returns the number of bytes copied. Neither is closed. */
	public static long pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}
}
