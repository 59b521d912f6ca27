/*
 * Declares cross-project access to queryable attributes and their value sets, narrowed by
 * FilterOptions or an attribute name and run in a session context.
 */
package com.ibm.team.qp.crossproject.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;
import java.util.Map;

public interface ICrossProjectQueryableValueSetService {

	/**
	 * Takes one attribute per project area and returns untyped value lists nested by project, then
	 * attribute, the same shape convertValuesToProposals accepts.
	 */
	Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> getValues(Map<IProjectAreaHandle, IQueryableAttribute> attributes, FilterOptions options, ISessionContext context) throws TeamRepositoryException;

	Map<IProjectAreaHandle, List<IQueryableAttribute>> getAttributes(FilterOptions options, List<IProjectAreaHandle> projectAreaHandles, ISessionContext context) throws TeamRepositoryException;

	/**
	 * Unlike getAttributes, this selects attributes by name rather than by filter options; both
	 * return attribute lists per project area.
	 */
	Map<IProjectAreaHandle, List<IQueryableAttribute>> getAttributesByName(String attributeName, List<IProjectAreaHandle> projectAreaHandles, ISessionContext context) throws TeamRepositoryException;

}
