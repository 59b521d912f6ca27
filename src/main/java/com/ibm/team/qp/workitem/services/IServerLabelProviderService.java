package com.ibm.team.qp.workitem.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

/**
 * A service that provides IServerLabelProvider instances
 *
 */
public interface IServerLabelProviderService {

	/**
	 * Gets an IServerLabelProvider to use to label values for the attribute identified by
	 * <code>attributeId</code>
	 *
	 * @param attributeId The ID of the attribute to label.
	 * @param projectArea The project area in context.
	 * @param sessionContext The session context in context.
	 *
	 * @return An IServerLabelProvider to use to label values for the attribute identified by <code>attributeId</code>
	 * @throws TeamRepositoryException
	 */
	public IServerLabelProvider getLabelProvider(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException;

}
