/*
 * Writes work item expressions back out as CQL query text, one add call per expression. Attribute
 * expressions are rendered by the expression service for the context's project area. Full-text
 * expressions become proposal text built from the value as its attribute type prints it. A
 * multi-value term is collapsed into one attribute expression when the utility service accepts it,
 * and attributes are resolved through the context's evaluation context.
 */
package com.ibm.team.qp.cql.workitem.internal.query.builders;

import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.cql.workitem.services.internal.query.QueryDescriptorContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;

public class QPWorkItemExpressionCqlQueryBuilder extends WorkItemExpressionCqlQueryBuilder{

	private QueryDescriptorContext fQueryDescriptorContext;

	public QPWorkItemExpressionCqlQueryBuilder(QueryDescriptorContext context) {
		this.fQueryDescriptorContext = context;
	}
	
	@Override
	public void addAttributeExpression(AttributeExpression expression) throws TeamRepositoryException{
		IQueryableAttribute attribute = getAttribute(expression);
		IExpressionService exprService = fQueryDescriptorContext.expressionService;
		add(exprService.createCqlQuery(attribute, expression.getOperation(), expression.getValue(), fQueryDescriptorContext.projectArea, fQueryDescriptorContext.sessionContext));
	}
	
	@Override
	public void addFullTextExpression(AttributeExpression expression) throws TeamRepositoryException {
		IQueryableAttribute attribute = getAttribute(expression);
		AttributeType attributeType = AttributeTypes.getAttributeType(attribute.getAttributeType());
		// The value is turned into a string first and then formatted by the attribute type before
		// it becomes proposal text.
		String val = attributeType.toString(expression.getValue().toString());
		
		add(ParserUtil.createProposalText(val));
	}

	@Override
	public boolean addTermExpression(Term expression) throws TeamRepositoryException {
		// Returning false leaves the term to the caller; only multi-value terms that are not full
		// text are consumed here.
		if (!fQueryDescriptorContext.expressionUtilService.isMultiValueExpression(expression)) {
			return false;
		}
		
		// Only the first sub-expression is inspected and it is cast to AttributeExpression, so the
		// term is taken to hold attribute expressions.
		if (AttributeHelper.isFullTextAttribute(((AttributeExpression) expression.getExpressions().get(0))
														 .getAttributeIdentifier())) {
			return false;
		}
		
		AttributeExpression attributeExpression = fQueryDescriptorContext.expressionUtilService.resolveMultiValueExpression(expression, fQueryDescriptorContext.projectArea, fQueryDescriptorContext.sessionContext);
		addAttributeExpression(attributeExpression);
		return true;
	}
	
	public IQueryableAttribute getAttribute(AttributeExpression attributeExpression) throws TeamRepositoryException {
		return attributeExpression.getAttribute(fQueryDescriptorContext.evaluationContext, null);		
	}

}
