/*
 * Declares test-support operations that add, remove and query a user's membership in a context
 * identified by a UUID, map a context URI to a context, and trigger a context sync.
 */
package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IContextSyncTestHelperService {
	
	public void addUserToContext(String userId, UUID contextId) throws TeamRepositoryException;
	
	public void removeUserFromContext(String userId, UUID contextId) throws TeamRepositoryException;
	
	/**
	 * Membership comes back as a boolean, and failures surface as TeamRepositoryException.
	 */
	public boolean isUserInContext(String userId, UUID contextId) throws TeamRepositoryException;
	
	public void addContextURLMapping(String contextURI, UUID contextId) throws TeamRepositoryException;

	/**
	 * Synchronize the contexts.
	 * 
	 * @throws TeamRepositoryException
	 */	
	public void syncContexts() throws TeamRepositoryException;

}
