package com.ibm.team.repository.common.service;

import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The read contexts of the repository (the scopes items are readable in), and which of them the
 * current user is in.
 */
public interface IContextManagerService {

	/**
	 * @return whether read permissions are checked at all
	 */
	boolean isReadPermissionEnabled();

	/**
	 * @return the contributors who are members of the context
	 */
	IContributorHandle[] fetchMembersInContext(UUID contextId) throws TeamRepositoryException;

	/**
	 * @return the contexts the current user can read in, public ones included
	 */
	UUID[] getAllUserContexts() throws TeamRepositoryException;

	/**
	 * @return the contexts everyone can read in
	 */
	UUID[] getPublicContexts() throws TeamRepositoryException;

	/**
	 * @return the contexts whose items everyone can see
	 */
	UUID[] getPubliclyVisibleContexts() throws TeamRepositoryException;

	/**
	 * @return the contexts the current user is a member of
	 */
	UUID[] getUserContexts() throws TeamRepositoryException;

	boolean isPublic(UUID context) throws TeamRepositoryException;

	boolean isPubliclyVisible(UUID context) throws TeamRepositoryException;

	/**
	 * @return whether the current user can read in the context
	 */
	boolean isUserInContext(UUID context) throws TeamRepositoryException;

	/**
	 * @return whether the current user can read in the context of that URL
	 */
	boolean isUserInContextURL(String contextURL) throws TeamRepositoryException;

	/**
	 * @return the id of the context of that URL, or <code>null</code>
	 */
	UUID getContextIDFor(String contextURL) throws TeamRepositoryException;

	/**
	 * @return the URLs of the context
	 */
	List<String> getContextURLsForID(UUID contextId) throws TeamRepositoryException;
}
