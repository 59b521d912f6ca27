/*
 * A user registry that supports almost no operations: nearly every lookup, membership check,
 * credential check and update throws UnknownUserRegistryException carrying a localized "feature
 * not supported" message, mostly through the shared notSupported helper. The capability checks
 * report it as neither queryable nor writeable. Which attributes are read-only depends on the
 * provider passed to the constructor. getPassword is the one data method that returns null instead
 * of throwing.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

public class UnsupportedUserRegistry extends AbstractUserRegistry
{
    /**
     * Message key resolved through Messages for every not-supported exception, both in
     * notSupported and in the two methods that throw directly.
     */
    private static final String NLS_FEATURE_NOT_SUPPORTED = "UnsupportedUserRegistry.FeatureNotSupported";

	/**
	 * Shared array holding only the user id property, reported read-only when the provider forbids
	 * changing user ids.
	 */
	private static final String[] READ_ONLY_ATTRIBUTES= new String[] { IContributor.USERID_PROPERTY };

	/**
	 * Read only by listAllReadOnlyAttributes, to decide whether user ids are editable.
	 */
	private final UnsupportedUserRegistryProvider service;

	public UnsupportedUserRegistry(UnsupportedUserRegistryProvider service)
	{
		this.service = service;
	}


	public boolean isQueryable()
	{
		return false;
	}

	public boolean isWriteable()
	{
		return false;
	}

	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
	{
	    // If the provider allows id changes, a fresh empty array is returned so no attribute
	    // counts as read-only.
	    if (service.isCanChangeUserIds()) {
	        return new String[0];
	    }
		return READ_ONLY_ATTRIBUTES;
	}

	public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException
	{
		// The return after notSupported is never reached, because notSupported always throws; it
		// only satisfies the compiler.
		notSupported(); return null;
	}

	public IExternalUser fetchUser(String loginName) throws TeamRepositoryException
	{
		notSupported(); return null;
	}

	public String[] findUsersNotInRegistry() throws TeamRepositoryException
	{
		notSupported(); return null;
	}

	public boolean isMember(String userId, String groupName) throws TeamRepositoryException
	{
		notSupported(); return false;
	}

	public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException
	{
		notSupported(); return null;
	}

	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException
	{
		notSupported(); return null;
	}

	public void addToGroup(String userId, String groupName) throws UnknownUserRegistryException
	{
		notSupported();
	}

	public String resetPassword(String userId) throws TeamRepositoryException
	{
	    // Throws the same exception as notSupported, but builds it inline.
	    String message = Messages.getClientString(NLS_FEATURE_NOT_SUPPORTED);
	    throw new UnknownUserRegistryException(message);
	}

	public void removeExternalUser(String userId) throws TeamRepositoryException
	{
		notSupported();
	}

	public void removeFromGroup(String userId, String groupName) throws UnknownUserRegistryException
	{
		notSupported();
	}

	public void updateExternalUser(String userId, String name, String emailAddress, String[] roles) throws TeamRepositoryException
	{
		notSupported();
	}

	public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException
	{
		notSupported();
	}

	public boolean validateUserCredentials(String userId, String password) throws UnknownUserRegistryException
	{
		notSupported(); return false;
	}

    /**
     * Declared to throw only UnknownUserRegistryException, so methods that declare nothing
     * broader, such as addToGroup and validateUserCredentials, can call it.
     */
    private void notSupported() throws UnknownUserRegistryException {
		String message = Messages.getClientString(NLS_FEATURE_NOT_SUPPORTED);
		throw new UnknownUserRegistryException(message);
	}

	public String getPassword(String userId) throws TeamRepositoryException
	{
		// Returns null rather than throwing, so callers get no password instead of an error.
		return null;
	}

	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] roles, boolean passwordIsDigested) throws TeamRepositoryException
	{
		notSupported();
	}

	public void changePassword(String userId, String password, String newPassword, boolean passwordIsDigested) throws TeamRepositoryException
	{
		notSupported();
	}

	public IExternalUser[] fetchUsersInRole(String roleName, int startIndex, int maxCount) throws TeamRepositoryException
	{
	    // Throws at once, so the role, start index and count arguments never affect the result.
	    String message = Messages.getClientString(NLS_FEATURE_NOT_SUPPORTED);
	    throw new UnknownUserRegistryException(message);
	}
}
