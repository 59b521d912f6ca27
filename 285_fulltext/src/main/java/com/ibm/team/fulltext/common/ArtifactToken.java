package com.ibm.team.fulltext.common;

import com.ibm.team.fulltext.common.internal.StandardTokenTypes;
import com.ibm.team.fulltext.common.internal.analysis.ArtifactAttributeImpl;

import java.util.EnumSet;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.util.AttributeImpl;
import org.eclipse.core.runtime.Assert;

/**
 * A specialization of Lucene's {@link Token}.
 * Adds flags that say which tokenizers were applied to this token.
 */
public class ArtifactToken extends Token {

	/**
	 * The set of {@link TokenizerTypes} that applied for this token.
	 */
	private final EnumSet<TokenizerTypes> fTokenizers;

	/**
	 * The token this one was derived from. May be null; copyTo deep-clones it instead of sharing
	 * it.
	 */
	private final Token fCreatedFrom;

	/**
	 * Init with the default tokenizers. A <code>null</code> type means {@link StandardTokenTypes#WORD}.
	 * @param text the text of the token
	 * @param start the start position of this token in the source text
	 * @param end the end position
	 */
	public ArtifactToken(String text, int start, int end, final String type) {
		// Delegates with the default tokenizer set and no source token.
		this(text, start, end, type, ArtifactAttributeImpl.DEFAULT_TOKENIZER, null);
	}

	/**
	 * Init with the default tokenizers. A <code>null</code> type means {@link StandardTokenTypes#WORD}.
	 * @param text the text of the token
	 * @param start the start position of this token in the source text
	 * @param end the end position
	 */
	public ArtifactToken(String text, int start, int end, String type, Token createdFrom) {
		this(text, start, end, type, ArtifactAttributeImpl.DEFAULT_TOKENIZER, createdFrom);
	}

	/**
	 * Uses a default 'word' token type if the given type is <code>null</code>.
	 * @param text the text of the token
	 * @param start the start position of this token in the source text
	 * @param end the end position
	 * @param tokenizers the tokenizers that were applied to produce this token
	 */
	public ArtifactToken(String text, int start, int end, final String type, EnumSet<TokenizerTypes> tokenizers) {
		this(text, start, end, type, tokenizers, null);
	}

	/**
	 * Create a new token
	 * @param text the text of the token
	 * @param start the start position of this token in the source text
	 * @param end the end position
	 * @param tokenizers the tokenizers that were applied to produce this token
	 */
	public ArtifactToken(String text, int start, int end, final String type, EnumSet<TokenizerTypes> tokenizers, Token createdFrom) {
		// A null type falls back to the WORD type id before the superclass stores it.
		super(text, start, end, type != null ? type : StandardTokenTypes.WORD.getId());
		// These checks run after super(), which Java requires to come first. A null tokenizers set
		// would make applies() throw.
		Assert.isNotNull(text, "The text of the token must not be null!");
		Assert.isNotNull(tokenizers);
		// The set is stored by reference, not copied, so later changes the caller makes to it show
		// through applies().
		fTokenizers = tokenizers;
		fCreatedFrom = createdFrom;
	}

	public Token getCreatedFrom() {
		return fCreatedFrom;
	}

	/**
	 * @param tokenizer the {@link TokenizerTypes} to query for
	 * @return true, if the given tokenizer was applied for creating this token
	 */
	public boolean applies(TokenizerTypes tokenizer) {
		return fTokenizers.contains(tokenizer);
	}

	/**
	 * Doesn't clone {@link #fTokenizers},
	 * but simply uses the same reference.
	 */
	public ArtifactToken clone(String text, int start, int end) {
		// The new token keeps this token's type and tokenizer set, but has no createdFrom link.
		return new ArtifactToken(text, start, end, type(), fTokenizers);
	}

	/**
	 * Also copies {@link #fTokenizers}.
	 */
	@Override
	public void copyTo(AttributeImpl target) {
		// Copies the plain Token state first. Tokenizers and createdFrom are copied only when the
		// target is an ArtifactAttributeImpl; any other target gets plain Token data.
		super.copyTo(target);
		if (target instanceof ArtifactAttributeImpl) {
			((ArtifactAttributeImpl) target).setTokenizers(fTokenizers.clone()); 
			// the TokenizerType values are immutable
			Token cloneCreatedFrom = fCreatedFrom == null ? null : (Token) fCreatedFrom.clone();
			((ArtifactAttributeImpl) target).setCreatedFrom(cloneCreatedFrom);
		}
	}



}
