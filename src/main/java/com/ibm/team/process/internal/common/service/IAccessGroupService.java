package com.ibm.team.process.internal.common.service;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The process component's remote service of access groups, as the access group client calls it.
 */
public interface IAccessGroupService {

	/**
	 * The access groups whose names match the filter.
	 *
	 * @param scope the scope to look in, or null for all of the repository's groups
	 * @param filter the filter on the groups' names
	 * @param maxResults the most groups to answer
	 * @return the groups found
	 * @throws TeamRepositoryException if the groups can't be read
	 */
	public IAccessGroup[] getAvailableAccessGroups(String scope, String filter, int maxResults) throws TeamRepositoryException;

	/**
	 * @return the access group whose group context has that id, or null where there is none
	 * @throws TeamRepositoryException if the group can't be read
	 */
	public IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId) throws TeamRepositoryException;

	/**
	 * Saves an access group.
	 *
	 * @return the saved group for the client and the report of the save
	 * @throws TeamRepositoryException if the save fails or the process does not allow it
	 */
	public IItemsResponse saveAccessGroup(IAccessGroup accessGroup) throws TeamRepositoryException;
}
