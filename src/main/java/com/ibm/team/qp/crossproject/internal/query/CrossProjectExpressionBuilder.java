/*
 * Builds work item Expression objects from parsed query elements, resolving each attribute
 * separately in every project area through the CqlEvaluationContext. Attributes given by name, by
 * identifier or in short form are resolved to a per-project map, which is handed to the expression
 * service. Full-text terms become an ID match for numbers or a summary match for text, using the
 * first resolved attribute. Failures from resolution or the service are rethrown as ANTLR
 * ParseCancellationException with the cause attached, so parsing stops. An attribute that resolves
 * to an empty map also stops parsing, with a localized message.
 */
package com.ibm.team.qp.crossproject.internal.query;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.query.builders.ExpressionBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.crossproject.internal.common.CqlEvaluationContext;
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
import java.util.Map;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class CrossProjectExpressionBuilder extends ExpressionBuilder {
	
	/**
	 * Provides the attribute resolvers, the expression service, the project areas and the inner
	 * evaluation context passed on to the service.
	 */
	private CqlEvaluationContext fContext;
	
	public CrossProjectExpressionBuilder(CqlEvaluationContext context) {
		this.fContext = context;
	}

	@Override
	public Expression createFullTextExpression(int identifier, boolean notContains) {
		// A numeric full-text term is read as a work item ID, so "not contains" becomes NOT_EQUALS
		// on the ID attribute.
		IQueryableAttribute attr = getAttribute(IWorkItem.ID_PROPERTY);
		AttributeOperation operation = notContains ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
		return new AttributeExpression(attr, operation, identifier);
	}

	@Override
	public Expression createFullTextExpression(String text, boolean notContains) {
		IQueryableAttribute attr = getAttribute(IWorkItem.SUMMARY_PROPERTY);
		AttributeOperation operation = notContains ? AttributeOperation.NOT_CONTAINS : AttributeOperation.CONTAINS;
		// convert the text to the value form of the summary attribute's type
		AttributeType attrType = AttributeTypes.getAttributeType(attr.getAttributeType());
		// The converted value is cast to String, which assumes the summary attribute's type yields
		// a string.
		text = (String) attrType.valueOf(text, null);
		return new AttributeExpression(attr, operation, text);
	}

	@Override
	public Expression createShortFormAttributeExpression(int attrId, String value, boolean notEquals)
			throws TeamRepositoryException {
		Map<IProjectAreaHandle, IQueryableAttribute> attributes = getAttributes(attrId);
		AttributeOperation operation = notEquals ? AttributeOperation.NOT_EQUALS : AttributeOperation.EQUALS;
		// The single short-form value is wrapped in a one-element list so that the list-based path
		// can be reused.
		return createAttributeExpression(attributes, operation, Arrays.asList(value));
	}

	@Override
	public Expression createAttributeExpression(String name, AttributeOperation operation, List<String> value) {
		Map<IProjectAreaHandle, IQueryableAttribute> attributes = getAttributesByName(name);
		return createAttributeExpression(attributes, operation, value);
	}

	@Override
	public Expression createAttributeExpression(String id, String labelForErrorMessage, AttributeOperation operation,
			List<String> value) {
		Map<IProjectAreaHandle, IQueryableAttribute> attributes = getAttributesByIdentifier(id, labelForErrorMessage);
		return createAttributeExpression(attributes, operation, value);
	}
	
	private Expression createAttributeExpression(Map<IProjectAreaHandle, IQueryableAttribute> attributes, AttributeOperation operation,
			List<String> value) {
		try {
			// The service receives the whole per-project map, so it can combine the attribute
			// variants from all project areas into one expression.
			return fContext.expressionService.createAttributeExpression(attributes, operation, value, fContext.fProjectAreas,
					fContext.fContext);
		} catch (TeamRepositoryException e) {
			// The checked exception is wrapped because the overridden methods that call this do
			// not declare TeamRepositoryException.
			throw new ParseCancellationException(e);
		}
	}
	
	private IQueryableAttribute getAttribute(String id) {
		try {
			// Takes the first entry of the resolved map; an empty map would throw
			// NoSuchElementException here, not the localized message.
			return fContext.resolveAttributesFromId(id).values().iterator().next();
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}

	/**
	 * The numeric short-form id is mapped to an attribute id by ParserUtil. An unmapped id returns
	 * null, and that null is passed on unchanged. Exceptions are not wrapped here because the
	 * caller declares TeamRepositoryException.
	 */
	private Map<IProjectAreaHandle, IQueryableAttribute> getAttributes(int shortFormAttrId) throws TeamRepositoryException {
		String attrId = ParserUtil.getAttributeId(shortFormAttrId);
		if (attrId != null) {
			return fContext.resolveAttributesFromId(attrId);
		}
		return null;
	}

	private Map<IProjectAreaHandle, IQueryableAttribute> getAttributesByName(String name) {
		try {
			Map<IProjectAreaHandle, IQueryableAttribute> attributes = fContext.resolveAttributeFromName(name);
			throwIfAttributesIsEmpty(name, attributes);
			return attributes;
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}

	private Map<IProjectAreaHandle, IQueryableAttribute> getAttributesByIdentifier(String id, String labelForErrorMessage) {
		try {
			Map<IProjectAreaHandle, IQueryableAttribute> attributes = fContext.resolveAttributesFromId(id);
			// The error message names the caller's label rather than the raw identifier.
			throwIfAttributesIsEmpty(labelForErrorMessage, attributes);
			return attributes;
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
	}

	/**
	 * Binds the given name into the localized INVALID_ATTRIBUTE message when no project area knows
	 * the attribute.
	 */
	private void throwIfAttributesIsEmpty(String name, Map<IProjectAreaHandle, IQueryableAttribute> attributes) {
		if (attributes.isEmpty()) {
			throw new ParseCancellationException(NLS.bind(Messages.getString("CrossProjectExpressionBuilder.INVALID_ATTRIBUTE"), name)); //$NON-NLS-1$
		}
	}

}
