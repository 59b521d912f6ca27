/*
 * Users and groups are named by plain strings throughout; two capability checks report what the
 * registry allows, and every call takes a progress monitor and throws TeamRepositoryException on
 * failure.
 */
package com.ibm.team.repository.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The users and groups of the user registry the repository works with, read through the
 * repository, and changed where the registry can be written.
 */
public interface IExternalUserRegistryManager {

	/**
	 * Ask this before addExternalUser, updateExternalUser, changePassword, addToGroup or
	 * removeFromGroup, which change the registry.
	 */
	public boolean isExternalRegistryWriteable(IProgressMonitor monitor) throws TeamRepositoryException;

	public boolean isExternalRegistryQueryable(IProgressMonitor monitor) throws TeamRepositoryException;

	public IExternalUser fetchUser(String userId, IProgressMonitor monitor) throws TeamRepositoryException;

	public IExternalUser[] findUsersByName(String name, IProgressMonitor monitor) throws TeamRepositoryException;

	public IExternalUser[] findUsersByAnyName(String name, IProgressMonitor monitor) throws TeamRepositoryException;

	public int getMaxLimitForUserSearchQuery(IProgressMonitor monitor) throws TeamRepositoryException;

	public String[] listAllReadOnlyAttributes(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Sets the password and the initial group names in one call; updateExternalUser takes no
	 * password, so later password changes go through changePassword.
	 */
	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups, IProgressMonitor monitor) throws TeamRepositoryException;

	public void updateExternalUser(String userId, String name, String emailAddress, String[] groups, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Needs the old password along with the new one.
	 */
	public void changePassword(String userId, String oldPassword, String newPassword, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Gives groups as IExternalGroup objects, unlike fetchGroupsForUser, which gives plain group
	 * names.
	 */
	public IExternalGroup[] listApplicationGroups(IProgressMonitor monitor) throws TeamRepositoryException;

	public String[] fetchGroupsForUser(String userId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Takes the group as a name string, the same form that addToGroup and removeFromGroup take.
	 */
	public boolean isMember(String userId, String group, IProgressMonitor monitor) throws TeamRepositoryException;

	public void addToGroup(String userId, String group, IProgressMonitor monitor) throws TeamRepositoryException;

	public void removeFromGroup(String userId, String group, IProgressMonitor monitor) throws TeamRepositoryException;
}
