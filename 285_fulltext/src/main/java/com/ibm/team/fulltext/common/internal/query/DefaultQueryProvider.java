/*
 * Builds a Lucene query from the tokens of the requested type, with one clause per distinct term.
 * Each clause is a max-of-fields disjunction over _name (boosted by 2), _content, _meta and _tags,
 * combined as SHOULD clauses under a minimum-should-match rule. Terms holding * or ? become
 * wildcard queries after runs of * are collapsed. PorterStemmingCache steers the _tags part: a
 * term that is a cache key searches _tags by its stored original texts, and a term that is a cache
 * value adds no clause.
 */
package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.IQueryProvider;
import com.ibm.team.fulltext.common.ITokenGroup;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class DefaultQueryProvider implements IQueryProvider {

	private static final char WILDCARD_ASTERISK = '*';
	private static final char WILDCARD_MARK = '?';

	/**
	 * The analyzer is not used; only tokenType and the token group shape the query.
	 */
	public Query createQuery(String tokenType, Analyzer analyzer, ITokenGroup tokenGroup) {
		return createStandardQuery(tokenType, tokenGroup);
	}

	private Query createStandardQuery(String tokenType, ITokenGroup tokenGroup) {
		BooleanQuery.Builder qb = new BooleanQuery.Builder();
		ITokenGroup subGroup = tokenGroup.getSubGroup(tokenType);

		Set<String> usedTokenValues = new HashSet<String>();
		int numClauses = 0;
		for (ArtifactToken token : subGroup) {
			String termText = token.term();
			// Repeated term texts are skipped, so each distinct text adds at most one clause.
			if (usedTokenValues.contains(termText))
				continue;
			boolean containsWildcards = containsWildcards(termText);
			if(containsWildcards)
				termText = normalizeWildcards(termText);

			List<Query> disjuncts = new ArrayList<Query>();
			// The check runs on the normalized text. Such a term is also not added to
			// usedTokenValues.
			if (PorterStemmingCache.containsValue(termText))
				continue;
			createPartialQuery("_name", termText, containsWildcards, disjuncts, 2);
			createPartialQuery("_content", termText, containsWildcards, disjuncts, 0);
			createPartialQuery("_meta", termText, containsWildcards, disjuncts, 0);
			// For a stemmed key, _tags gets an exact or wildcard query per original text.
			// Otherwise the term itself is matched as a _tags prefix, or as a wildcard pattern.
			if (PorterStemmingCache.containsKey(termText)) {
				Collection<String> originalTextCollection = PorterStemmingCache.get(termText);
				for (String originalText : originalTextCollection) {
					createPartialQuery("_tags", originalText, containsWildcards, disjuncts, 0);
				}
			} else {
				Term tagsTerm = new Term("_tags", termText);
				disjuncts.add(containsWildcards ? new WildcardQuery(tagsTerm) : new PrefixQuery(tagsTerm));
			}
			
			DisjunctionMaxQuery disjunctionQuery = new DisjunctionMaxQuery(disjuncts, 0);
			qb = qb.add(disjunctionQuery, BooleanClause.Occur.SHOULD);
			numClauses++;
			usedTokenValues.add(termText);
		}

		// For example, 3 clauses need at least 2 matches and 2 clauses need both. A single clause
		// must match on its own as the only SHOULD clause.
		if (numClauses > 2)
			qb.setMinimumNumberShouldMatch(numClauses - 1);
		else if (numClauses == 2)
			qb.setMinimumNumberShouldMatch(2);

		return qb.build();
	}

	private void createPartialQuery(String fieldName, String text, boolean containsWildcards, List<Query> disjuncts,
			int boost) {
		// Empty text adds no disjunct, so it never produces a query on an empty term.
		if (text.isEmpty())
			return;
		Term term = new Term(fieldName, text);
		Query query = containsWildcards ? new WildcardQuery(term) : new TermQuery(term);
		if (boost > 0)
			disjuncts.add(new BoostQuery(query, boost));
		else
			disjuncts.add(query);
	}

	/**
	 * Collapses each run of '*' into one, so "a**b***" becomes "a*b*". Each '?' is kept, since it
	 * stands for exactly one character.
	 */
	private String normalizeWildcards(String termText) {
		StringBuilder builder = new StringBuilder();
		StringReader reader = new StringReader(termText);
		int curChar;
		boolean inAsterisk = false;
		try {
			while((curChar = reader.read()) != -1) {
				if(curChar == WILDCARD_ASTERISK) {
					if(inAsterisk)
						continue;
					inAsterisk = true;
				} else
					inAsterisk = false;
				builder.append((char)curChar);
			}
		} catch (IOException e) {
			// nothing to do, as it should not occur within a StringReader
		}
		return builder.toString();
	}

	private boolean containsWildcards(String token) {
		return token.indexOf(WILDCARD_ASTERISK) >= 0 || token.indexOf(WILDCARD_MARK) >= 0;
		
	}

}
