/*
 * Builds Lucene queries for camel-case tokens and returns null for every other token type. Each
 * camel-case token in the group becomes a max-of-fields disjunction over _name (boosted),
 * _content, _tags (prefix match) and _meta. These disjunctions are OR-combined under a
 * minimum-should-match rule.
 */
package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.IQueryProvider;
import com.ibm.team.fulltext.common.ITokenGroup;
import com.ibm.team.fulltext.common.internal.StandardTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class CamelCaseQueryProvider implements IQueryProvider {

	@Override
	public Query createQuery(String tokenType, Analyzer analyzer,
			ITokenGroup tokenGroup) {
		if (StandardTokenTypes.CAMELCASE.getId().equals(tokenType)) {
			return createCamelcaseTypeQuery(tokenGroup);
		}
		if (StandardTokenTypes.CAMELCASE_PART.getId().equals(tokenType) 
		||	StandardTokenTypes.ACRONYM.getId().equals(tokenType)) {
			// Camel-case parts and acronyms get no query of their own here, the same result as any
			// unknown type.
			return null;
		}
		return null;
	}

	private Query createCamelcaseTypeQuery(ITokenGroup tokenGroup) {
		BooleanQuery.Builder qb = new BooleanQuery.Builder();

		ITokenGroup camelCaseGroup = tokenGroup
				.getSubGroup(StandardTokenTypes.CAMELCASE.getId());
		int numClauses = 0;
		for (ArtifactToken camelCaseToken : camelCaseGroup) {
			List<Query> disjuncts = new ArrayList<Query>();

			Query query = new TermQuery(new Term("_name",
					camelCaseToken.term()));
			// A match in _name weighs twice as much as a match in the other fields.
			query = new BoostQuery(query, 2);
			disjuncts.add(query);

			query = new TermQuery(new Term("_content",
					camelCaseToken.term()));
			disjuncts.add(query);

			disjuncts.add(new PrefixQuery((new Term("_tags", camelCaseToken.term()))));

			query = new TermQuery(new Term("_meta",
					camelCaseToken.term()));
			disjuncts.add(query);
			numClauses++;

			// A tie-breaker of 0 scores the disjunction by its best-matching field only, so a
			// token found in several fields is not counted more than once.
			DisjunctionMaxQuery camelCaseQuery = new DisjunctionMaxQuery(
					disjuncts, 0);
			qb.add(camelCaseQuery, BooleanClause.Occur.SHOULD);
		}

		// For example, 5 tokens need at least 4 matches and 2 tokens need both. With 1 token the
		// default applies, so that single SHOULD clause must match. With 0 tokens the query
		// matches nothing.
		if (numClauses > 2)
			qb.setMinimumNumberShouldMatch(numClauses - 1);
		else if (numClauses == 2)
			qb.setMinimumNumberShouldMatch(2);

		return qb.build();
	}

}
