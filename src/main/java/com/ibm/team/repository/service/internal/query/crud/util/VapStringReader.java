package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a string from left to right, a character, a token or a chunk at a time. Every read
 * method consumes what it returns; the peek methods look ahead without consuming. Past the end,
 * peek() and next() give the NUL character and the string methods give what is left (possibly
 * "").
 */
public class VapStringReader {

	/**
	 * What peek() and next() give once the whole string has been read.
	 */
	private static final char END = '\0';

	private static final char DOUBLE_QUOTE = '"';

	private final String fString;
	private int fPosition;

	public VapStringReader(String aString) {
		fString = aString == null ? "" : aString; //$NON-NLS-1$
		fPosition = 0;
	}

	public boolean atEnd() {
		return fPosition >= fString.length();
	}

	public boolean hasNext() {
		return !atEnd();
	}

	/**
	 * The next character, not consumed.
	 */
	public char peek() {
		return atEnd() ? END : fString.charAt(fPosition);
	}

	/**
	 * The next n characters (fewer at the end), not consumed.
	 */
	public String peek(int n) {
		return fString.substring(fPosition, Math.min(fString.length(), fPosition + n));
	}

	public char next() {
		if (atEnd()) {
			return END;
		}
		return fString.charAt(fPosition++);
	}

	/**
	 * The next n characters (fewer at the end).
	 */
	public String next(int n) {
		String result = peek(n);
		fPosition += result.length();
		return result;
	}

	/**
	 * Steps over one character.
	 */
	public void skip() {
		if (!atEnd()) {
			fPosition++;
		}
	}

	public void skipSpaces() {
		while (!atEnd() && Character.isWhitespace(fString.charAt(fPosition))) {
			fPosition++;
		}
	}

	/**
	 * Steps over every character that follows and is one of the given characters.
	 */
	public void skipChar(String characters) {
		while (!atEnd() && characters.indexOf(fString.charAt(fPosition)) >= 0) {
			fPosition++;
		}
	}

	/**
	 * Moves to the next occurrence of the character, which is left to be read; to the end if
	 * there is none.
	 */
	public void skipUpTo(char aChar) {
		int index = fString.indexOf(aChar, fPosition);
		fPosition = index < 0 ? fString.length() : index;
	}

	/**
	 * Moves past the next occurrence of the substring; to the end if there is none.
	 */
	public void skipPastSubString(String aSubString) {
		int index = fString.indexOf(aSubString, fPosition);
		fPosition = index < 0 ? fString.length() : index + aSubString.length();
	}

	/**
	 * The characters before the next occurrence of the character, which is left to be read; the
	 * rest of the string if there is none.
	 */
	public String upTo(char aChar) {
		int start = fPosition;
		skipUpTo(aChar);
		return fString.substring(start, fPosition);
	}

	/**
	 * The rest of the string.
	 */
	public String upToEnd() {
		String result = fString.substring(fPosition);
		fPosition = fString.length();
		return result;
	}

	/**
	 * The characters before the next one that is the given character (left to be read).
	 */
	public String gatherUntil(char aChar) {
		return upTo(aChar);
	}

	/**
	 * The characters before the next one that is any of the given characters (left to be read).
	 */
	public String gatherUntil(String delimiters) {
		int start = fPosition;
		while (!atEnd() && delimiters.indexOf(fString.charAt(fPosition)) < 0) {
			fPosition++;
		}
		return fString.substring(start, fPosition);
	}

	/**
	 * Skips white space, then reads up to the next white space.
	 */
	public String nextToken() {
		skipSpaces();
		int start = fPosition;
		while (!atEnd() && !Character.isWhitespace(fString.charAt(fPosition))) {
			fPosition++;
		}
		return fString.substring(start, fPosition);
	}

	/**
	 * The rest of the current line, without its line end, which is consumed (\n, \r or \r\n).
	 */
	public String nextLine() {
		int start = fPosition;
		while (!atEnd() && fString.charAt(fPosition) != '\n' && fString.charAt(fPosition) != '\r') {
			fPosition++;
		}
		String line = fString.substring(start, fPosition);
		if (!atEnd() && fString.charAt(fPosition) == '\r') {
			fPosition++;
		}
		if (!atEnd() && fString.charAt(fPosition) == '\n') {
			fPosition++;
		}
		return line;
	}

	/**
	 * Reads a double-quoted chunk that starts at the next character, quotes included. Two
	 * double quotes in a row inside the chunk stand for one and do not end it. An unclosed chunk
	 * runs to the end.
	 */
	public String nextDoubleQuotedChunk() {
		int start = fPosition;
		if (peek() != DOUBLE_QUOTE) {
			return ""; //$NON-NLS-1$
		}
		fPosition++;
		while (!atEnd()) {
			char ch = fString.charAt(fPosition++);
			if (ch == DOUBLE_QUOTE) {
				if (!atEnd() && fString.charAt(fPosition) == DOUBLE_QUOTE) {
					fPosition++;
				} else {
					break;
				}
			}
		}
		return fString.substring(start, fPosition);
	}

	/**
	 * Moves to the next opening character and reads up to the closing character that balances
	 * it, both included; nested pairs are read whole. An unbalanced chunk runs to the end, and ""
	 * is read when no opening character follows.
	 */
	public String nextBalancedChunkFrom(char open, char close) {
		skipUpTo(open);
		if (atEnd()) {
			return ""; //$NON-NLS-1$
		}
		int start = fPosition;
		int depth = 0;
		while (!atEnd()) {
			char ch = fString.charAt(fPosition++);
			if (ch == open) {
				depth++;
			} else if (ch == close) {
				depth--;
				if (depth == 0) {
					break;
				}
			}
		}
		return fString.substring(start, fPosition);
	}

	/**
	 * The white-space-delimited pieces of the rest of the string.
	 */
	public List<String> asBlankDelimitedSubstrings() {
		List<String> result = new ArrayList<String>();
		skipSpaces();
		while (!atEnd()) {
			result.add(nextToken());
			skipSpaces();
		}
		return result;
	}

	/**
	 * Like asBlankDelimitedSubstrings, but a double-quoted chunk is one piece of its own, quotes
	 * included, whatever it holds and whatever stands next to it.
	 */
	public List<String> asBlankDelimitedSubstringsWithDoubleQuotedChunks() {
		List<String> result = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		while (!atEnd()) {
			char ch = peek();
			if (ch == DOUBLE_QUOTE) {
				if (current.length() > 0) {
					result.add(current.toString());
					current.setLength(0);
				}
				result.add(nextDoubleQuotedChunk());
			} else if (Character.isWhitespace(ch)) {
				if (current.length() > 0) {
					result.add(current.toString());
					current.setLength(0);
				}
				skip();
			} else {
				current.append(next());
			}
		}
		if (current.length() > 0) {
			result.add(current.toString());
		}
		return result;
	}
}
