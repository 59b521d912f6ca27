package com.ibm.team.qp.cql.workitem.internal.query.builders;

import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.workitem.common.expression.Term;

/**
 * 
 * A {@link CqlQueryBuilder} is used to create human readable cql queries that
 * will be presented to the user.  The queries are created by calling one of the {@code add} methods
 * and then by calling {@link #build()} after all the fields are added.
 * 
 */
public class CqlQueryBuilder {
	public static final String WHITE_SPACE = " "; //$NON-NLS-1$
	private String fCqlQuery;

	public CqlQueryBuilder() {
		fCqlQuery = ""; //$NON-NLS-1$
	}

	public void add(String expr) {
		// Every fragment gets a trailing space, and build() trims the last one; for example,
		// add("a") then add("b") builds "a b".
		fCqlQuery += expr + WHITE_SPACE;
	}

	public CqlQueryBuilder trim() {
		fCqlQuery = fCqlQuery.trim();
		return this;
	}

	public String build() {
		return trim().fCqlQuery;
	}

	public void appendNot() {
		add(ParserUtil.getTokenName(5));
	}

	public void addClosingScope() {
		// The text is trimmed first, so the appended token follows the previous one without a
		// space.
		fCqlQuery = fCqlQuery.trim();
		add(ParserUtil.getTokenName(7));
	}

	public void addOpeningScope() {
		// This token is appended without the usual trailing space, so the next fragment follows it
		// directly.
		fCqlQuery += ParserUtil.getTokenName(6);
	}

	public void addOperator(Term.Operator partOfOperator) {
		// token 4 is OR, token 3 is AND
		int op = partOfOperator.equals(Term.Operator.OR) ? 4 : 3;
		addOperator(op);
	}

	public void addOperator(int parserToken) {
		add(ParserUtil.getTokenName(parserToken));
	}

}
