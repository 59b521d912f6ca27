/*
 * Splits each term at runs of whitespace, queuing the pieces through SplitTokenFilter. Artifact
 * tokens whose settings exclude whitespace splitting are queued unchanged.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.TokenizerTypes;

import org.apache.lucene.analysis.TokenStream;

public final class WhiteSpaceSplitFilter extends SplitTokenFilter {
	public WhiteSpaceSplitFilter(TokenStream stream) {
		super(stream);
	}
	
	@Override
	protected void splitToken(ArtifactAttribute token) {
		if (!token.isArtifact() || token.applies(TokenizerTypes.SPLIT_WHITESPACE)) {
			String termText= token.term();
			String[] splited = termText.split("\\s+");//$NON-NLS-1$
			// Offsets are relative to the term start and advance by one per separator, e.g. "a  b"
			// gives "a" at 0-1 and "b" at 2-3 although b starts at index 3, because a whitespace
			// run counts as one character.
			int offset = 0;
			for (String split : splited) {
				addToQueue(createToken(split, offset, offset + split.length(), token));
				offset += split.length() + 1;
			}
		} else
			addToQueue(token);
	}

	/**
	 * Builds each piece from the original token through clone or toToken when its type allows, so
	 * whatever those carry over stays with the piece; otherwise a bare ArtifactToken is made.
	 */
	private ArtifactToken createToken(String value, int start, int end, ArtifactAttribute initial) {
		if (initial instanceof ArtifactToken) {
			return ((ArtifactToken) initial).clone(value, start, end); 
		}
		if (initial instanceof ArtifactAttributeImpl) {
			return ((ArtifactAttributeImpl) initial).toToken(value, start, end); 
		}
		return new ArtifactToken(value, start, end);
	}
}
