/*
 * Holds the project areas, session and services needed to turn attribute names, ids and value
 * labels into per-project-area attributes and values. Each resolve method works from the list and
 * session given at construction. Maps it returns are keyed by project area and keep that list's
 * order.
 */
package com.ibm.team.qp.crossproject.internal.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectExpressionService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableAttributesService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CqlEvaluationContext {
	public final List<IProjectAreaHandle> fProjectAreas;
	public final ISessionContext fContext;
	private final ICrossProjectQueryableAttributesService fAttributesService;
	private final IResolverService fValueResolverService;
	public final ICrossProjectExpressionService expressionService;
	
	public CqlEvaluationContext(List<IProjectAreaHandle> projectAreas, ISessionContext context, ICrossProjectQueryableAttributesService attributesService, 
			ICrossProjectExpressionService expressionService, IResolverService valueResolverService) {
		fProjectAreas = projectAreas;
		fContext = context;
		fAttributesService = attributesService;
		this.expressionService = expressionService;
		fValueResolverService = valueResolverService;
	}
	
	/**
	 * Asks the resolver for each project area in turn. An area is kept only when the label
	 * resolves and the attribute is supported, and the others are left out. The map may be empty
	 * but is never null.
	 */
	public Map<IProjectAreaHandle, IQueryableAttribute> resolveAttributeFromName(String attributeName) throws TeamRepositoryException {
		Map<IProjectAreaHandle, IQueryableAttribute> result = new LinkedHashMap<IProjectAreaHandle, IQueryableAttribute>();
		for (IProjectAreaHandle projectArea : fProjectAreas) {
			IQueryableAttribute attribute = fValueResolverService.resolveAttributeByLabel(attributeName, projectArea, fContext);
			if (attribute != null && AttributeHelper.isAttributeSupported(attribute)) {
				result.put(projectArea, attribute);
			}
		}
		return result;
		
	}
	
	/**
	 * Fetches every attribute of all areas in one call, then lets the helper keep those matching
	 * the id.
	 */
	public Map<IProjectAreaHandle, IQueryableAttribute> resolveAttributesFromId(String attributeId) throws TeamRepositoryException {
		Map<IProjectAreaHandle, Map<String, IQueryableAttribute>> allAttributes =  fAttributesService.getAttributes(fProjectAreas, fContext);
		return AttributeHelper.filterByAttributeId(allAttributes, attributeId);
	}
	
	/**
	 * Works on one project area, unlike the other resolve methods here.
	 */
	public List<Object> resolveAttributeValues(String attributeId, List<String> values, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		return fValueResolverService.resolveLabelsToValues(attributeId, values, projectArea, fContext);
	}
}
