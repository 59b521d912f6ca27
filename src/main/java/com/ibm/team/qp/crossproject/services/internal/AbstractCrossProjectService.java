/*
 * Generic base class for cross-project attribute services, where T is the type of an attribute's
 * values. Value lookup and proposal conversion read only the first entry of the project-area map
 * they are given. The value set is fetched once for that attribute and area, and groupValues then
 * files the same list under every area. CQL generation instead resolves the attribute separately
 * for each listed project area and collects the distinct query strings in order. Every
 * collaborating service is obtained through the inherited getService.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCrossProjectService<T> extends AbstractService implements ICrossProjectValueSetServiceByType<T>, ICrossProjectProposalsConversionServiceByType<T>, ICrossProjectExpressionServiceByType {
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>> getValues(Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute,
			FilterOptions filterOptions, ISessionContext sessionContext) throws TeamRepositoryException {
		// Only the first value and the first key of the map are used; an empty map throws
		// NoSuchElementException.
		IQueryableAttribute attribute = projectAreaToAttribute.values().iterator().next();
		IProjectAreaHandle projectArea = projectAreaToAttribute.keySet().iterator().next();
		// The provider matching this attribute is looked up with this service passed along; the
		// cast to the T-typed provider is unchecked.
		IQueryableValueSetProvider<T> valueSetProvider = (IQueryableValueSetProvider<T>) ((IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class))
				.getServiceFor(attribute, IQueryableValueSetProvider.class, this, sessionContext);
		List<T> allValues = valueSetProvider.fetchValueSet(attribute.getIdentifier(), filterOptions, projectArea, sessionContext);
		return groupValues(projectAreaToAttribute, allValues);
	}

	/**
	 * Maps each project area to a one-entry map from that area's attribute to allValues. For
	 * example, areas A and B with attributes a and b give {A:{a:list}, B:{b:list}}. The same list
	 * instance is shared by every entry, so changing it through one area changes it for all of
	 * them.
	 */
	protected Map<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>> groupValues(Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute,
			List<T> allValues) {
		Map<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>> valueMap = new HashMap<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>>();
		for (Map.Entry<IProjectAreaHandle, IQueryableAttribute> entry : projectAreaToAttribute.entrySet()) {
			HashMap<IQueryableAttribute, List<T>> valuesPerProjectAreaMap = new HashMap<IQueryableAttribute, List<T>>();
			valuesPerProjectAreaMap.put(entry.getValue(), allValues);
			valueMap.put(entry.getKey(), valuesPerProjectAreaMap);
		}
		return valueMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<IProposal> convertValuesToProposals(Map<IProjectAreaHandle, Map<IQueryableAttribute, List<T>>> projectAreaToValues,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Reads the value list and attribute of the first area's first entry only; this fits
		// groupValues, which gives every area the same list. An empty map throws
		// NoSuchElementException.
		List<T> allValues = projectAreaToValues.values().iterator().next().values().iterator().next();
		IQueryableAttribute attribute = projectAreaToValues.values().iterator().next().keySet().iterator().next();
		IProposalConverter<T> valueConverterService = (IProposalConverter<T>) ((IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class))
				.getServiceFor(attribute, IProposalConverter.class, this, sessionContext);
		return valueConverterService.convert(null, allValues, null, sessionContext);
	}

	@Override
	public Collection<String> getCqlQueries(AttributeExpression attrExpression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)
			throws TeamRepositoryException {
		IExpressionService expressionService = (IExpressionService) getService(IExpressionService.class);
		IQueryableAttributesService attributesService = (IQueryableAttributesService) getService(IQueryableAttributesService.class);
		// A LinkedHashSet drops identical CQL strings produced for different areas and keeps
		// first-seen order; for example, three areas yielding "x", "y", "x" return ["x", "y"].
		Set<String> cqlQueries = new LinkedHashSet<String>();
		for (IProjectAreaHandle area : projectAreas) {
			//get the right attribute instance to use for the specific project area
			IQueryableAttribute attribute = attributesService.getAttribute(attrExpression.getAttributeIdentifier(), area, sessionContext);
			//create the CQL-String 
			String cql = expressionService.createCqlQuery(attribute, attrExpression.getOperation(), attrExpression.getValue(), area, sessionContext);
			cqlQueries.add(cql);
		}
		return cqlQueries;
	}

	@Override
	public Expression createAttributeExpression(Map<IProjectAreaHandle, IQueryableAttribute> projectAreaToAttribute,
			AttributeOperation operation, List<String> value, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)
			throws TeamRepositoryException {
		// Only the first entry's attribute and project area are used to build the expression.
		IQueryableAttribute attribute = projectAreaToAttribute.values().iterator().next();
		IProjectAreaHandle projectArea = projectAreaToAttribute.keySet().iterator().next();
		return ((IExpressionService) getService(IExpressionService.class)).createAttributeExpression(attribute, operation, value, projectArea,
				sessionContext);
	}

}
