/*
 * Lucene token filter that merges a one-character token whose char is above 0xd800 into the
 * following token; all other tokens pass through unchanged.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

public final class ChineseTokenizerWorkaroundFilter extends TokenFilter {
	private OffsetAttribute offsetAttribute;
	private CharTermAttribute charTermAttribute;
	
	public ChineseTokenizerWorkaroundFilter(TokenStream input) {
		super(input);
		offsetAttribute = input.getAttribute(OffsetAttribute.class);
		charTermAttribute = input.getAttribute(CharTermAttribute.class);

	}
	
	public boolean incrementToken() throws IOException {
		if (!input.incrementToken())
		return false;
		
		// Only tokens spanning exactly one offset are candidates.
		if (offsetAttribute.endOffset()-offsetAttribute.startOffset() != 1) return true;
		char charTerm = charTermAttribute.charAt(0);
		if (charTerm > 0xd800) {
			// If no token follows, the held char is dropped.
			if (!input.incrementToken())
			return false;
			
			int len = charTermAttribute.length();
			char[] term = charTermAttribute.buffer();
			// The held char goes first, then the next token's len chars, so "X" and "YZ" give
			// "XYZ".
			char[] clone = new char[len+1];
			clone[0] = charTerm;
			System.arraycopy(term, 0, clone, 1, len);
			charTermAttribute.setEmpty().copyBuffer(clone, 0, len+1);
			// The start moves back one to cover the held char, so offsets 6-8 become 5-8.
			offsetAttribute.setOffset(offsetAttribute.startOffset()-1, offsetAttribute.endOffset());
		}
		return true;
	}
}
