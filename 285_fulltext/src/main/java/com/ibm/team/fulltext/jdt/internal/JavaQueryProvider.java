package com.ibm.team.fulltext.jdt.internal;

import com.ibm.team.fulltext.common.IQueryProvider;
import com.ibm.team.fulltext.common.ITokenGroup;
import com.ibm.team.fulltext.common.model.ISearchableFields;

import java.util.Arrays;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Builds Lucene queries for the Java token types. It returns null for any other token type.
 */
public class JavaQueryProvider implements IQueryProvider {
	
	public JavaQueryProvider() {
		super();
	}

	public Query createQuery(String tokenType, Analyzer analyzer, ITokenGroup tokenGroup) {
		// A group holding any method reference is treated as a stack trace. Identifier queries are
		// then suppressed, so only the method-reference query is built for that group.
		boolean potentialStacktrace = tokenGroup.getTokenTypes().contains(IJavaTokenTypes.METHOD_REFERENCE);
		if (IJavaTokenTypes.METHOD_REFERENCE.equals(tokenType)) {
			return createMethodReferenceQuery(tokenGroup);
		}
		else if (!potentialStacktrace && IJavaTokenTypes.IDENTIFIER.equals(tokenType)) {
			return createIdentifierQuery(tokenGroup);
		}
		return null;
	}
	
	/**
	 * Any one method reference may match: each becomes a SHOULD clause on CONTENT, with the term
	 * lowercased first.
	 */
	private Query createMethodReferenceQuery(ITokenGroup tokenGroup) {
		ITokenGroup subGroup = tokenGroup.getSubGroup(IJavaTokenTypes.METHOD_REFERENCE);
		BooleanQuery bQuery = new BooleanQuery();
		int count = 0;
		for (Token token : subGroup) {
			Term methodRefTerm = new Term(ISearchableFields.CONTENT, token.term().toLowerCase());
			TermQuery termQuery = new TermQuery(methodRefTerm);
			bQuery.add(new BooleanClause(termQuery, BooleanClause.Occur.SHOULD));
			++count;
		}
		return bQuery;
	}
	
	
	/**
	 * Every identifier must match, joined by MUST. Within one identifier, the DisjunctionMaxQuery
	 * with tie-breaker 0 scores only its best field alternative, so matching in several fields
	 * adds no score.
	 */
	private Query createIdentifierQuery(ITokenGroup tokenGroup){
		BooleanQuery bQuery = new BooleanQuery();
		ITokenGroup subGroup = tokenGroup.getSubGroup(IJavaTokenTypes.IDENTIFIER);
		
		for (Token identifierToken : subGroup) {
			// place each identifer in its own DisjunctionMaxQuery (DMQ)
			// - each of type Query are added to the DMQ
			// - a match in either case will boost the score of the identifier
			// - 2x boost of matches on the name
			DisjunctionMaxQuery identifierQuery = new DisjunctionMaxQuery(0);
			// Parts belonging to this identifier token, used for the all-parts alternatives below.
			ITokenGroup compoundGroup = tokenGroup.getSubGroup(identifierToken, Arrays.asList(IJavaTokenTypes.IDENTIFIER_PART));
			ITokenGroup identifierParts = compoundGroup.getSubGroup(IJavaTokenTypes.IDENTIFIER_PART);
			
			// exact match on name
			Query query = new TermQuery(new Term(ISearchableFields.NAME, identifierToken.term()));
			query.setBoost(2.0f);
			identifierQuery.add(query);
			// match all correct parts on name
			query = identifierParts.toBooleanQuery(ISearchableFields.NAME, BooleanClause.Occur.MUST, false);
			query.setBoost(2.0f);
			identifierQuery.add(query);
			// exact match on content
			Query query1 = new TermQuery(new Term(ISearchableFields.CONTENT, identifierToken.term()));
			identifierQuery.add(query1);
			// match all correct parts on content
			query1 = identifierParts.toBooleanQuery(ISearchableFields.CONTENT, BooleanClause.Occur.MUST, false);
			identifierQuery.add(query1);
			// prefix match on tags
			Query query2 = new PrefixQuery(new Term(ISearchableFields.TAGS, identifierToken.term()));
			identifierQuery.add(query2);
			// match all correct parts on tags
			query2 = identifierParts.toBooleanQuery(ISearchableFields.TAGS, BooleanClause.Occur.MUST, true);
			identifierQuery.add(query2);
			// exact match on meta
			Query query3 = new TermQuery(new Term(ISearchableFields.META, identifierToken.term()));
			identifierQuery.add(query3);
			// match all correct parts on meta
			query3 = identifierParts.toBooleanQuery(ISearchableFields.META, BooleanClause.Occur.MUST, false);
			identifierQuery.add(query3);
			// A result has to satisfy every identifier of the group through at least one of its
			// field alternatives.
			bQuery.add(new BooleanClause(identifierQuery, BooleanClause.Occur.MUST));
		}
		return bQuery;
	}

}
