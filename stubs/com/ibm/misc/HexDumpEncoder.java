// Stand-in for the IBM JDK's helper classes com.ibm.misc (no registry serves them).
package com.ibm.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes bytes as a hex dump, 16 a line: the offset, the bytes in hex (a wider gap after the eighth),
 * then the bytes as text, with '.' for those that are not printable ASCII.
 */
public class HexDumpEncoder {

	/** The dump of the bytes, each line ending in a line break. */
	public String encodeBuffer(byte[] b) {
		return dump(b, true);
	}

	/** The dump of the bytes, without a line break after the last line. */
	public String encode(byte[] b) {
		return dump(b, false);
	}

	public void encodeBuffer(byte[] b, OutputStream out) throws IOException {
		out.write(encodeBuffer(b).getBytes(StandardCharsets.US_ASCII));
	}

	/** Dumps the buffer's remaining bytes; its position moves to its limit. */
	public void encodeBuffer(ByteBuffer buf, OutputStream out) throws IOException {
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		encodeBuffer(b, out);
	}

	/** Dumps the rest of the stream. */
	public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			all.write(buf, 0, n);
		encodeBuffer(all.toByteArray(), out);
	}

	private static String dump(byte[] b, boolean lastLineBreak) {
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < b.length; off += 16) {
			if (off > 0)
				sb.append('\n');
			sb.append(String.format("%04X: ", off));
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				if (i == 8)
					sb.append("  ");
				if (off + i < b.length) {
					int v = b[off + i] & 0xff;
					sb.append(String.format("%02X ", v));
					text.append(v >= 0x20 && v < 0x7f ? (char)v : '.');
				} else
					sb.append("   ");
			}
			sb.append(' ').append(text);
		}
		if (lastLineBreak && b.length > 0)
			sb.append('\n');
		return sb.toString();
	}
}
