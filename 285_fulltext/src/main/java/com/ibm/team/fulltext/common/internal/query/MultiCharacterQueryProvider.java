/*
 * Expands a query on the multicharacter field into a disjunction over the plain, normalized and
 * expanded multicharacter fields, reusing the parent provider's per-field query for each one.
 */
package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.fulltext.common.ITokenGroup;
import com.ibm.team.fulltext.common.internal.StandardTokenTypes;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

/**
 * Query provider for disjunctive query across multicharacter, normalized multicharacter and expanded multicharacter
 * 
 */
@SuppressWarnings("nls")
public class MultiCharacterQueryProvider extends DefaultQueryProvider {

	
	public MultiCharacterQueryProvider() {
	}

	@Override
	public Query createQuery(String fieldname, Analyzer analyzer,
			ITokenGroup group) {
		
		// Only this field id produces a query, so one search covers all three field variants at
		// once.
		if (StandardTokenTypes.MULTICHARACTER.getId().equals(fieldname)) {
			Query multicharacterQuery = super.createQuery(fieldname, analyzer, group);
			Query multicharacterNormalizedQuery = super.createQuery(StandardTokenTypes.MULTICHARACTER_NORMALIZED.getId(), analyzer, group);
			Query multicharacterExpandedQuery = super.createQuery(StandardTokenTypes.MULTICHARACTER_EXPANDED.getId(), analyzer, group);
			
			// With only SHOULD clauses, Lucene matches a document when any one field matches, and
			// documents matching several fields score higher.
			BooleanQuery orQuery = new BooleanQuery();
			orQuery.add(multicharacterQuery, BooleanClause.Occur.SHOULD);
			orQuery.add(multicharacterNormalizedQuery, BooleanClause.Occur.SHOULD);
			orQuery.add(multicharacterExpandedQuery, BooleanClause.Occur.SHOULD);
			
			return orQuery;
		}
		else if (StandardTokenTypes.MULTICHARACTER_NORMALIZED.getId().equals(fieldname)) {
			// The normalized and expanded ids, like any other field name, return null because the
			// multicharacter branch already covers them.
			return null;	
		}
		else if (StandardTokenTypes.MULTICHARACTER_EXPANDED.getId().equals(fieldname)) {
			return null;	
		}
		else {
			return null;
		}
		
	}

}
