/*
 * Token filter that rewrites listed ligature and symbol characters into ASCII letter sequences
 * and, depending on the mode bits, also produces a variant of the token with umlauts spelled as
 * two letters. incrementToken scans each term once. It applies replacements in place to the term
 * and, in parallel, to a separate pending buffer that exists only when an umlaut was seen and
 * expansion applies. That pending variant is either emitted as an extra token on the following
 * call or substituted for the current token, so the filter carries state between calls.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public final class MultiCharacterFilter extends TokenFilter {

	/**
	 * Modes are bit flags tested one by one. The Q_QUERY bit suppresses the umlaut variant; the
	 * Q_QUERY_EXPAND_UMLAUT bit leaves ligatures in the term and makes the umlaut variant replace
	 * the token instead of following it.
	 */
	public final static int Q_INDEXING = 1;
	public final static int Q_QUERY = 2;
	public final static int Q_QUERY_EXPAND_UMLAUT = 4;

	/**
	 * Set once any token contains an umlaut, in every mode; this filter never clears it.
	 */
	public boolean hasUmlaut = false;

	private CharTermAttribute termAtt;
	private int queryMode;

	// Umlaut-expanded variant of the last token, emitted on the next call
	private char[] pendingTermBuffer;
	/**
	 * A value of -1 means no variant is pending; any other value is the variant's length in
	 * pendingTermBuffer.
	 */
	private int pendingLength = -1;

	protected MultiCharacterFilter(TokenStream input, int queryMode) {
		super(input);
		this.termAtt = addAttribute(CharTermAttribute.class);
		this.queryMode = queryMode;
	}

	private String multiCharacter(char c) {
		switch (c) {
		case '\u00df':
			return "ss";
		case '\u00e6':
			return "ae";
		case '\u0153':
			return "oe";
		case '\u2122':
			return "tm";
		case '\u20a7':
			return "pts";
		case '\u2116':
			return "no";
		case '\u0133':
			return "ij";
		case '\ufb01':
			return "fi";
		case '\ufb02':
			return "fl";
		}
		return null;
	}

	private String umlautAsDoubleCharacter(char c) {
		switch (c) {
		case '\u00c4':
			return "Ae";
		case '\u00d6':
			return "Oe";
		case '\u00dc':
			return "Ue";
		case '\u00e4':
			return "ae";
		case '\u00f6':
			return "oe";
		case '\u00fc':
			return "ue";
		}
		return null;
	}

	@Override
	public boolean incrementToken() throws IOException {

		// A pending variant is returned by itself with only the term text replaced, and the input
		// is not advanced on this call.
		if (pendingLength != -1) {
			termAtt.copyBuffer(pendingTermBuffer, 0, pendingLength);
			pendingLength = -1;
			return true;
		}

		if (!input.incrementToken())
			return false;

		char[] termBuffer = termAtt.buffer();
		int length = termAtt.length();

		// Tracks where character i of the term sits in the pending buffer, which shifts right as
		// earlier replacements lengthen it.
		int pendingIndex = 0;
		for (int i = 0; i < length; i++) {

			char c = termBuffer[i];
			String multiCharacters;

			if ((multiCharacters = umlautAsDoubleCharacter(c)) != null) {
				hasUmlaut = true;
				if ((queryMode & Q_QUERY) == 0) {
					int multiCharactersLength = multiCharacters.length();

					// On the token's first umlaut, the term is copied as it stands. Example: a
					// five-character term with an umlaut at index 1 gets a six-slot buffer; the
					// last three characters shift right by one and the two letters go at index 1,
					// giving length 6.
					if (pendingLength == -1) {
						pendingLength = length;
						if (pendingTermBuffer == null || pendingTermBuffer.length < length + multiCharactersLength - 1) {
							pendingTermBuffer = new char[length + multiCharactersLength - 1];
						}
						System.arraycopy(termBuffer, 0, pendingTermBuffer, 0, pendingLength);
					} else {
						int pendingTermBufferLength;
						// Growth doubles the old capacity and adds the replacement length while
						// keeping the contents.
						if ((pendingTermBufferLength = pendingTermBuffer.length) < pendingLength + multiCharactersLength - 1) {
							System.arraycopy(pendingTermBuffer, 0, pendingTermBuffer = new char[pendingTermBufferLength * 2
									+ multiCharactersLength], 0, pendingTermBufferLength);
						}
					}

					System.arraycopy(pendingTermBuffer, pendingIndex + 1, pendingTermBuffer, pendingIndex
							+ multiCharactersLength, pendingLength - pendingIndex - 1);
					multiCharacters.getChars(0, multiCharactersLength, pendingTermBuffer, pendingIndex);

					pendingLength += multiCharactersLength - 1;
					pendingIndex += multiCharactersLength - 1;
				}
			}

			if ((multiCharacters = multiCharacter(c)) != null) {

				int multiCharactersLength = multiCharacters.length();

				// Ligatures are also rewritten in the pending variant, so the variant carries both
				// kinds of replacement.
				if (pendingLength != -1) {

					int pendingTermBufferLength;
					if ((pendingTermBufferLength = pendingTermBuffer.length) < pendingLength + multiCharactersLength - 1) {
						System.arraycopy(pendingTermBuffer, 0, pendingTermBuffer = new char[pendingTermBufferLength * 2
								+ multiCharactersLength], 0, pendingTermBufferLength);
					}

					System.arraycopy(pendingTermBuffer, pendingIndex + 1, pendingTermBuffer, pendingIndex
							+ multiCharactersLength, pendingLength - pendingIndex - 1);
					multiCharacters.getChars(0, multiCharactersLength, pendingTermBuffer, pendingIndex);

					pendingLength += multiCharactersLength - 1;
					pendingIndex += multiCharactersLength - 1;
				}

				// Without the expand bit, the term itself is rewritten. Growing reallocates only
				// the local array, and the copyBuffer at the end moves the result into the
				// attribute.
				if ((queryMode & Q_QUERY_EXPAND_UMLAUT) == 0) {

					int termBufferLength;
					if ((termBufferLength = termBuffer.length) < length + multiCharactersLength - 1) {
						System.arraycopy(termBuffer, 0, termBuffer = new char[termBufferLength * 2 + multiCharactersLength],
								0, termBufferLength);
					}

					System.arraycopy(termBuffer, i + 1, termBuffer, i + multiCharactersLength, length - i - 1);
					multiCharacters.getChars(0, multiCharactersLength, termBuffer, i);

					length += multiCharactersLength - 1;
					i += multiCharactersLength - 1;
				}
			}
			pendingIndex++;
		}

		// With the expand bit, the variant replaces this token and nothing is left pending;
		// otherwise it waits for the next call.
		if (pendingLength != -1 && (queryMode & Q_QUERY_EXPAND_UMLAUT) != 0) {
			termBuffer = pendingTermBuffer;
			length = pendingLength;
			pendingLength = -1;
		}

		// Every replacement lengthens the text, so an unchanged length means the attribute already
		// holds the right term.
		if (termAtt.length() != length)
			termAtt.copyBuffer(termBuffer, 0, length);
		return true;
	}
}
