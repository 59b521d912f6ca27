package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Map;
import java.util.Set;

/**
 * Internal interface to deal with contexts. 
 * IItemManagers can use a context to determine whether an item is accessible 
 * for the current user.
 */
public interface IInternalReadOnlyContextManagerService
{
	/**
	 * Test to see if the provided UUID maps to a valid context 
	 * @param contextId - the UUID to test
	 * @return - {@code true} if the provided UUID is a valid context.  {@code false}
	 *           otherwise.
	 * @throws TeamRepositoryException
	 */
	boolean isValidContext(UUID contextId) throws TeamRepositoryException;
	
	/**
	 * Tests to see if the current user is a member of the set of contexts provided
	 * by @param contextIds. 
	 * 
	 * Note: that this does not consider the public context or publicly visible contexts.
	 * 
	 * @param contextIds the contexts to which the user must be a member of.
	 *  
	 * @return a Map of the UUIDs provided in @param contextIds to Booleans where the 
	 * value portion of the Map will be equal to {@code true} if the user is a member of 
	 * the particular context through a membership or a membership of a sub-context.  
	 * The Map will be {@code null} if @param contextIds is {@code null} or empty.
	 * @throws TeamRepositoryException
	 */
	public Map<UUID, Boolean> isUserInContexts(Set<UUID> contextIds) throws TeamRepositoryException;
	
}
