/*
 * Turns JSON text from a Reader into JSONObject, JSONArray, String, Boolean, Long or Double
 * values, with JSON null as Java null, by recursive descent. parseValue looks one character ahead
 * to choose parseObject, parseArray, parseString, parseWord or parseNumber, and the object and
 * array parsers call parseValue again for each member. All input goes through peek and read, which
 * share the one-character lookahead in next and count consumed characters in position. Every
 * failure is an IOException built by error.
 */
package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads JSON text (RFC 8259) into JSONObject, JSONArray, String, Boolean, Long, Double and null.
 */
@SuppressWarnings("unchecked")
class JSONParser {

	private final Reader reader;

	/** the character read ahead, or -2 when none is */
	private int next = -2;

	/**
	 * Counts consumed characters for error messages; most checks read a character before testing
	 * it, so the number given is usually just past the offending character.
	 */
	private int position;

	JSONParser(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Reads one value, which must be all the text but white space.
	 */
	Object parseDocument() throws IOException {
		Object value = parseValue();
		skipWhiteSpace();
		// Trailing white space is allowed, but any other character, such as the second value in "1
		// 2", makes the document invalid.
		if (peek() != -1) {
			throw error("unexpected text after the JSON value"); //$NON-NLS-1$
		}
		return value;
	}

	private int peek() throws IOException {
		// -2 marks an empty lookahead because -1 is the end of text from Reader.read; once
		// reached, the end stays cached and is returned without further reads.
		if (next == -2) {
			next = reader.read();
		}
		return next;
	}

	private int read() throws IOException {
		int c = peek();
		next = -2;
		// The end of text is not counted, so repeated reads at the end leave position unchanged.
		if (c != -1) {
			position++;
		}
		return c;
	}

	private IOException error(String message) {
		return new IOException("Invalid JSON at character " + position + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void skipWhiteSpace() throws IOException {
		int c = peek();
		while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
			read();
			c = peek();
		}
	}

	private void expect(char expected) throws IOException {
		int c = read();
		if (c != expected) {
			throw error("expected '" + expected + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private Object parseValue() throws IOException {
		skipWhiteSpace();
		int c = peek();
		// The first character decides the kind of value; a number must start with '-' or a digit,
		// so "+1" or ".5" fails as an unexpected character.
		switch (c) {
		case '{':
			return parseObject();
		case '[':
			return parseArray();
		case '"':
			return parseString();
		case 't':
			parseWord("true"); //$NON-NLS-1$
			return Boolean.TRUE;
		case 'f':
			parseWord("false"); //$NON-NLS-1$
			return Boolean.FALSE;
		case 'n':
			parseWord("null"); //$NON-NLS-1$
			return null;
		case -1:
			throw error("unexpected end of text"); //$NON-NLS-1$
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return parseNumber();
			}
			throw error("unexpected character '" + (char) c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void parseWord(String word) throws IOException {
		for (int i = 0; i < word.length(); i++) {
			// Each character must match; "nul" at the end of text fails because read returns -1.
			if (read() != word.charAt(i)) {
				throw error("expected " + word); //$NON-NLS-1$
			}
		}
	}

	private JSONObject parseObject() throws IOException {
		expect('{');
		JSONObject object = new JSONObject();
		skipWhiteSpace();
		if (peek() == '}') {
			read();
			return object;
		}
		while (true) {
			skipWhiteSpace();
			// After a comma the next member must start with a name, so a trailing comma as in
			// {"a":1,} fails here.
			if (peek() != '"') {
				throw error("expected a name"); //$NON-NLS-1$
			}
			String name = parseString();
			skipWhiteSpace();
			expect(':');
			// A repeated name replaces the earlier value, so {"a":1,"a":2} gives a=2.
			object.put(name, parseValue());
			skipWhiteSpace();
			int c = read();
			if (c == '}') {
				return object;
			}
			if (c != ',') {
				throw error("expected ',' or '}'"); //$NON-NLS-1$
			}
		}
	}

	private JSONArray parseArray() throws IOException {
		expect('[');
		JSONArray array = new JSONArray();
		skipWhiteSpace();
		if (peek() == ']') {
			read();
			return array;
		}
		while (true) {
			// A trailing comma as in [1,] reaches parseValue at ']' and fails as an unexpected
			// character.
			array.add(parseValue());
			skipWhiteSpace();
			int c = read();
			if (c == ']') {
				return array;
			}
			if (c != ',') {
				throw error("expected ',' or ']'"); //$NON-NLS-1$
			}
		}
	}

	private String parseString() throws IOException {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			int c = read();
			if (c == -1) {
				throw error("unterminated string"); //$NON-NLS-1$
			}
			if (c == '"') {
				return b.toString();
			}
			// Every character but the quote and backslash is kept as it is, control characters
			// included.
			if (c != '\\') {
				b.append((char) c);
				continue;
			}
			c = read();
			switch (c) {
			case '"':
			case '\\':
			case '/':
				b.append((char) c);
				break;
			case 'b':
				b.append('\b');
				break;
			case 'f':
				b.append('\f');
				break;
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case 'u':
				int code = 0;
				for (int i = 0; i < 4; i++) {
					int digit = Character.digit(read(), 16);
					if (digit < 0) {
						throw error("invalid \\u escape"); //$NON-NLS-1$
					}
					code = code * 16 + digit;
				}
				b.append((char) code);
				break;
			default:
				throw error("invalid escape"); //$NON-NLS-1$
			}
		}
	}

	private Number parseNumber() throws IOException {
		StringBuilder b = new StringBuilder();
		boolean decimal = false;
		int c = peek();
		// Takes every character that may occur in a number without checking their order; the
		// conversion below rejects text such as "1-2" or "-".
		while (c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || (c >= '0' && c <= '9')) {
			if (c == '.' || c == 'e' || c == 'E') {
				decimal = true;
			}
			b.append((char) read());
			c = peek();
		}
		String text = b.toString();
		try {
			// Text with no '.', 'e' or 'E' tries Long first: 42 gives a Long, while
			// 9223372036854775808 overflows and falls through to a Double.
			if (!decimal) {
				try {
					return Long.valueOf(text);
				} catch (NumberFormatException e) {
					// too large for a long
				}
			}
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			throw error("invalid number " + text); //$NON-NLS-1$
		}
	}
}
