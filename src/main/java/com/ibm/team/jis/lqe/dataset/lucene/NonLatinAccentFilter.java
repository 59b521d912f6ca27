/*
 * Token filter that replaces each listed letter with a diacritic by a plain ASCII base letter, one
 * character for one, directly in the term attribute's buffer.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public final class NonLatinAccentFilter extends TokenFilter {

	private CharTermAttribute termAtt;

	protected NonLatinAccentFilter(TokenStream input) {
		super(input);
		this.termAtt = addAttribute(CharTermAttribute.class);
	}

	@Override
	public boolean incrementToken() throws IOException {
		if (!input.incrementToken())
			return false;

		char[] termBuffer = termAtt.buffer();
		int length = termAtt.length();

		// Each mapping is one character to one, so the length never changes and no copyBuffer is
		// needed; unlisted characters pass through unchanged.
		for (int i = 0; i < length; i++) {
			char c = termBuffer[i];
			termBuffer[i] = toNonAccentuatedCharacter(c);
		}

		return true;
	}

	private char toNonAccentuatedCharacter(char c) {

		switch (c) {
		case '\u00c7':
			return 'C';
		case '\u00d6':
			return 'O';
		case '\u00dc':
			return 'U';
		case '\u00e7':
			return 'c';
		case '\u00f6':
			return 'o';
		case '\u00fc':
			return 'u';
		case '\u011e':
			return 'G';
		case '\u011f':
			return 'g';
		case '\u0130':
			return 'I';
		case '\u0131':
			return 'i';
		case '\u015e':
			return 'S';
		case '\u015f':
			return 's';
		}

		return c;

	}

}
