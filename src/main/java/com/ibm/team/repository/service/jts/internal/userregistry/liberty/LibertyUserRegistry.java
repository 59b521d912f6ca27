/*
 * Manages the users and groups of one realm on top of the server's own user registry, which it
 * reaches through RegistryHelperProxy and the UserRegistryProxy interface. Lookups, password
 * checks, group queries and user listings are answered by a registry proxy obtained fresh on each
 * use. Changes are written by ConfigTask bodies run inside LibertyConfigHelper.runInTransaction,
 * and every change except user removal is then followed by a LibertyConfigHelper wait call for the
 * same realm and user. Most mutators call findUser first, so an unknown id fails before anything
 * is written.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.jts.internal.userregistry.ConfigHelper;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Actual implementation of the Jazz User Registry backed by Websphere Liberty User Registry
 *
 */
@SuppressWarnings("nls")
public class LibertyUserRegistry extends AbstractUserRegistry {

    /**
     * Matched by fully qualified name against the cause of an InvocationTargetException, because
     * the registry's own exception types are never referenced as Java types in this package.
     */
    private static final String PASSWORD_CHECK_FAILED_EXCEPTION = "com.ibm.websphere.security.PasswordCheckFailedException";
    private static final JazzLog LOG = JazzLog.getLog(LibertyUserRegistry.class);
    
    /**
     * Array form of the single read-only attribute, handed out as is by listAllReadOnlyAttributes.
     */
    private static String[] ATTRIBUTES = {
        IContributor.USERID_PROPERTY
    };
    
    /**
     * List form of the same attribute, filled once by the static block and passed to every
     * createExternalUser call.
     */
    private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(1);

    static {
        ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
    }

    /**
     * Fixed at construction and passed to each registry lookup and to the helper calls that take a
     * realm.
     */
    private final String realm;

    public LibertyUserRegistry(String pRealm) {
        this.realm = pRealm;
    }

    /**
     * Goes back to RegistryHelperProxy on every call, so each registry access in this class gets
     * its own newly wrapped registry object.
     */
    public UserRegistryProxy getUserRegistry() throws Exception {
        return RegistryHelperProxy.getUserRegistry(realm);
    }
    
    /**
     * Duplicates collapse, so {"dev", "dev", "qa"} becomes a set of two; a null array throws
     * NullPointerException in the loop.
     */
    private Set<String> arrayToSet(String... elements) {
        Set<String> set = new HashSet<String>();
        for (String element : elements) {
            set.add(element);
        }
        return set;
    }

