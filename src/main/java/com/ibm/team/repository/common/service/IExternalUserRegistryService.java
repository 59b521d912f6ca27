package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;

/**
 * The user registry outside the repository (such as LDAP) that users log in with: its users and
 * their groups, and, where the registry is writeable, changes to them.
 */
public interface IExternalUserRegistryService {

	/**
	 * @return the kind of the registry (such as "LDAP")
	 */
	String getExternalRegistryType();

	/**
	 * @return whether users and groups can be looked up in the registry
	 */
	boolean isExternalRegistryQueryable() throws TeamRepositoryException;

	/**
	 * @return whether users and groups can be changed through this service
	 */
	boolean isExternalRegistryWriteable() throws TeamRepositoryException;

	/**
	 * @return the user of that id (and whether there is one)
	 */
	FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException;

	/**
	 * @return the users whose name matches
	 */
	ExternalUsersDTO findUsersByName2(String name) throws TeamRepositoryException;

	/**
	 * @return the users any of whose names matches
	 */
	ExternalUsersDTO findUsersByAnyName2(String name) throws TeamRepositoryException;

	/**
	 * @return the most users a search gives back
	 */
	int getMaxLimitForUserSearchQuery() throws TeamRepositoryException;

	/**
	 * @return the names of the groups the user is in
	 */
	String[] fetchGroupsForUser(String userId) throws TeamRepositoryException;

	/**
	 * @return whether the user is in the group
	 */
	boolean isMember(String userId, String groupName) throws TeamRepositoryException;

	/**
	 * @return the names of the application's groups
	 */
	String[] listApplicationGroups() throws TeamRepositoryException;

	/**
	 * @return the application's groups
	 */
	IExternalGroup[] listApplicationGroups2() throws TeamRepositoryException;

	/**
	 * @return the names of the user attributes that can't be changed
	 */
	String[] listAllReadOnlyAttributes() throws TeamRepositoryException;

	/**
	 * @return whether the user id and password are right
	 */
	boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException;

	void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups)
			throws TeamRepositoryException;

	void updateExternalUser(String userId, String name, String emailAddress, String[] groups)
			throws TeamRepositoryException;

	void removeExternalUser(String userId) throws TeamRepositoryException;

	void changePassword(String userId, String oldPassword, String newPassword) throws TeamRepositoryException;

	void addToGroup(String userId, String groupName) throws TeamRepositoryException;

	void removeFromGroup(String userId, String groupName) throws TeamRepositoryException;

	/**
	 * @return whether the repository's users can be brought in line with the registry here
	 */
	boolean canSynchronizeUsers() throws TeamRepositoryException;

	/**
	 * Brings the repository's users in line with the registry.
	 */
	void synchronizeUsers() throws TeamRepositoryException;
}
