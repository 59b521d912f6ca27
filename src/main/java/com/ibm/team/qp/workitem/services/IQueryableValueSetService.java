package com.ibm.team.qp.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

/**
 * Serves the values and queryable attributes of a project area for querying. The FilterOptions
 * arguments carry the archived flag and a contains filter that narrow the results.
 */
public interface IQueryableValueSetService {

	/**
	 * Gets the list of values for the attribute
	 *
	 * @param attributeId
	 * @return A list of values for the attribute
	 */
	public List<Object> getValues(String attributeId, FilterOptions options,
			IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

	/**
	 * Returns the list of known attributes.
	 *
	 * @param options Options used to filter results.
	 * @return The list of known attributes.
	 */
	public List<IQueryableAttribute> getAttributes(FilterOptions options, IProjectAreaHandle projectArea, ISessionContext sessionContext)
						throws TeamRepositoryException;


	/**
	 * Returns the list of known attributes.
	 *
	 * @param name A part of an attribute name to use to filter results.
	 * @return The list of known attributes.
	 */
	public List<IQueryableAttribute> getAttributesByName(String name, IProjectAreaHandle projectArea, ISessionContext sessionContext)
						throws TeamRepositoryException;

}
