package com.ibm.team.fulltext.common;

import java.io.IOException;

import org.apache.lucene.analysis.Token;

/**
 * Interface for classes that produce tokens for a piece of text.
 */
public interface ILineTokenizer {
	
	/**
	 * @return the next token or null, if no more tokens can be created.
	 * @throws IOException 
	 */
	public ArtifactToken next() throws IOException;

	/**
	 * Use the contents of {@link Token#termBuffer()} to tokenize a piece of text.
	 * Update *all* information in the token instance!
	 * The old content of the tokenizer is forgotten.
	 * Multiple ILineTokenizers can be used in a pipeline by calling {@link #next()} at
	 * one {@link ILineTokenizer} implementation and then pass a token 
	 * returned by {@link #next()} to a new {@link ILineTokenizer}.<br>
	 * Adhere to the following rules:
	 * <ul>
	 * 	<li>Set {@link Token#termBuffer()} to <code>null</code> to advance to the next token in a single token as input. If the terms should end with a zero
	 * character, then ensure that it is in the termbuffer before calling set TermBuffer to null.  Failing to do so will
	 * result in an invalid term.</li>
	 *  <li>If the termbuffer is changed from the original parameter then a new buffer must be passed in so that it can be determined
	 *  whether more terms exists.</li>
	 * 	<li>Update {@link Token#startOffset()} and {@link Token#endOffset()} to point at the correct source offset.
	 *  One token's start offset must be at least the end offset of the last token's offset.</li>
	 *  <li>Either set the token text using {@link Token#setTermBuffer(char[], int, int)} or
	 *  mark the {@link ArtifactAttribute} to switch the current and old token text using
	 *  {@link ArtifactAttributeImpl#switchToOldTerm()}.</li>
	 *  <li>Call <b>all</b> {@link ArtifactAttribute} <b>setTokenized</b> methods for the tokenizer which is applied for the new token.
	 *  Note that in some cases, you have to call <b>several</b> of them.
	 *  <li>Use {@link #addToQueue(ArtifactToken)} to enqueue the tokens.</li>
	 *  <li>Instead of creating a new {@link ArtifactToken}, fill the existing one with the new data.
	 *  Make sure that you set <b>all</b> {@link ArtifactAttribute} and update the {@link ArtifactAttribute} <b>ZeroTermToken</b>.</li> 
	 * </ul>
	 * @param token the token data to use for tokenizing (is not changed!)
	 * @throws IOException 
	 */
	public void tokenize(Token token) throws IOException;
	

}
