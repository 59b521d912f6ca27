/*
 * Removes English stop words from a token stream, reading each term through the artifact
 * attribute. Artifact tokens whose settings do not include stop-word filtering pass through
 * unchecked. Every other term, lower-cased first if requested, is looked up in Lucene's English
 * stop set and skipped on a match. The first token kept by that check is given a position
 * increment of at least 1.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.TokenizerTypes;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.StopAnalyzer;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public final class StopFilter extends TokenFilter {
	public static final Set<?> STOP_WORD_SET = StopAnalyzer.ENGLISH_STOP_WORDS_SET;
	private final boolean fIgnoreCase;
	private ArtifactAttribute attribute;
	private PositionIncrementAttribute posIncAttribute;
	/**
	 * Cleared only when a token passes the stop-word check; artifacts returned early leave it set,
	 * so a later plain token can still be the one adjusted.
	 */
	private boolean firstToken = true;
	
	public StopFilter(TokenStream in) {
		this(in, false);
	}
	
	public StopFilter(TokenStream in, boolean ignoreCase) {
		super(in);
		fIgnoreCase = ignoreCase;
		attribute = ArtifactAttributeImpl.addAttributeToStream(this);
		posIncAttribute = (PositionIncrementAttribute) getAttribute(PositionIncrementAttribute.class);
	}

	@Override
	public boolean incrementToken() throws IOException {
		while (true) {  // loop till we find a non-stop word or EOS
			if (!input.incrementToken())
				return false; 

			// These artifacts are returned without the stop-word lookup and without any position
			// increment adjustment.
			if (attribute.isArtifact() && !attribute.applies(TokenizerTypes.FILTER_STOP_WORDS))
				return true; 
			
			// With ignoreCase false the lookup is case-sensitive: the set holds lower-case words,
			// so "the" is dropped but "The" is kept unless a lower-case filter ran earlier.
			String termText= fIgnoreCase ? attribute.term().toLowerCase(): attribute.term();
			if (! STOP_WORD_SET.contains(termText)) {
				// the first emitted token must not have a position increment of 0
				if (firstToken && posIncAttribute.getPositionIncrement() == 0)
					posIncAttribute.setPositionIncrement(1);
				firstToken= false;
				return true;
			}
		}
	}
}
