// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads a password: from the console without echo when the stream is the standard input and a
 * console is there, else one line of the stream.
 */
public final class Password {

	private Password() {
	}

	/** The password, or null at the end of the stream. */
	public static char[] readPassword(InputStream in) throws IOException {
		Console c = System.console();
		if (in == System.in && c != null)
			return c.readPassword();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		boolean any = false;
		while ((b = in.read()) != -1) {
			any = true;
			if (b == '\n')
				break;
			if (b != '\r')
				line.write(b);
		}
		if (!any)
			return null;
		byte[] bytes = line.toByteArray();
		CharBuffer cb = Charset.defaultCharset().decode(ByteBuffer.wrap(bytes));
		char[] out = Arrays.copyOf(cb.array(), cb.limit());
		Arrays.fill(bytes, (byte)0);
		Arrays.fill(cb.array(), '\0');
		return out;
	}
}
