/*
 * Splits a command-line style string on unquoted space, tab, LF, CR and FF while keeping
 * double-quoted runs together, and reads a backslash before a quote as a literal quote. getTokens
 * checks each character in a fixed order: whitespace, escaped quote, escaping backslash, quote,
 * then anything else. Because of that order, a backslash-quote pair is consumed before it can
 * toggle quoting. The quote state is kept in the static withinQuotes field, which is reset at the
 * start of each call.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

public class QuotedStringTokenizer {

	private static boolean withinQuotes;

	private QuotedStringTokenizer() {
		// private empty
	}

	public static String[] getTokens(String string) {

		ValidationHelper.validateNotNull("string", string);

		List<String> tokens = new ArrayList<String>();
		char[] chars = new char[string.length()];
		string.getChars(0, string.length(), chars, 0);
		StringBuffer token = new StringBuffer();

		// Trace for a "b c" d\"e: "a" ends at the space, the quoted run yields "b c" with its
		// space kept, the backslash is dropped, and the next quote is appended, giving a, b c and
		// d"e.
		withinQuotes = false;
		for (int i = 0; i < chars.length; i++) {
			if (isWhitespaceCharacter(chars[i])) {
				if (withinQuotes) {
					token.append(chars[i]);
				}
				else {
					if (token.length() > 0) {
						tokens.add(token.toString());
						token = new StringBuffer();
					}
				}
			}
			else if (isQuotePreceededByBackslash(chars, i)) {
				token.append(chars[i]);
			}
			else if (isBackslashFollowedByQuote(chars, i)) {
				// the escaping backslash itself is dropped
			}
			else if (isQuoteCharacter(chars[i])) {
				// A closing quote emits the token at once, so "ab"cd gives ab and cd. An opening
				// quote does not flush, so ab"cd" gives abcd, and "" adds no token.
				if (withinQuotes) {
					withinQuotes = false;
					if (token.length() > 0) {
						tokens.add(token.toString());
						token = new StringBuffer();
					}
				}
				else {
					withinQuotes = true;
				}
			}
			else {
				token.append(chars[i]);
			}
		}
		// Flushes the last token; this also keeps the rest of an unterminated quote, whitespace
		// included, as one token.
		if (token.length() > 0) {
			tokens.add(token.toString());
		}

		return (String[]) tokens.toArray(new String[tokens.size()]);

	}

	private static boolean isBackslashCharacter(char character) {
		String string = new String(new char[] { character });
		return string.equals("\\");
	}

	private static boolean isBackslashFollowedByQuote(char[] chars, int pos) {
		boolean result;
		if ((chars.length > pos + 1) && (isBackslashCharacter(chars[pos]))) {
			result = isQuoteCharacter(chars[pos + 1]);
		}
		else {
			result = false;
		}
		return result;
	}

	private static boolean isQuoteCharacter(char character) {
		String string = new String(new char[] { character });
		return string.equals("\"");
	}

	private static boolean isQuotePreceededByBackslash(char[] chars, int pos) {
		boolean result;
		if ((pos > 0) && (isQuoteCharacter(chars[pos]))) {
			result = isBackslashCharacter(chars[pos - 1]);
		}
		else {
			result = false;
		}
		return result;
	}

	private static boolean isWhitespaceCharacter(char character) {
		if (character == ' ') {
			return true;
		}
		if (character == '\t') {
			return true;
		}
		if (character == '\n') {
			return true;
		}
		if (character == '\r') {
			return true;
		}
		if (character == '\f') {
			return true;
		}
		return false;
	}

}
