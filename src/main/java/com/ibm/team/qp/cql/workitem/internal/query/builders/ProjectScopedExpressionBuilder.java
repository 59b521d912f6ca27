/*
 * Turns parts of a parsed query into work item Expressions, resolving each attribute through the
 * evaluation context for its project area. An integer free-text term becomes an equals test on the
 * work item id, and a word becomes a contains test on the summary. Short forms and named
 * attributes go to the expression service with their value labels. Lookup failures surface as
 * ParseCancellationException, so parsing stops instead of building a partial expression.
 */
package com.ibm.team.qp.cql.workitem.internal.query.builders;

import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.query.CqlEvaluationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * {@link ProjectScopedExpressionBuilder} contains methods to create {@link Expression expressions}, which
 * are used when a query is run. <br>
 * The {@link ProjectScopedExpressionBuilder} will get the attributes scoped to a project area for the
 * expressions. 
 *
 */
public class ProjectScopedExpressionBuilder extends ExpressionBuilder {

	/**
	 * Supplies attribute lookup, the expression service, project area and context; every create
	 * method dereferences it.
	 */
	private CqlEvaluationContext fContext;

	public ProjectScopedExpressionBuilder(CqlEvaluationContext context) {
		this.fContext = context;
	}

	@Override
	public Expression createFullTextExpression(int id, boolean negate) {
		// The null name means a missing id attribute is reported with no name in the message.
		IQueryableAttribute attribute = getAttributeById(IWorkItem.ID_PROPERTY, null);
		// Negation flips the operator rather than wrapping the expression, e.g. negate true with
		// id 12 gives id NOT_EQUALS 12.
		AttributeOperation operation = negate ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
		return new AttributeExpression(attribute, operation, id);
	} 

	@Override
	public Expression createFullTextExpression(String word, boolean negate) {
		IQueryableAttribute attribute = getAttributeById(IWorkItem.SUMMARY_PROPERTY, null);
		AttributeOperation operation = negate ? AttributeOperation.NOT_CONTAINS : AttributeOperation.CONTAINS;
		AttributeType attributeType = AttributeTypes.getAttributeType(attribute.getAttributeType());
		// The word is converted by the summary attribute's own type, so the value has the form
		// that type expects.
		word = (String) attributeType.valueOf(word, null);
		return new AttributeExpression(attribute, operation, word);
	}

	@Override
	public Expression createShortFormAttributeExpression( int shortIdentifierType, String valueLabel, boolean negate) throws TeamRepositoryException{
		// When the short form type maps to no attribute id, attribute is null here and is passed
		// on as is.
		IQueryableAttribute attribute = getAttribute(shortIdentifierType);

		AttributeOperation operation = negate ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
		// The single label is wrapped in a one-element list to match the service's list of values.
		return this.fContext.expressionService.createAttributeExpression(attribute, operation, Arrays.asList(valueLabel), this.fContext.projectArea, this.fContext.context);
	}

	@Override
	public Expression createAttributeExpression(String name, AttributeOperation operation, List<String> list) {
			try {
				IQueryableAttribute attribute = getAttributeByName(name);
				return this.fContext.expressionService.createAttributeExpression(attribute, operation , list, this.fContext.projectArea, this.fContext.context);
			} catch (TeamRepositoryException e) {
				// Checked repository errors are rethrown unchecked because this override declares
				// no checked exceptions.
				throw new ParseCancellationException(e);
			}
	}
	
	@Override
	public Expression createAttributeExpression(String id, String name, AttributeOperation operation, List<String> list) {
		try {
			IQueryableAttribute attribute = getAttributeById(id,name);
			return this.fContext.expressionService.createAttributeExpression(attribute, operation , list, this.fContext.projectArea, this.fContext.context);
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}
	
	private IQueryableAttribute getAttributeByName(String attributeName) {
		try {
			IQueryableAttribute attribute = this.fContext.resolveAttributeFromName(attributeName);
			throwIfAttributeIsNull(attributeName, attribute);
			return attribute;
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}
	
	private IQueryableAttribute getAttributeById(String id, String attributeName) {
		try {
			// Lookup is by id alone; attributeName is used only in the error message when nothing
			// is found.
			IQueryableAttribute attribute = this.fContext.resolveAttributeFromId(id);
			throwIfAttributeIsNull(attributeName, attribute);
			return attribute;
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}
	
	private IQueryableAttribute getAttribute(int shortIdentifierType) throws TeamRepositoryException{
		String attributeId = ParserUtil.getAttributeId(shortIdentifierType);
		if (attributeId != null){
			return this.fContext.resolveAttributeFromId(attributeId);
		}
		return null;
	}

	private void throwIfAttributeIsNull(String attributeName,
			IQueryableAttribute attribute) {
		if (attribute == null) {
			// The message template comes from the resource bundle and receives the name, which is
			// null for the lookups made by the full-text methods.
			throw new ParseCancellationException(NLS.bind(Messages.getString("ProjectScopedExpressionBuilder.INVALID_ATTRIBUTE"), attributeName));  //$NON-NLS-1$
		}
	}

}
