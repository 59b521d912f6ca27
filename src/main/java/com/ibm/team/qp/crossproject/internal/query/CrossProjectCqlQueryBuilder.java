/*
 * Turns work item expressions into CQL text for a query that spans several project areas. It
 * relies on the services and per-project data held in a shared QueryDescriptorContext. The
 * inherited builder calls the add methods, and each one appends a fragment through add. Attribute
 * and term expressions are rendered by the cross-project expression service. Full-text values are
 * formatted locally as proposal text. A multi-valued term over a full-text attribute is declined
 * by returning false, which leaves it to the caller.
 */
package com.ibm.team.qp.crossproject.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.query.builders.WorkItemExpressionCqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrossProjectCqlQueryBuilder extends WorkItemExpressionCqlQueryBuilder {
	
	/**
	 * Shared by every add call; supplies the project areas, both services, the session context and
	 * one evaluation context per project area.
	 */
	private final QueryDescriptorContext fQueryDescriptorContext;

	public CrossProjectCqlQueryBuilder(QueryDescriptorContext context) {
		fQueryDescriptorContext = context;
	}
	
	@Override
	public void addAttributeExpression(AttributeExpression attrExpression) throws TeamRepositoryException {
		add(fQueryDescriptorContext.expressionService.createCqlQuery(attrExpression, fQueryDescriptorContext.projectAreas,
				fQueryDescriptorContext.sessionContext));
	}

	@Override
	public void addFullTextExpression(AttributeExpression attrExpression) throws TeamRepositoryException {
		// Uses only the first resolved attribute, which belongs to the first project area in
		// evaluationContexts iteration order; an empty evaluationContexts map makes next() throw
		// NoSuchElementException.
		IQueryableAttribute attribute = getAttributes(attrExpression).values().iterator().next();
		AttributeType attributeType = AttributeTypes.getAttributeType(attribute.getAttributeType());
		// The raw value's string form is passed through the attribute type's formatting before it
		// becomes proposal text.
		String value = attributeType.toString(attrExpression.getValue().toString());
		add(ParserUtil.createProposalText(value));
	}

	private Map<IProjectAreaHandle, IQueryableAttribute> getAttributes(AttributeExpression attributeExpression) throws TeamRepositoryException {
		// A LinkedHashMap keeps the iteration order of evaluationContexts, so the "first"
		// attribute taken in addFullTextExpression is predictable.
		Map<IProjectAreaHandle, IQueryableAttribute> result = new LinkedHashMap<IProjectAreaHandle, IQueryableAttribute>();
		for (Map.Entry<IProjectAreaHandle, IEvaluationContext> entry : fQueryDescriptorContext.evaluationContexts.entrySet()) {
			// Each project area resolves the attribute in its own evaluation context, giving one
			// entry per project.
			result.put(entry.getKey(), attributeExpression.getAttribute(entry.getValue(), null));
		}
		return result;
	}

	@Override
	public boolean addTermExpression(Term termExpression) throws TeamRepositoryException {
		// The cast assumes the first sub-expression of a multi-value term is an
		// AttributeExpression; returning false here adds nothing.
		if (fQueryDescriptorContext.expressionUtilService.isMultiValueExpression(termExpression)
				&& AttributeHelper.isFullTextAttribute(((AttributeExpression) termExpression.getExpressions().get(0)).getAttributeIdentifier())) {
			return false;
		}
		String query = fQueryDescriptorContext.expressionService.createCqlQuery(termExpression, fQueryDescriptorContext.projectAreas,
				fQueryDescriptorContext.sessionContext);
		// A null query from the service is also reported as false and adds nothing.
		if (query != null) {
			add(query);
			return true;
		}
		return false;
	}
}
