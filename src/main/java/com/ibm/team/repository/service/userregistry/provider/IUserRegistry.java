package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Set;

/**
 * The interface that an adapter to a User Registry (LDAP/File/Custom) can
 * implement.
 * <code>IUserRegistry</code> implementors are notified of users ids that do not
 * correspond to any of the registered users.
 */
public interface IUserRegistry {

	/**
	 * This method will list all the read-only attributes for
	 * IExternalUser/LDAP associations. The list of attributes could potentially
	 * be large.
	 * 
	 * @return array containing the list of read-only attributes. This could be
	 *         null or <code>String[]</code> of size 0.
	 * @throws TeamRepositoryException
	 */
	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException;

	/**
	 * Fetch an {@link IExternalUser} given the user id.
	 * 
	 * @param id
	 *            the String user id
	 * @throws UnknownUserRegistryException
	 *             if this <code>IUserRegistry</code> can not find the user.
	 * @return the user corresponding to the given id
	 * @throws TeamRepositoryException
	 */
	public IExternalUser fetchUser(String id) throws TeamRepositoryException;

	/**
	 * This method will return all the resolved <b>full</b> external group names
	 * to which a user belongs. Both Team Groups and Open external groups will
	 * be fetched. If a group is not found, the passed userId is
	 * <code>null</code> or the passed userId is not found, then none should be
	 * returned, no error should be trown. In case of Group nesting, we should
	 * find all nested groups to which the current userId belongs
	 * 
	 * @param userId
	 * @return list of resolved group names containing the 'id' that is passed.
	 * @throws UnknownUserRegistryException
	 *             otherwise
	 * @throws TeamRepositoryException
	 */
	public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException;

	/**
	 * Fetch whether or not the passed user id belongs to the group. This method
	 * will continue to remain for backward compatibility even in the presence
	 * of the new method: {@link #fetchGroupsForUser(String)}
	 * 
	 * @param userId
	 * @param groupName
	 * @return true if the user is a member of the group
	 * @throws TeamRepositoryException
	 */
	public boolean isMember(String userId, String groupName) throws TeamRepositoryException;

	/**
	 * Return the users whose name contains the given name.
	 * 
	 * @param userName
	 * @return The array of users matching the name criteria. Doesn't return
	 *         null. The length of array will be 0 if there are no matching
	 *         users.
	 * @throws TeamRepositoryException
	 * @throws UnsupportedOperationException
	 *             if this registry does not support searching by name (e.g. one
	 *             that drops down to java simple auth)
	 */
	public IExternalUser[] findUsersByAnyName(String userName) throws TeamRepositoryException;

	/**
	 * Return users user whose name starts with the passed name.
	 * 
	 * @param name
	 * @return the array of users matching the name criteria. Doesn't return
	 *         null. Length will be 0 if there are no matching users.
	 * @throws TeamRepositoryException
	 * @throws UnsupportedOperationException
	 *             if this registry does not support searching by name (e.g. one
	 *             that drops down to java simple auth)
	 */
	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException;
	
	
	/**
	 * Returns the maximum limit of search operations supported by the registry
	 * 
	 * @return the maximum limit, or -1 if the registry supports an unlimited search
	 */
	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException;

	/**
	 * Returns true, if the registry is queryable. Clients user should not
	 * attempt findUsersByAnyName(String) or findUserByName(String). If this
	 * method returns false.
	 * 
	 * @return true if the registry is queryable
	 */
	public boolean isQueryable();
	/**
	 * This method will return a flag to indicate if we can add users to the user registry. This is determined by checking
	 * if the registry is queryable, if it is writable and the registry modification policy.
	 * @return true if we can add users to the registry.
	 */
	public boolean isWriteable();
	
	
	/**
	 * Adds an external user with the given password. If the user still has not changed this password after a day then it will expire.
	 * Also, the server will watch the created user and if this password is not changed after 30 days then the new user will expire.
	 * 
	 * 
	 * @param userId
	 * @param password
	 * @param name
	 * 
	 * @throws TeamRepositoryException
	 */
	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] rtcGroups) throws TeamRepositoryException;
	
	/**
	 * Adds an external user with the given details to the user registry.
	 * 
	 * @param userId
	 * @param password
	 * @param name
	 * @param emailAddress
	 * @param rtcGroups
	 * @param temporaryPassword whether the specified password is temporary or not
	 * 
	 * @throws TeamRepositoryException
	 */
	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] rtcGroups, boolean temporaryPassword) throws TeamRepositoryException;
	
	/**
	 * Updates an external user with the given details. The update does not alter membership or change passwords. Each non supplied attribute will be deleted.
	 * It is expected that the non supplied attributes either pre exist with no existing value or no attribute always exists.
	 * <p>
	 * If the userId does not exist, then an UnknownUserRegistryExcetpion should be thrown. The user registry provider will attempt to add the
	 * external user. Once a user is properly added, they can no longer be removed (they do not go away completely until the server can reconcile it, or if they are deleted manually by an administrator).
	 * However, if once added to the provider - it is removed from the registry, then the provider will throw the exception that it is unable
	 * to recreate the external user.
	 * 
	 * @param userId
	 * @param emailAddress
	 * @param name
	 * @param rtcGroups
	 * @throws TeamRepositoryException
	 */
	public void updateExternalUser(String userId, String emailAddress, String name,
			String[] rtcGroups) throws TeamRepositoryException;
	
	
	/**
	 * Takes the same details as updateExternalUser but no group list.
	 */
	public void updateExternalUser2(String userId, String emailAddress, String name) throws TeamRepositoryException;
	
	/**
	 * changes the password to an external user. The new password will expire.
	 * If the user still has not changed this password after a day then it will expire.
	 * Also, the server will watch the created user and if this password is not changed after 30 days then the new user will expire.
	 * 
	 * @param userId
	 * @param currentPassword
	 * @param newPassword
	 * @throws TeamRepositoryException
	 */
	public void changePassword(String userId, String currentPassword, String newPassword) throws TeamRepositoryException;
	
	/**
	 * Changes the password to an external user.
	 * 
	 * @param userId
	 * @param currentPassword
	 * @param newPassword
	 * @param temporaryPassword 
	 * @throws TeamRepositoryException
	 */
	public void changePassword(String userId, String currentPassword, String newPassword, boolean temporaryPassword) throws TeamRepositoryException;
	
	/**
	 * authenticate the user, given the password. This is used in the context
	 * where the client has access to passwords.
	 * 
	 * @param userId
	 * @param password
	 * @return true if the password is valid, false otherwise
	 * @throws UnknownUserRegistryException
	 * @throws TeamRepositoryException
	 */
	boolean validateUserCredentials(String userId, String password)
    throws TeamRepositoryException;
  
	String resetPassword(String userId) throws TeamRepositoryException;

	public void addToGroup(String userId, String rtcGroupName) throws TeamRepositoryException;
	
	public void removeFromGroup(String userId, String rtcGroupName) throws TeamRepositoryException;
	
	public void removeExternalUser(String userId) throws TeamRepositoryException;
	
	String getPassword(String userId) throws TeamRepositoryException;
	
	/**
	 * startIndex and maximumSize let callers fetch the users of a role in slices.
	 */
	public IExternalUser[] fetchUsersInRole(String role, int startIndex, int maximumSize) throws TeamRepositoryException;

	/**
	 * returns the mapping from full group name to role id. The full group name is <GroupId>@<ProviderId>
	 * 
	 * @throws TeamRepositoryException
	 */
	public Map<String, Set<String>> getFullGroupNameToRoleMapping() throws TeamRepositoryException; 
}
