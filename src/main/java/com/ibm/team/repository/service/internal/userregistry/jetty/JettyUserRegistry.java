package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JettyUserRegistry extends AbstractUserRegistry {

	private static String MAGIC_PASSWORD = "password"; //$NON-NLS-1$
	private static String[] ATTRIBUTES = new String[] { IContributor.USERID_PROPERTY };
	private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(1);
	static {
		ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
	}
	private TeamRealmProxy realm;

	public JettyUserRegistry(TeamRealmProxy realm) {
		this.realm = realm;
	}

	/*
	 * Utility method to modify the user config.  The changes are
	 * automatically saved out to disk then set on the user realm.
	 */
	private void modifyConfig(
			com.ibm.team.repository.service.internal.userregistry.jetty.JettyConfigHelper.ConfigModifier modifier) throws TeamRepositoryException {
		String config = realm.getConfig();
		try {
			String newConfig = JettyConfigHelper.modifyConfig(config, modifier);
			realm.setConfig(newConfig);
		} catch (IOException e) {
			throw new TeamRepositoryException(
					"An error occurred while updating the Jetty user configuration,", e);
		}
	}
	
	/*
	 * Copies the array to a new set 
	 */
	private Set<String> arrayToSet(String... elements) {
		Set<String> set = new HashSet<String>();
		for(String element : elements) {
			set.add(element);
		}
		return set;
	}
	
	@Override
	public void addExternalUser(final String userId, final String password,
			String name, String emailAddress, final String[] groups,
			boolean passwordIsDigested) throws TeamRepositoryException {
		synchronized (realm) {
		  modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.addUser(userId, password, arrayToSet(groups));
				}

			});
		}
	}

	@Override
	public void changePassword(final String userId, final String oldPassword, final String password,
			boolean passwordIsDigested) throws TeamRepositoryException {
		synchronized (realm) {
			
			// First, make sure the user exists
			findUser(userId);

			// The old password is checked by authenticating with it; the
			// current user is assumed to be the same one
			Object authObject = realm.authenticate(userId, oldPassword, null);
			if(authObject == null) {
				throw new PermissionDeniedException("Password incorrect");
			}
			
			
			modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.changePassword(userId, password);
				}

			});
		}
	}

	@Override
	public void addToGroup(final String userId, final String groupName)
			throws TeamRepositoryException {
		synchronized (realm) {

			// First, make sure the user exists
			findUser(userId);

			modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.addUserToRole(userId, groupName);
				}

			});

		}
	}

	private Principal findUser(String userId) throws UnknownUserException {
		synchronized (realm) {
			Principal user = realm.getPrincipal(userId);
			if (user == null) {
				throw new UnknownUserException(userId);
			}
			return user;
		}
	}

	@Override
	public String resetPassword(final String userId)
			throws TeamRepositoryException {
		synchronized (realm) {
			
			// First, make sure the user exists
			findUser(userId);

			final String newPassword = generatePassword(8);
			
			modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.changePassword(userId, newPassword);
				}

			});
			
			return newPassword;
		}
	}

	@Override
	public String[] fetchGroupsForUser(String userId)
			throws TeamRepositoryException {
		synchronized (realm) {
			List<String> result = new ArrayList<String>(4);
			Principal user = realm.getPrincipal(userId);
			for (String roleName : IPermissionService.ALL_GROUPS) {
				if (realm.isUserInRole(user, roleName)) {
					result.add(roleName);
				}
			}
			return result.toArray(new String[result.size()]);
		}
	}

	@Override
	public IExternalUser fetchUser(String userId)
			throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = findUser(userId);

			if (user != null)
				return createExternalUser(userId, user.getName(), null,
						ATTRIBUTES_LIST);
			return null;
		}
	}

	@Override
	public IExternalUser[] findUsersByAnyName(String name)
			throws TeamRepositoryException {
		return findUsersByName(name, false);
	}

	@Override
	public IExternalUser[] findUsersByName(String name)
			throws TeamRepositoryException {
		return findUsersByName(name, true);
	}

	/**
	 * A utility method that provides the implementation of both
	 * {@link #findUsersByName(String)} and {@link #findUsersByAnyName(String)}.
	 * 
	 * @param name
	 *            the search string
	 * @param nameOnly
	 *            if <code>true</code> then finds users whose id contains
	 *            <code>name</code>, otherwise finds users whose id starts
	 *            with <code>name</code>.
	 */
	private IExternalUser[] findUsersByName(String name, boolean nameOnly)
			throws TeamRepositoryException {
		List<IExternalUser> result = new ArrayList<IExternalUser>();
		synchronized (realm) {
			Set<String> userIds;
			try {
				JettyConfigHelper helper = new JettyConfigHelper(realm);
				userIds = helper.getAllUsers();
			} catch (IOException e) {
				throw new TeamRepositoryException(
						"An error occurred while reading the Jetty user configuration,",
						e);
			}
			for (String id : userIds) {
				if (nameOnly) {
					if (id.contains(name)) {
						result
								.add(createExternalUser(id, id, null,
										ATTRIBUTES_LIST));
					}
				} else {
					if (id.startsWith(name)) {
						result
								.add(createExternalUser(id, id, null,
										ATTRIBUTES_LIST));
					}
				}
			}
		}
		return result.toArray(new IExternalUser[result.size()]);
	}

	@Override
	public boolean isMember(String userId, String groupName)
			throws TeamRepositoryException {
		synchronized (realm) {
			Principal user = findUser(userId);
			return realm.isUserInRole(user, groupName);
		}
	}

	@Override
	public boolean isQueryable() {
		return true;
	}

	@Override
	public boolean isWriteable() {
		return true;
	}

	@Override
	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
		return ATTRIBUTES;
	}

	@Override
	public void removeExternalUser(final String userId)
			throws TeamRepositoryException {
		synchronized (realm) {
			modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.removeUser(userId);
				}

			});
		}
	}

	@Override
	public void removeFromGroup(final String userId, final String groupName)
			throws TeamRepositoryException {
		synchronized (realm) {
			// First, make sure the user exists
			findUser(userId);
			modifyConfig(new JettyConfigHelper.ConfigModifier() {

				public void modify(JettyConfigHelper config) {
					config.removeUserFromRole(userId, groupName);
				}

			});
		}
	}

	@Override
	public void updateExternalUser(final String userId, String name,
			String emailAddress, final String[] groups)
			throws TeamRepositoryException {
		synchronized (realm) {

			// First, make sure the user exists
			findUser(userId);

			try {
				JettyConfigHelper configHelper = new JettyConfigHelper(realm);
				if (configHelper.userExists(userId)) {
					modifyConfig(new JettyConfigHelper.ConfigModifier() {
						public void modify(JettyConfigHelper config) {
							String password = config.getPassword(userId);
							config.addUser(userId, password, arrayToSet(groups));
						}
					});
				} else {
					// asked to update a user in an external user database, but
					// the user is not 
					// currently in the UserRealm properties so add the
					// user with a generated password because its the
					// best that we can do for now
					addExternalUser(userId, generatePassword(8), name, emailAddress, groups);
				}
			} catch (IOException ex) {
				throw new TeamRepositoryException(ex.getMessage());
			}

		}
	}

	@Override
	public void updateExternalUser2(String userId, String name,
			String emailAddress) throws TeamRepositoryException {
		synchronized (realm) {
			// First, make sure the user exists
			findUser(userId);
			// No attributes currently supported in the scheme, so there is no point in changing
			// any data only because of the update.
		}
	}

	@Override
	public boolean validateUserCredentials(String userId, String password) {
		synchronized (realm) {
			Object authAttempt = realm.authenticate(userId, password, null);
			return authAttempt != null;
		}
	}

	@Override
	public String getPassword(String userId)
			throws TeamRepositoryException {
		String password = null;
		try {
			password = new JettyConfigHelper(realm).getPassword(userId);
		} catch (IllegalArgumentException e) {
			// ignore, returns null if the user doesnt exist
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		return password;
	}

	/**
	 * Returns one page of the users in the specified group.
	 */
	@Override
	public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize) throws TeamRepositoryException {
		List<IExternalUser> users = new ArrayList<IExternalUser>();
		synchronized (realm) {
			Set<String> userIds;
			try {
				JettyConfigHelper helper = new JettyConfigHelper(realm);
				userIds = helper.getAllUsers();
			} catch (IOException e) {
				throw new TeamRepositoryException("An error occurred while reading the Jetty user configuration,", e);
			}
				for (String userId : userIds) {
					Principal user = findUser(userId);
					if (user != null && realm.isUserInRole(user, groupName))
						users.add(createExternalUser(userId, user.getName(), null, ATTRIBUTES_LIST));
				}
				
				int end = start + pageSize;
				List<IExternalUser> subList = null;
				if (start >= 0 && start < users.size()) {
					subList = users.subList(start, end < users.size() ? end : users.size());
				}
				else {
					subList = new ArrayList<IExternalUser>();
				}
				
				return subList.toArray(new IExternalUser[subList.size()]);
		}
	}
	
}
