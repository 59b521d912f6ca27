package com.ibm.team.integration.lqe.lib.resourcegroups;

import java.util.Map;
import java.util.Set;

/**
 * The store of the permissions of the resource groups: which users and user groups may read the
 * resources of each group, and whether a group also takes the permissions of its parent.
 */
public interface IResourceGroupPermissionsStore {

	/**
	 * @param resourceGroupId the id of the resource group
	 * @param allowCached whether the store's cached copy may answer
	 * @return the permissions of the group
	 * @throws ResourceNotFoundException when the group has no permissions stored
	 */
	public IResourceGroupPermissions getPermissions(String resourceGroupId, boolean allowCached) throws ResourceNotFoundException,
			ResourceGroupException;

	/**
	 * Stores the permissions of a group.
	 * 
	 * @param expectedVersion the version of the stored permissions that are replaced
	 * @return the permissions as stored, with their new version
	 * @throws ResourceVersionConflictException when the stored permissions have another version
	 */
	public IResourceGroupPermissions setPermissions(String resourceGroupId, boolean inheritPermissions, Map<String, IUser> users,
			Set<String> groupIDs, long expectedVersion) throws ResourceVersionConflictException, ResourceGroupException;

	/**
	 * Removes the permissions of a group.
	 * 
	 * @param expectedVersion the version of the stored permissions, or null to remove whatever is stored
	 */
	public void deletePermissions(String resourceGroupId, Long expectedVersion) throws ResourceNotFoundException,
			ResourceVersionConflictException, ResourceGroupException;

	/**
	 * @return the permissions of all groups, by group id
	 */
	public Map<String, IResourceGroupPermissions> getAllPermissions(boolean allowCached) throws ResourceGroupException;

	/**
	 * Takes a user group out of the permissions of every group that names it.
	 */
	public void removeUserGroupFromPermissions(String userGroupId) throws ResourceVersionConflictException, ResourceGroupException;

	/**
	 * Takes out of the permissions of every group the users whose JSON form has the given value
	 * under the given key.
	 */
	public void removeUsersFromPermissions(String jsonKey, Object jsonValue) throws ResourceVersionConflictException,
			ResourceGroupException;

	/**
	 * @return the permissions, by group id, of the groups that name the user group
	 */
	public Map<String, IResourceGroupPermissions> findPermissionsByUserGroup(String userGroupId, boolean allowCached) throws ResourceNotFoundException,
			ResourceGroupException;
}
