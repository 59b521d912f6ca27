package com.ibm.team.qp.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.Map;

/**
 * Service that encapsulates the fetching of attributes, using caching.
 */
public interface IQueryableAttributesService {

	/**
	 * Returns a Map of all attributes for the given project area.
	 * Callers should not modify the map.
	 *
	 * @param projectArea the project area
	 * @param sessionContext the session context
	 * @return a Map of IQueryableAttributes mapped to their IDs
	 */
	public Map<String, IQueryableAttribute> getAttributes(IProjectAreaHandle projectArea, ISessionContext sessionContext)
						throws TeamRepositoryException;


	/**
	 * Returns the attribute with the given identifier for the given project area.
	 *
	 * @param identifier identifier of the attribute to return
	 * @param projectArea the project area
	 * @param sessionContext the session context
	 * @return the IQueryableAttribute, or null if none is found
	 */
	public IQueryableAttribute getAttribute(String identifier, IProjectAreaHandle projectArea, ISessionContext sessionContext)
						throws TeamRepositoryException;

}
