package com.ibm.team.qp.cql.workitem.services.internal.visitor.expression;

import com.ibm.team.qp.cql.workitem.services.internal.query.CqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.query.QueryDescriptorContext;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;

/**
 * {@link ExpressionVisitor} for {@link Term}s with scoped attributes.
 */
public class ScopedExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {
	
	private final QueryDescriptorContext fQueryDescriptorContext;
	private final CqlQueryBuilder fQuery;
	
	/**
	 * Visitor for {@link Term}s with scoped attributes.
	 * 
	 * @param context the {@link QueryDescriptorContext}
	 */
	public ScopedExpressionVisitor(QueryDescriptorContext context) {
		fQueryDescriptorContext= context;
		fQuery= context.getQueryBuilder();
	}
	
	/**
	 * Only the first child expression is written between the parentheses; any further children are
	 * not visited.
	 */
	@Override
	public boolean visit(Term expression) {
		// tokens 6 and 7: opening and closing parenthesis
		fQuery.addWithOutSpace(ParserUtil.getTokenName(6));
		((Expression) expression.getExpressions().get(0)).accept(new TermVisitor(fQueryDescriptorContext));
		// The nested visit may leave a trailing separator, which is trimmed before the closing
		// token.
		fQuery.trim();
		fQuery.add(ParserUtil.getTokenName(7));
		return false;
	}
}
