package com.ibm.team.qp.cql.workitem.services.internal.visitor.expression;

import com.ibm.team.qp.cql.workitem.services.internal.query.QueryDescriptorContext;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Term;

/**
 * The default {@link ExpressionVisitor} that dispatches to other {@link ExpressionVisitor}s.
 */
public class ExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {
	
	private final QueryDescriptorContext fContext;
	
	/**
	 * Dispatches to other {@link ExpressionVisitor}s.
	 * 
	 * @param context the {@link QueryDescriptorContext}
	 */
	public ExpressionVisitor(QueryDescriptorContext context) {
		fContext = context;
	}

	/**
	 * Each visit creates a fresh visitor on the same context, so all output goes into the one
	 * shared query builder.
	 */
	@Override
	public boolean visit(Term expression) {
		expression.accept(new TermVisitor(fContext));
		// Returns false so the delegate alone handles the subtree and its children are not visited
		// a second time.
		return false;
	}
	
	@Override
	public boolean visit(AttributeExpression expression) {
		expression.accept(new AttributeExpressionVisitor(fContext));
		return false;
	}
}
