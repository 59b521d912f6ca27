package com.ibm.team.filesystem.rcp.core.internal.merger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the contents of a buffer. Note that this class encapsulates the basic functionality of a
 * buffered reader, but also keeps track of the line delimiter. The line delimiter would be set after
 * each readLine call has been made.
 * 
 */
public class LineDelimiterBufferedReader extends BufferedReader {

	private String currentLineDelimiter = null;

	/**
	 * Standard constructor for any buffered reader takes a reader class
	 * 
	 * @param reader a reader instance
	 */
	public LineDelimiterBufferedReader(Reader reader) {
		super(reader);
	}

	/**
	 * Reads a single line. A line is considered to be terminated by any one of a line feed ('\n'), a carriage return
	 * ('\r'), or a carriage return followed immediately by a line feed.
	 * 
	 * @return A String containing the contents of the line, not including any line-termination characters, or null if
	 *         the end of the stream has been reached
	 */
	@Override
	public String readLine() throws IOException {
		// Reads one character at a time so the exact delimiter can be recorded; the inherited
		// readLine discards which one it saw.
		boolean eol = false;
		StringBuffer arr = new StringBuffer(1024);
		// Cleared first, so a line ended by end of stream, or a call made at end of stream,
		// reports a null delimiter.
		currentLineDelimiter = null;

		int c = super.read();
		while ((c != -1) && !eol) {
			if (c == ('\n')) {
				currentLineDelimiter = "\n"; //$NON-NLS-1$
				eol = true;
			} else if (c == ('\r')) {
				// The mark keeps the character after '\r' recoverable, so a lone '\r' does not
				// consume the first character of the next line.
				super.mark(2);
				int c2 = super.read();
				if (c2 == ('\n')) {
					currentLineDelimiter = "\r\n"; //$NON-NLS-1$
					eol = true;
				} else {
					super.reset();
					currentLineDelimiter = "\r"; //$NON-NLS-1$
					eol = true;
				}
			} else {
				arr.append((char) c);
				c = super.read();
			}
		}

		// An empty buffer with a delimiter seen is a blank line; without one it is end of stream.
		if (arr.length() == 0) {
			if (eol) {
				return ""; //$NON-NLS-1$
			} else {
				return null;
			}
		} else {
			return arr.toString();
		}
	}

	/**
	 * Returns the line delimiter of the last line that was retrieved via the readLine call. Line delimiter can be one
	 * of \n, \r, and \r\n. Will return null if readLine has not been called, and for the last line.
	 * 
	 * @return Line delimiter or null
	 */
	public String lineDelimiter() {
		return currentLineDelimiter;
	}

}
