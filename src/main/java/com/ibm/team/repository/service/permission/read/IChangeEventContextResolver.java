package com.ibm.team.repository.service.permission.read;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Works out the read-access context of a change event, for the change events
 * of a namespace. Resolvers are contributed through an extension, one for each
 * namespace URI they serve.
 */
public interface IChangeEventContextResolver {

	/**
	 * @param changeEvent the change event
	 * @return the id of the context that controls read access to the change
	 *         event, or null when it can't be worked out
	 */
	public UUID getChangeEventContextId(IChangeEvent changeEvent) throws TeamRepositoryException;
}
