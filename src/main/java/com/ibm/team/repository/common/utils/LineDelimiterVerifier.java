package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.LineDelimiter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Reads a text content from a stream of bytes in an encoding, counts its line delimiters (LF, CR
 * and CRLF, where CRLF counts once) and finds their kind. Depending on how it is made, it also
 * converts every delimiter to one kind, and checks that the content holds delimiters of one kind
 * only (throwing {@link ContentLineDelimiterError} when it does not). Characters the encoding
 * cannot decode make the reading fail.
 */
public class LineDelimiterVerifier extends Reader {

	private static final int NONE = -2;

	private final Reader in;

	private final String encoding;

	/** the delimiter every delimiter is written as, or null to leave them as they are */
	private final LineDelimiter target;

	/** whether delimiters of more than one kind are an error */
	private final boolean verify;

	/** the kind every delimiter must have, or null for the kind of the first one */
	private final LineDelimiter expected;

	private LineDelimiter found;

	private int count;

	/** a character read ahead, or NONE */
	private int lookahead = NONE;

	/** characters to hand out before reading more */
	private final char[] pending = new char[2];

	private int pendingStart;

	private int pendingEnd;

	private boolean closed;

	LineDelimiterVerifier(InputStream in, String encoding, LineDelimiter target, boolean verify, LineDelimiter expected) throws UnsupportedEncodingException {
		this.in = new InputStreamReader(in, decoder(encoding));
		this.encoding = encoding;
		this.target = resolve(target);
		this.verify = verify;
		this.expected = resolve(expected);
	}

	private static CharsetDecoder decoder(String encoding) throws UnsupportedEncodingException {
		try {
			return Charset.forName(encoding).newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
		} catch (IllegalCharsetNameException e) {
			throw new UnsupportedEncodingException(encoding);
		} catch (UnsupportedCharsetException e) {
			throw new UnsupportedEncodingException(encoding);
		}
	}

	/**
	 * @return the delimiter itself, the platform's for PLATFORM, and null for NONE or null
	 */
	private static LineDelimiter resolve(LineDelimiter delimiter) {
		if (delimiter == null || delimiter == LineDelimiter.LINE_DELIMITER_NONE) {
			return null;
		}
		if (delimiter == LineDelimiter.LINE_DELIMITER_PLATFORM) {
			return LineDelimiter.getPlatformDelimiter();
		}
		return delimiter;
	}

	/**
	 * @return the encoding the content is read in
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @return the number of line delimiters read so far
	 */
	public int getLineDelimiterCount() {
		return count;
	}

	/**
	 * @return the kind of the first line delimiter read, or LINE_DELIMITER_NONE if none was read
	 */
	public LineDelimiter getLineDelimiter() {
		return found == null ? LineDelimiter.LINE_DELIMITER_NONE : found;
	}

	private int readRaw() throws IOException {
		if (lookahead != NONE) {
			int c = lookahead;
			lookahead = NONE;
			return c;
		}
		return in.read();
	}

	/**
	 * Reads the next character of the output into pending; returns false at the end.
	 */
	private boolean fill() throws IOException {
		int c = readRaw();
		if (c == -1) {
			return false;
		}
		pendingStart = 0;
		if (c != '\r' && c != '\n') {
			pending[0] = (char) c;
			pendingEnd = 1;
			return true;
		}
		LineDelimiter kind;
		if (c == '\n') {
			kind = LineDelimiter.LINE_DELIMITER_LF;
		} else {
			int next = readRaw();
			if (next == '\n') {
				kind = LineDelimiter.LINE_DELIMITER_CRLF;
			} else {
				// the character after the CR (or the end, -1) is read next
				lookahead = next;
				kind = LineDelimiter.LINE_DELIMITER_CR;
			}
		}
		delimiter(kind);
		LineDelimiter out = target == null ? kind : target;
		switch (out) {
		case LINE_DELIMITER_CR:
			pending[0] = '\r';
			pendingEnd = 1;
			break;
		case LINE_DELIMITER_CRLF:
			pending[0] = '\r';
			pending[1] = '\n';
			pendingEnd = 2;
			break;
		default:
			pending[0] = '\n';
			pendingEnd = 1;
		}
		return true;
	}

	private void delimiter(LineDelimiter kind) throws ContentLineDelimiterError {
		count++;
		if (found == null) {
			found = kind;
		}
		if (verify) {
			LineDelimiter required = expected != null ? expected : found;
			if (kind != required) {
				throw new ContentLineDelimiterError("Line delimiter " + kind + " found in content with line delimiter " + required); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public int read() throws IOException {
		if (closed) {
			throw new IOException("Stream closed"); //$NON-NLS-1$
		}
		if (pendingStart == pendingEnd && !fill()) {
			return -1;
		}
		return pending[pendingStart++];
	}

	@Override
	public int read(char[] buffer, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream closed"); //$NON-NLS-1$
		}
		if (len == 0) {
			return 0;
		}
		int n = 0;
		while (n < len) {
			if (pendingStart == pendingEnd) {
				// read on only while the underlying reader has characters ready
				if (n > 0 && lookahead == NONE && !in.ready()) {
					break;
				}
				if (!fill()) {
					break;
				}
			}
			buffer[off + n++] = pending[pendingStart++];
		}
		return n == 0 ? -1 : n;
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			in.close();
		}
	}
}
