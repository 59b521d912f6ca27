/*
 * Encodes characters pulled from a reader into bytes on demand, one char buffer at a time. fill()
 * reads characters into the char buffer, encodes them into the byte buffer and, once the reader
 * ends and every character is used, flushes the encoder once. The read methods hand out bytes from
 * the byte buffer. Between calls both buffers stay in read mode (flipped).
 */
package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Gives the characters of a reader as bytes in an encoding. Characters the encoding cannot hold
 * make the reading fail.
 */
public class ReaderToInputStream extends InputStream {

	private static final int BUFFER_SIZE = 4096;

	private final Reader reader;

	private final CharsetEncoder encoder;

	private final CharBuffer chars = CharBuffer.allocate(BUFFER_SIZE);

	private final ByteBuffer bytes;

	private boolean endOfInput;

	private boolean flushed;

	/**
	 * Gives the content of the verifier in the encoding it was read in.
	 */
	public ReaderToInputStream(LineDelimiterVerifier verifier) throws UnsupportedEncodingException {
		this(verifier, verifier.getEncoding());
	}

	public ReaderToInputStream(Reader reader, String encoding) throws UnsupportedEncodingException {
		this.reader = reader;
		try {
			this.encoder = Charset.forName(encoding).newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		} catch (IllegalCharsetNameException e) {
			throw new UnsupportedEncodingException(encoding);
		} catch (UnsupportedCharsetException e) {
			throw new UnsupportedEncodingException(encoding);
		}
		// Room for a full char buffer plus 16 spare bytes, e.g. UTF-8 with 3.0 bytes per char
		// gives 4096 * 3 + 16 = 12304.
		this.bytes = ByteBuffer.allocate((int) Math.ceil(BUFFER_SIZE * encoder.maxBytesPerChar()) + 16);
		// Both buffers start empty in read mode, which fill's hasRemaining and compact calls rely
		// on.
		chars.flip();
		bytes.flip();
	}

	/**
	 * Encodes more characters into bytes; returns false when no byte is left.
	 */
	private boolean fill() throws IOException {
		// An encode step can yield no bytes (the reader returned no chars, or only a lone high
		// surrogate is left), so this loops until bytes exist or the encoder is flushed.
		while (!bytes.hasRemaining()) {
			if (flushed) {
				return false;
			}
			bytes.clear();
			if (!endOfInput) {
				// Keeps chars the encoder left unused, such as a high surrogate waiting for its
				// pair, ahead of the new ones.
				chars.compact();
				int read = reader.read(chars);
				chars.flip();
				if (read == -1) {
					endOfInput = true;
				}
			}
			CoderResult result = encoder.encode(chars, bytes, endOfInput);
			if (result.isError()) {
				result.throwException();
			}
			// Flushes only after the last char is encoded; flushed then ends the loop once these
			// bytes are used up.
			if (endOfInput && !chars.hasRemaining()) {
				result = encoder.flush(bytes);
				if (result.isError()) {
					result.throwException();
				}
				flushed = true;
			}
			bytes.flip();
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		// Masks to 0..255, e.g. byte -1 becomes 255, so -1 can only mean the end.
		return bytes.get() & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, bytes.remaining());
		bytes.get(b, off, n);
		return n;
	}

	@Override
	public int available() {
		return bytes.remaining();
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
