package com.ibm.rdm.fronting.server.common.text;

import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for laying out plain text.
 */
public final class PlainTextUtils {

	private PlainTextUtils() {
	}

	/**
	 * Wraps text into lines of at most <code>wrapLength</code> characters. Lines are broken where
	 * the locale's line-breaking rules allow; a line ends at each line terminator of the text, and
	 * a word longer than <code>wrapLength</code> is cut at that length. The white space at the end
	 * of a line (line terminators included) is not part of it.
	 * 
	 * @param text
	 *            the text to wrap
	 * @param locale
	 *            the locale whose line-breaking rules apply
	 * @param wrapLength
	 *            the greatest length of a line; 0 or less wraps at line terminators only
	 * @return for each line, its start offset and its end offset (exclusive) in
	 *         <code>text</code>; empty for an empty text
	 */
	public static List<Integer[]> wrapTextForLocale(String text, ULocale locale, int wrapLength) {
		List<Integer[]> lines = new ArrayList<Integer[]>();
		int length = text.length();
		if (length == 0) {
			return lines;
		}
		BreakIterator breaks = BreakIterator.getLineInstance(locale);
		breaks.setText(text);
		int lineStart = 0;
		// the last break opportunity taken into the current line
		int lineEnd = 0;
		int boundary = breaks.next();
		while (boundary != BreakIterator.DONE) {
			int visibleEnd = trimEnd(text, lineStart, boundary);
			if (wrapLength > 0 && visibleEnd - lineStart > wrapLength) {
				if (lineEnd > lineStart) {
					// the next segment does not fit: the line ends at the last opportunity
					lines.add(new Integer[] { Integer.valueOf(lineStart), Integer.valueOf(trimEnd(text, lineStart, lineEnd)) });
					lineStart = lineEnd;
				} else {
					// one segment longer than a line: it is cut at the line's length
					int cut = lineStart + wrapLength;
					if (Character.isLowSurrogate(text.charAt(cut)) && cut - 1 > lineStart) {
						cut--;
					}
					lines.add(new Integer[] { Integer.valueOf(lineStart), Integer.valueOf(cut) });
					lineStart = cut;
					lineEnd = cut;
				}
				continue;
			}
			lineEnd = boundary;
			if (endsWithLineTerminator(text, lineStart, boundary)) {
				lines.add(new Integer[] { Integer.valueOf(lineStart), Integer.valueOf(visibleEnd) });
				lineStart = boundary;
			}
			boundary = breaks.next();
		}
		if (lineStart < length) {
			lines.add(new Integer[] { Integer.valueOf(lineStart), Integer.valueOf(trimEnd(text, lineStart, length)) });
		}
		return lines;
	}

	private static int trimEnd(String text, int start, int end) {
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return end;
	}

	private static boolean endsWithLineTerminator(String text, int start, int end) {
		if (end <= start) {
			return false;
		}
		switch (text.charAt(end - 1)) {
		case '\n':
		case '\r':
		case '\u000B':
		case '\f':
		case '\u0085':
		case '\u2028':
		case '\u2029':
			return true;
		default:
			return false;
		}
	}
}
