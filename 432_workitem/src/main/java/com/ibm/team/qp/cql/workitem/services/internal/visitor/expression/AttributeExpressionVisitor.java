/*
 * Translates one AttributeExpression into CQL text and appends it to the query builder taken from
 * the QueryDescriptorContext. Full-text attributes are written directly as an optional negation
 * keyword followed by the value as proposal text, after the operation is checked as valid for that
 * attribute. Every other attribute is handed to the context's expression service, which produces
 * the whole clause. A checked TeamRepositoryException is rethrown unchecked as ANTLR's
 * ParseCancellationException.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.expression;

import com.ibm.team.qp.cql.workitem.services.internal.query.CqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.query.QueryDescriptorContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.FullTextClauseVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * {@link ExpressionVisitor} for {@link AttributeExpression}s.
 */
public class AttributeExpressionVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {
	
	private final QueryDescriptorContext fQueryDescriptorContext;
	private final CqlQueryBuilder fQuery;
	
	/**
	 * Visitor for {@link AttributeExpression}s.
	 * 
	 * @param context the {@link QueryDescriptorContext}
	 */
	public AttributeExpressionVisitor(QueryDescriptorContext context) {
		fQueryDescriptorContext= context;
		// The builder is fetched once, so every append below goes to the same builder the context
		// holds.
		fQuery= context.getQueryBuilder(); 
	}

	@Override
	public boolean visit(AttributeExpression expression) {
		try {
			if (FullTextClauseVisitor.isFullTextAttribute(expression.getAttributeIdentifier())) {
				visitFullTextExpression(expression);
				
			} else {
				visitAttributeExpression(expression);
			}
		} catch (TeamRepositoryException e) {
			// The exception is wrapped so it can leave the visit as an unchecked
			// ParseCancellationException.
			throw new ParseCancellationException(e);
		}
		return false;
	}

	private void visitFullTextExpression(AttributeExpression expression) throws TeamRepositoryException {
		// The negation keyword is appended before the operation is validated, so if validation
		// throws, the builder already ends with that keyword.
		if(expression.getOperation().isNegation()) {
			// token 5: negation keyword
			fQuery.add(ParserUtil.getTokenName(5));
		} 
		if(!FullTextClauseVisitor.isValidOperation(expression.getAttributeIdentifier(), expression.getOperation())) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("AttributeExpressionVisitor.INVALID_OPERATION"), //$NON-NLS-1$
					expression.getOperation().getIdentifier()));
		}
		// The value goes out through its toString form, wrapped by createProposalText.
		fQuery.add(ParserUtil.createProposalText(expression.getValue().toString()));
	}
	
	private void visitAttributeExpression(AttributeExpression expression)
			throws TeamRepositoryException {
		// The context resolves the expression to a queryable attribute, and the service also
		// receives the context's project area and session context.
		String attributeExpressionQuery = fQueryDescriptorContext.expressionService.createCqlQuery(fQueryDescriptorContext.getAttribute(expression), 
				expression.getOperation(), expression.getValue(), fQueryDescriptorContext.projectArea, fQueryDescriptorContext.sessionContext);
		fQuery.add(attributeExpressionQuery);
	}
}
