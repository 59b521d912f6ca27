/*
 * Token filter that deletes listed punctuation characters from each term in place, and drops any
 * token left empty by pulling the next input token instead.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public final class PunctuationFilter extends TokenFilter {

	private CharTermAttribute termAtt;

	protected PunctuationFilter(TokenStream input) {
		super(input);
		this.termAtt = addAttribute(CharTermAttribute.class);
	}

	private boolean isPunctuation(char c) {
		switch (c) {

		case '(':
		case ')':
		case '?':
		case '\u00ab':
		case '\u00bb':
		case '\u2044':
		case '!':
		case ',':
		case '-':
		case '.':
		case ':':
		case ';':
		case '[':
		case ']':
		case '/':
		case '{':
		case '}':
		case '<':
		case '>':
		case '\u0147':
		case '\u0148':
		case '\u2013':
		case '\u2014':
		case '\u2015':
		case '\u2012':
		case '\u2019':
		case '\u2053':
		case '\u0145':
			return true;
		}
		return false;
	}

	@Override
	public boolean incrementToken() throws IOException {
		int volume;
		do {
			if (!input.incrementToken())
				return false;

			char[] termBuffer = termAtt.buffer();

			// cutoff marks the start of the current punctuation run, or is -1 outside one.
			// Example: a-b. moves b left over the dash and shrinks the length from 4 to 3; the
			// trailing dot then leaves cutoff at 2, so the term becomes ab.
			int cutoff = -1;
			int length = volume = termAtt.length();

			// Remove punctuation characters from the term in place
			for (int i = 0; i < length; i++) {
				char c = termBuffer[i];
				if (isPunctuation(c)) {
					if (cutoff == -1)
						cutoff = i;
				} else if (cutoff != -1) {
					System.arraycopy(termBuffer, i, termBuffer, cutoff, length - i);
					length -= i - cutoff;
					// Resuming at cutoff makes the loop's increment step past the character just
					// moved into place.
					i = cutoff;
					cutoff = -1;
				}
			}

			if (cutoff != -1)
				length = cutoff;

			// An unchanged length means no punctuation was found, so the token passes through
			// untouched.
			if (length == volume)
				return true;

			if (length != 0) {
				termAtt.copyBuffer(termBuffer, 0, length);
				return true;
			}
			// Tokens made only of punctuation are skipped
		} while (volume != 0);

		return false;
	}
}
