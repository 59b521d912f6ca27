package com.ibm.team.fulltext.common;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

/**
 * Interface for groups of Lucene {@link Token}s.
 * This is needed because a text might produce
 * more than one token group. One group might be the one
 * belonging to the output of the complete, multi-group text,
 * the other groups belonging to the whitespace-delimited sub-strings.
 * 
 */
public interface ITokenGroup extends Iterable<Token>{

	/**
	 * @param type the token type to send the subgroup for. 
	 * Can be one of the token types in the sets returned by {@link #getTokenTypes()}.
	 * @return the {@link ITokenGroup} of the last called {@link #add(ITokenGroup)}
	 * for the the token type or <code>null</code>. The boost must be correctly set
	 * (for all tokens!) and calculated so costs are achieved such that a sub-group
	 * can be used independently from its super-group.
	 */
	public ITokenGroup getSubGroup(String type);
	
	/**
	 * Return a subgroup with tokens of tokenType that matches
	 * the phrase starting with token. Requires full token offset
	 * information.
	 * @param token The token that will be the first constituent 
	 * in the returned sub-group
	 * @param phraseTokenTypes
	 * @return could be empty the smallest group that has the phrase
	 * in this group. Returns null, if no such sub group was found.
	 * But can never return a <code>null</source> or empty group
	 * if this group is empty.
	 */
	public ITokenGroup getSubGroup(Token token, List<String> phraseTokenTypes);
	
	/**
	 * @param occur occurrence of the token.
	 * Practical values are <ul><li>MUST
	 * <li>SHOULD (default)
	 * <li>MUST_NOT</ul>
	 * Also see {@link BooleanClause}
	 * @param allowPhrases
	 * @return the BooleanQuery created from all token groups.
	 * Each sub group must be used iff the tokens produced by
	 * the group's super-group contains a whole phrase suitable
	 * for phrase queries. (The group is used because otherwise,
	 * the analysis could rip the phrases apart.)
	 * If allowPhrases is set to <code>false</code>, then
	 * {@link BooleanClause#MUST} is replaced by {@link BooleanClause#SHOULD}.
	 */
	public BooleanQuery toBooleanQuery(BooleanClause.Occur occur, boolean allowPhrases);

	/**
	 * Like {@link #toBooleanQuery(BooleanClause.Occur, boolean)}, but uses the tokenGroup
	 * for the given taken type only
	 * @param tokenType
	 * @param occur
	 * @param allowPhrases
	 */
	public BooleanQuery toBooleanQuery(String tokenType, BooleanClause.Occur occur, boolean allowPhrases);

	/**
	 * @return returns the token types that have a sub group attached.
	 */
	public Set<String> getTokenTypes();
	
	/**
	 * Iterates over the tokens in this {@link ITokenGroup}.
	 */
	@Override
	public Iterator<Token> iterator();
}
