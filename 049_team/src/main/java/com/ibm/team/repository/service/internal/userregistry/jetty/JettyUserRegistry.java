/*
 * Keeps users, passwords and group memberships in a shared realm object and turns each registry
 * operation into calls on it. Every method that touches the realm does so inside a synchronized
 * block on that realm instance. A check-then-update sequence, such as finding the user, verifying
 * the old password and storing the new one, therefore runs as one step against other callers that
 * lock the same object. Lookups that must reject unknown ids go through findUser, which throws
 * UnknownUserException when the realm returns no principal.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.service.internal.userregistry.ExternalUserRegistryService;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

public class JettyUserRegistry extends AbstractUserRegistry {
	
	/**
	 * Names reported by listAllReadOnlyAttributes; the array itself is returned, not a copy.
	 */
	private static String[] ATTRIBUTES = new String[] { IContributor.USERID_PROPERTY };
	/**
	 * The same single user-id attribute as a list, filled once in the static block and passed to
	 * createExternalUser by fetchUser.
	 */
	private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(1);
    static {
        ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
    }
	/**
	 * Both the backing store and the lock object; every realm access below synchronizes on this
	 * instance.
	 */
	private TeamRealmProxy realm;

	public JettyUserRegistry(TeamRealmProxy realm) {
		this.realm = realm;
	}

	/**
	 * Stores the password first and then adds one role per group; name and emailAddress are not
	 * stored. groups must be non-null, and an empty array creates a user with no roles.
	 */
	public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
		synchronized (realm) {
			realm.put(userId, password);
			for (String group : groups) {
				realm.addUserToRole(userId, group);
			}
		}
	}

	public void addToGroup(String userId, String groupName) throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = realm.getPrincipal(userId);
			user.getName();
			realm.addUserToRole(userId, groupName);
		}		
	}

	/**
	 * Callers that already hold the realm lock enter it again here, which Java monitors allow, so
	 * the lookup and their following update stay atomic.
	 */
	private Principal findUser(String userId) throws UnknownUserException {
		synchronized (realm) {
			Principal user = realm.getPrincipal(userId);
			if (user == null) {
				throw new UnknownUserException(userId);
			}
			return user;
		}
	}

	/**
	 * A null result from authenticate with the old password means rejection, and the stored
	 * password is then left unchanged.
	 */
	public void changePassword(String userId, String oldPassword, String newPassword) throws TeamRepositoryException {
		synchronized (realm) {
			findUser(userId);
			if (realm.authenticate(userId, oldPassword, null) == null) {
				throw new PermissionDeniedException("Password incorrect"); //$NON-NLS-1$
			}
			realm.put(userId,  newPassword);
		}
	}

	/**
	 * The generated password is stored and also returned, because the caller has no other way to
	 * learn it.
	 */
	public String resetPassword(String userId) throws TeamRepositoryException {
		synchronized (realm) {
			findUser(userId);
			String newPassword = generatePassword(8);
			realm.put(userId,  newPassword);
			return newPassword;
		}
	}

	/**
	 * Only names in APP_GROUPS are tested, so roles outside that list never appear. An unknown id
	 * is not rejected here: whatever getPrincipal returns is passed to isUserInRole.
	 */
	public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
		synchronized (realm) {
			List<String> result = new ArrayList<String>(4);
			Principal user = realm.getPrincipal(userId);
			for (String roleName : ExternalUserRegistryService.APP_GROUPS) {
				if (realm.isUserInRole(user, roleName)) {
					result.add(roleName);
				}
			}
			return result.toArray(new String[result.size()]);
		}
	}

	/**
	 * Unknown ids throw from findUser. Otherwise the record carries only the user-id attribute,
	 * with name and email passed as null.
	 */
	public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = findUser(userId);
			if (user != null) {
				return createExternalUser(userId, null, null, ATTRIBUTES_LIST);
			}
			return null;
		}
	}

	public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
		return null;
	}

	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
		return null;
	}

	public boolean isMember(String userId, String groupName) throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = findUser(userId);
			boolean isMember = realm.isUserInRole(user,  groupName);
			return isMember;
		}
	}

	public boolean isQueryable() {
		return true;
	}

	public boolean isWriteable() {
		return true;
	}

	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
		return ATTRIBUTES;
	}

	/**
	 * Removes without first checking that the user exists.
	 */
	public void removeExternalUser(String userId) throws TeamRepositoryException {
		synchronized (realm) {
			realm.remove(userId);
		}
	}

	public void removeFromGroup(String userId, String groupName) throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = findUser(userId);
			user.getName();
			realm.removeUserFromRole(userId, groupName);
		}
	}

	public void updateExternalUser(String userId, String name, String emailAddress, String[] groups) throws TeamRepositoryException {
	}

}
