package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

/**
 * A text cut into tokens for comparison: a run of letters and digits is one token, a run of
 * white space is one token, and every other character (a surrogate pair counting as one) is a
 * token of its own. The tokens together are the whole text, so the texts of consecutive ranges
 * join back into it.
 */
public class TokenComparator {

	private final String text;

	/** The offset in the text where each token starts, followed by the length of the text. */
	private final int[] starts;

	private final int count;

	public TokenComparator(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
		int[] offsets = new int[this.text.length() + 1];
		int n = 0;
		int i = 0;
		while (i < this.text.length()) {
			offsets[n++] = i;
			int c = this.text.codePointAt(i);
			int kind = kindOf(c);
			i += Character.charCount(c);
			if (kind != OTHER) {
				while (i < this.text.length() && kindOf(c = this.text.codePointAt(i)) == kind) {
					i += Character.charCount(c);
				}
			}
		}
		offsets[n] = this.text.length();
		this.starts = offsets;
		this.count = n;
	}

	private static final int WORD = 0;
	private static final int SPACE = 1;
	private static final int OTHER = 2;

	private static int kindOf(int c) {
		if (Character.isLetterOrDigit(c)) {
			return WORD;
		}
		if (Character.isWhitespace(c)) {
			return SPACE;
		}
		return OTHER;
	}

	/**
	 * @return the number of tokens
	 */
	int getRangeCount() {
		return count;
	}

	/**
	 * @return whether token <code>index</code> of this text is the same as token
	 *         <code>otherIndex</code> of the other text
	 */
	boolean rangesEqual(int index, TokenComparator other, int otherIndex) {
		int length = starts[index + 1] - starts[index];
		return length == other.starts[otherIndex + 1] - other.starts[otherIndex]
				&& text.regionMatches(starts[index], other.text, other.starts[otherIndex], length);
	}

	/**
	 * @param start
	 *            the index of the first token
	 * @param length
	 *            the number of tokens
	 * @return the text of the tokens, as it stands in the whole text
	 */
	public String getText(int start, int length) {
		return text.substring(starts[start], starts[start + length]);
	}
}