    @Override
    public void addExternalUser(final String userId, final String password, final String name, final String emailAddress, final String[] groups, final boolean passwordIsDigested) throws TeamRepositoryException {
    	LOG.debug("Creating user \"{0}\" with groups \"{1}\"", new Object[]{userId, groups});
        LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {
            @Override
            public Object run(ConfigHelper helper) throws TeamRepositoryException {
                ((LibertyConfigHelper)helper).addUser(realm, userId, password, arrayToSet(groups));
                return null;
            }
        });
        // Runs only after the transaction returns normally, and it receives the original groups
        // array rather than the deduplicated set.
        LibertyConfigHelper.waitForGroupsAdd(realm, userId, groups);
    }

    @Override
    public void changePassword(final String userId, String oldPassword, final String password, boolean passwordIsDigested) throws TeamRepositoryException {
        // The old password must verify before anything is written; checkPassword returning null
        // counts as a wrong old password.
        try {
            findUser(userId);
            if (getUserRegistry().checkPassword(userId, oldPassword) == null) {
                throw new PermissionDeniedException(LibertyConfigHelper.MESSAGES.getClientString("LibertyConfigHelper.oldPasswordIsIncorrect"));
            }

            LOG.debug("Changing password for user \"{0}\"", new Object[]{userId});
            LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {
                @Override
                public Object run(ConfigHelper helper) throws TeamRepositoryException {
                    ((LibertyConfigHelper)helper).changePassword(userId, password);
                    return null;
                }
            });
            // Passes the new password so the wait can be tied to the value that was just written.
            LibertyConfigHelper.waitForPasswordChange(realm, userId, password);

        } catch (InvocationTargetException e) {
            if (e.getTargetException().getClass().getName().equals(PASSWORD_CHECK_FAILED_EXCEPTION)) {
                throw new PermissionDeniedException(LibertyConfigHelper.MESSAGES.getClientString("LibertyConfigHelper.oldPasswordIsIncorrect"));
            } else {
                LOG.errorMsg("LibertyConfigHelper.failToDigestPassword", e, new Object[]{"aes"});
                throw new TeamRepositoryException(e);
            }
        } catch (Exception e) {
            LOG.errorMsg("LibertyConfigHelper.failToDigestPassword", e, new Object[]{"aes"});
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public void addToGroup(final String userId, final String groupName) throws TeamRepositoryException {
        try {
		// Inside the try, so an unknown user surfaces as a TeamRepositoryException that wraps the
		// UnknownUserException.
		findUser(userId);

		LOG.debug("Adding user \"{0}\" to group \"{1}\"", new Object[]{userId, groupName});
		LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {														   
											 @Override
	                                             public Object run(ConfigHelper helper) throws TeamRepositoryException {
					 ((LibertyConfigHelper)helper).addUserToRole(realm, userId, groupName);
	                                                                                                             return null; }});
						  } catch (Exception e) {
		throw new TeamRepositoryException(e);
	}
	// Outside the try, so it is reached only after the existence check and the transaction have
	// both succeeded.
	LibertyConfigHelper.waitForGroupAdd(realm, userId, groupName);
    }

    /**
     * Any failure of getUniqueUserId, including failure to obtain the registry itself, is reported
     * as UnknownUserException; most callers ignore the returned unique id and use this only as an
     * existence check.
     */
    private String findUser(String userId) throws UnknownUserException {
    	try {
    		String userName = getUserRegistry().getUniqueUserId(userId);
			return userName;
		} catch (Exception e) {
			throw new UnknownUserException(LibertyConfigHelper.MESSAGES.getServerString("LibertyConfigHelper.userDoesNotExist", new Object[] {userId}));
		}
	}

    @Override
    public String resetPassword(final String userId) throws TeamRepositoryException {
	// Find the user. If we don't find the user, findUser throws an UnknownUserException that gets
	// wrapped in a TeamRepositoryException below.
	final String newPassword;
        try {
    	    findUser(userId);
    	    // newPassword is set inside the try and returned only when the lookup, the transaction
    	    // and the wait all succeed; any failure throws instead.
    	    newPassword = generatePassword(8);
    	    LOG.debug("Resetting password for user \"{0}\"", new Object[]{userId});
    	    LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {
    	        @Override
    	        public Object run(ConfigHelper helper) throws TeamRepositoryException {
    	            ((LibertyConfigHelper)helper).changePassword(userId, newPassword);
    	            return null;
    	        }
    	    });
    	    LibertyConfigHelper.waitForPasswordChange(realm, userId, newPassword);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
	return newPassword;
    }

    @Override
    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        try {
            List<String> retList = getUserRegistry().getGroupsForUser(userId);
            // The list is copied into a new array; any registry failure, including an unknown
            // user, is wrapped in TeamRepositoryException.
            return retList.toArray(new String[retList.size()]);
        }  catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public IExternalUser fetchUser(final String userId) throws TeamRepositoryException {
    	try {
    		// findUser throws instead of returning null when the lookup fails, so the null branch
    		// only covers a registry that returns null.
    		String user = findUser(userId);
			if (user == null)
				return null;

			// The display name comes from the registry; the attribute list marks the user id as
			// read-only.
			return createExternalUser(userId, getUserRegistry().getUserDisplayName(userId), null, ATTRIBUTES_LIST);
    	} catch (UnknownUserException e) {
    		throw e;
    	} catch (Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }

    @Override
    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException { 
    		return findUsersByName(name, false);
    }

	@Override
	public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
   		return findUsersByName(name, true);
	}

	/**
	 * When anyname is true an id matches if it contains name anywhere; when false it must start
	 * with name. With ids "alice" and "malice" and name "ali", true returns both and false returns
	 * only "alice". Only ids are compared, and each id also serves as the display name.
	 */
	private IExternalUser[] findUsersByName(String name, boolean anyname) throws TeamRepositoryException {
		List<IExternalUser> result = new ArrayList<IExternalUser>();

        List<String> userIds;
		try {
			// Fetches ids with the pattern ".*" and a limit of 0; all name filtering happens in
			// memory below.
			ResultProxy searchResult = getUserRegistry().getUsers(".*", 0);
			userIds = searchResult.getList();
		} catch (Exception e) {
	        throw new TeamRepositoryException("An error occurred while reading the Jetty user configuration,", e);
		} 

        // An empty name matches every fetched id under both modes; a null name throws
        // NullPointerException from contains or startsWith.
        for (String id : userIds) {
        	if(anyname) {
        		if(id.contains(name))
        			result.add(createExternalUser(id, id, null, ATTRIBUTES_LIST));
        	} else {
           		if(id.startsWith(name))
        			result.add(createExternalUser(id, id, null, ATTRIBUTES_LIST));
        	}
        }

        return result.toArray(new IExternalUser[result.size()]);
	}

    @Override
	public boolean isMember(String userId, String groupName) throws TeamRepositoryException 
	{
		try {
			// Any failure, such as an unknown user or an unavailable registry, yields false rather
			// than an exception.
			List<String> groups = getUserRegistry().getGroupsForUser(userId);
			return groups.contains(groupName);
		} catch (Exception e) {
	    }
		return false;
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
    public void removeExternalUser(final String userId) throws TeamRepositoryException {
    	LOG.debug("Removing user \"{0}\"", new Object[]{userId});
    	// No existence check and no wait follow here, unlike the other mutators.
    	LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {														   
									@Override															   
							 public Object run(ConfigHelper helper) throws TeamRepositoryException {
	    				((LibertyConfigHelper)helper).removeUser(userId);                                   
						    return null;   
		            }
        });
    }

    @Override
    public void removeFromGroup(final String userId, final String groupName) throws TeamRepositoryException {
	try {
	    // Inside the try, so an unknown user surfaces wrapped in TeamRepositoryException.
	    findUser(userId);
    	    LOG.debug("Removing user \"{0}\" from group \"{1}\"", new Object[]{userId, groupName});
    	    LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {
    		@Override
			public Object run(ConfigHelper helper) throws TeamRepositoryException {
	    				((LibertyConfigHelper)helper).removeUserFromRole(userId, groupName);                                   
	    		return null;
        	    }
    	    });
	    LibertyConfigHelper.waitForGroupRemove(realm, userId, groupName);
	} catch (Exception e) {
	    throw new TeamRepositoryException(e);
	}
    }

    @Override
    public void updateExternalUser(final String userId, final String name, final String emailAddress, final String[] groups) throws TeamRepositoryException {
		// Outside the try, so an unknown user propagates as UnknownUserException unwrapped.
		findUser(userId);
		try {
		    LOG.debug("Updating user \"{0}\"", new Object[]{userId});
		    LibertyConfigHelper.runInTransaction(new ConfigHelper.ConfigTask() {
		      @Override
		      public Object run(ConfigHelper helper) throws TeamRepositoryException {
		          // The current password is read inside the same transaction and passed back to
		          // addUser, so the user is rewritten with its existing password and the new group
		          // set.
		          String password = ((LibertyConfigHelper)helper).getPassword(userId);
		          ((LibertyConfigHelper)helper).addUser(realm, userId, password, arrayToSet(groups));                                   
		          return null;
		        }
		    });
		    LibertyConfigHelper.waitForGroupsAdd(realm, userId, groups);
		} catch (Exception ex) {
	        // Only the message text is carried over into the new exception.
	        throw new TeamRepositoryException(ex.getMessage());
		}
    }

    @Override
    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
		try {
			// Only confirms that the user exists; no registry or configuration write happens.
			findUser(userId);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
    }

    @Override
    public boolean validateUserCredentials(String userId, String password) {
        try {
            // A non-null result means the credentials are valid; a null result or any exception
            // yields false.
            if (getUserRegistry().checkPassword(userId, password) != null) {
                return true;
            }
        } catch (Exception e) {
        }
    	return false;
    }

    @Override
    public String getPassword(final String userId) throws TeamRepositoryException {
        // Uses LibertyConfigHelper.run rather than runInTransaction, and returns null when the
        // user does not exist.
        return (String) LibertyConfigHelper.run(new ConfigHelper.ConfigTask() {
            @Override
            public String run(ConfigHelper helper) throws TeamRepositoryException {
                if (((LibertyConfigHelper)helper).userExists(userId)) {
                    return ((LibertyConfigHelper)helper).getPassword(userId);
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize) throws TeamRepositoryException {
        List<String> userIds;
        List<IExternalUser> users = new ArrayList<IExternalUser>();
        try {
            // Asks for start + pageSize entries so the requested page can be cut from their tail;
            // with start 20 and pageSize 10 it asks for 30 ids. Each id then costs another
            // registry call for its display name.
            ResultProxy searchResult = getUserRegistry().getUsersForGroup(groupName, start + pageSize);
            userIds = searchResult.getList();

            for (String userId : userIds) {
                users.add(createExternalUser(userId, getUserRegistry().getUserDisplayName(userId), null, ATTRIBUTES_LIST));
            }
        } catch (Exception e) {
            throw new TeamRepositoryException("An error occurred while reading the Jetty user configuration,", e);
        }

        // With 25 users, start 20 and pageSize 10, end is 30 and is clamped to 25, giving five
        // users. A negative start, or a start at or beyond the number of users, gives an empty
        // array.
        int end = start + pageSize;
        List<IExternalUser> subList = null;
        if (start >= 0 && start < users.size()) {
            subList = users.subList(start, end<users.size() ? end : users.size());
        } else {
            subList = new ArrayList<IExternalUser>();
        }
        return subList.toArray(new IExternalUser[subList.size()]);
    }
}
