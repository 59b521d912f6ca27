/*
 * Implements a writable user registry on top of the Jetty realm reached through TeamRealmProxy.
 * Every change goes through modifyConfig: the realm's properties file is edited with
 * JettyConfigHelper, the realm is pointed at the rewritten file, and a ConfigModifier's verify is
 * polled until the realm's in-memory users show the change. Lookups wrap entries from
 * realm.getUsers() with the provider's proxy factory, while name searches and role listings read
 * user ids from the file itself. The public operations hold the realm's monitor, so edits and
 * reads made through this class do not interleave.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.internal.userregistry.jetty.JettyConfigHelper.ConfigModifier;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JettyUserRegistry
    extends AbstractUserRegistry
{

    /**
     * Returned as the read-only attribute list; ATTRIBUTES_LIST holds the same single property for
     * createExternalUser.
     */
    private static String[] ATTRIBUTES = { IContributor.USERID_PROPERTY };

    private static final List<String> ATTRIBUTES_LIST = new ArrayList<String>(1);
    static {
        ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
    }

    public JettyUserRegistry(TeamRealmProxy realm)
    {
        this.realm = realm;
    }

    private void modifyConfig(ConfigModifier modifier) throws TeamRepositoryException
    {
        // setConfig must come after the file is written and before the wait, because verify checks
        // the realm, not the file.
        String config = realm.getConfig();
        try {
            String newConfig = JettyConfigHelper.modifyConfig(config, modifier);
            realm.setConfig(newConfig);
            JettyConfigHelper.waitForConfigUpdate(modifier);
        } catch (Exception ex) {
            throw new TeamRepositoryException("An error occurred while updating the Jetty user configuration,", ex);
        }
    }
    
    private Set<String> arrayToSet(String ... elements) {
        // Duplicate groups collapse to one entry; the array must not be null.
        Set<String> set = new HashSet<String>();
        for (String element : elements) {
            set.add(element);
        }
        return set;
    }

    public void addExternalUser(final String userId, final String password, final String name,
        final String emailAddress, final String[] groups, boolean passwordIsDigested) throws TeamRepositoryException
    {
        // Only the password and groups reach the file, and any existing entry for the id is
        // replaced.
        synchronized (realm) {
            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.addUser(userId, password, arrayToSet(groups));
                }

                public boolean verify()
                {
                    // The wait ends once the realm's user map holds the id.
                    Object user = (Object) realm.getUsers().get(userId);
                    if (user != null) return true;
                    return false;
                }
            });
        }
    }

    public void changePassword(final String userId, String oldPassword, final String password,
        boolean passwordIsDigested) throws TeamRepositoryException
    {
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);
            // The old password is checked by logging in against the realm, so a wrong one fails
            // before the file is touched.
            if (!validateUserCredentials(userId, oldPassword)) throw new PermissionDeniedException("Password incorrect");
            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.changePassword(userId, password);
                }

                public boolean verify()
                {
                    // Instead of inspecting the realm, verify waits a fixed 4 s and reports
                    // success, so the first poll returns after that delay.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                    }
                    return true;
                }
            });
        }
    }

    public void addToGroup(final String userId, final String groupName) throws TeamRepositoryException
    {
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);

            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.addUserToRole(userId, groupName);
                }

                public boolean verify()
                {
                    try {
                        JettyUserIdentityProxy user = findUser(userId);
                        // Polling continues while the user is missing or not yet in the role.
                        return user.isUserInRole(groupName, null);
                    } catch (UnknownUserException e) {
                        return false;
                    }
                }
            });
        }

    }

    /**
     * Never returns null. The raw realm entry is wrapped with the factory that the provider sets
     * in initRealm, which runs before this registry is created.
     */
    private JettyUserIdentityProxy findUser(String userId) throws UnknownUserException
    {
        synchronized (realm) {
            Object object = realm.getUsers().get(userId);

            if (object == null) throw new UnknownUserException(userId);

            return (JettyUserIdentityProxy) (JettyUserRegistryProvider.getProxyFactory().wrap(object));
        }
    }

    public String resetPassword(String userId) throws TeamRepositoryException
    {
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);

            // The generated password is written to the file and also returned to the caller, who
            // must pass it on to the user.
            final String newPassword = generatePassword(8);

            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.changePassword(userId, newPassword);
                }

                public boolean verify()
                {
                    // Uses the same fixed 4 s wait as changePassword.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                    }
                    return true;
                }
            });

            return newPassword;
        }
    }

    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException
    {
        synchronized (realm) {
            List<String> result = new ArrayList<String>(4);
            JettyUserIdentityProxy user = findUser(userId);
            // Only group names in IPermissionService.ALL_GROUPS are tested, so other groups in the
            // file are not reported.
            for (String roleName : IPermissionService.ALL_GROUPS) {
                if (user.isUserInRole(roleName, null)) {
                    result.add(roleName);
                }
            }

            return result.toArray(new String[result.size()]);
        }
    }

    public IExternalUser fetchUser(String userId) throws TeamRepositoryException
    {
        synchronized (realm) {
            JettyUserIdentityProxy user = findUser(userId);
            if (user != null) {
                // The display name is the principal's name; no email address is available.
                return createExternalUser(userId, user.getUserPrincipal().getName(), null, ATTRIBUTES_LIST);
            } else {
                return null;
            }
        }
    }

    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException
    {
        // Keeps only the ids that start with the given name.
        return findUsersByName(name, false);
    }

    public IExternalUser[] findUsersByName(String partialNameMatch) throws TeamRepositoryException
    {
        // Keeps the ids that contain the text anywhere.
        return findUsersByName(partialNameMatch, true);
    }

    private IExternalUser[] findUsersByName(String partialNameMatch, boolean anyname) throws TeamRepositoryException
    {
        List<IExternalUser> result = new ArrayList<IExternalUser>();
        synchronized (realm) {

            Set<String> userIds = null;
            try {
                JettyConfigHelper helper = new JettyConfigHelper(realm);
                userIds = helper.getAllUsers();
            } catch (IOException e) {
                throw new TeamRepositoryException("An error occurred while reading the Jetty user configuration,", e);
            }

            // Ids come from the file, so a user that has been written but not yet loaded by the
            // realm is already found. Matching is case-sensitive: "al" matches "alice" with either
            // flag, while "ice" matches only when anyname is true.
            for (String id : userIds) {
                if (anyname) {
                    if (id.contains(partialNameMatch)) {
                        result.add(createExternalUser(id, id, null, ATTRIBUTES_LIST));
                    }
                } else {
                    if (id.startsWith(partialNameMatch)) {
                        result.add(createExternalUser(id, id, null, ATTRIBUTES_LIST));
                    }
                }
            }
        }
        return result.toArray(new IExternalUser[result.size()]);
    }

    public boolean isMember(String userId, String groupName) throws TeamRepositoryException
    {
        synchronized (realm) {
            JettyUserIdentityProxy user = findUser(userId);
            return user.isUserInRole(groupName, null);
        }
    }

    public boolean isQueryable()
    {
        return true;
    }

    public boolean isWriteable()
    {
        return true;
    }

    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
    {
        return ATTRIBUTES;
    }

    public void removeExternalUser(final String userId) throws TeamRepositoryException
    {
        synchronized (realm) {
            // There is no existence check here: removing an absent id still writes the file, and
            // verify succeeds at once.
            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.removeUser(userId);
                }

                public boolean verify()
                {
                    Object user = (Object) realm.getUsers().get(userId);
                    if (user == null) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void removeFromGroup(final String userId, final String groupName) throws TeamRepositoryException
    {
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);

            modifyConfig(new ConfigModifier()
            {
                public void modify(JettyConfigHelper config)
                {
                    config.removeUserFromRole(userId, groupName);
                }

                public boolean verify()
                {
                    try {
                        JettyUserIdentityProxy user = findUser(userId);
                        // The wait ends once the user exists and no longer has the role.
                        return !user.isUserInRole(groupName, null);
                    } catch (UnknownUserException e) {
                        return false;
                    }
                }
            });
        }
    }

    public void updateExternalUser(final String userId, String name, String emailAddress, final String[] groups)
        throws TeamRepositoryException
    {
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);
            try {
                // findUser checks the realm's loaded users, while this checks the file; the two
                // can differ while an update is being picked up.
                if (new JettyConfigHelper(realm).userExists(userId)) {
                    modifyConfig(new ConfigModifier()
                    {
                        public void modify(JettyConfigHelper config)
                        {
                            String password = config.getPassword(userId);
                            // The given groups replace the stored ones rather than being added to
                            // them, and the existing password is kept.
                            config.addUser(userId, password, arrayToSet(groups));
                        }

                        public boolean verify()
                        {
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                            }
                            return true;
                        }
                    });
                } else {
                    // Reached when the realm knows the user but the file does not; the user is
                    // then written with MAGIC_PASSWORD.
                    addExternalUser(userId, MAGIC_PASSWORD, name, emailAddress, groups);
                }
            } catch (IOException ex) {
                // Only the message is kept, not the cause.
                throw new TeamRepositoryException(ex.getMessage());
            }
        }
    }

    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException
    {
        // Only confirms that the user exists; nothing is written.
        synchronized (realm) {
            // fails with UnknownUserException if the user does not exist
            findUser(userId);
        }
    }

    public boolean validateUserCredentials(String userId, String password)
    {
        synchronized (realm) {
            // Any non-null identity returned by the realm counts as a valid login.
            Object authAttempt = realm.login(userId, password);
            return authAttempt != null;
        }

    }
    
    /**
     * Returns null for an unknown user, because JettyConfigHelper.getPassword signals that case
     * with IllegalArgumentException.
     */
    public String getPassword(String userId) throws TeamRepositoryException {
        String password = null;
        try {
            password = new JettyConfigHelper(realm).getPassword(userId);
        } catch (IllegalArgumentException iae) {
            // leave pw null            
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage());
        }
        return password;
    }


    /**
     * The password given to users added through updateExternalUser.
     */
    private static String MAGIC_PASSWORD = "password";
    private TeamRealmProxy realm;

    public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize) throws TeamRepositoryException
    {
        List<IExternalUser> users = new ArrayList<IExternalUser>();
        synchronized (realm) {            
            Set<String> userIds = null;
            try {
                JettyConfigHelper helper = new JettyConfigHelper(realm);
                userIds = helper.getAllUsers();
            } catch (IOException e) {
                throw new TeamRepositoryException("An error occurred while reading the Jetty user configuration,", e);
            }

            for (String userId : userIds)
            {
                // Each id from the file is looked up in the realm; an id not yet loaded there
                // makes findUser throw UnknownUserException, which ends the call.
                JettyUserIdentityProxy user = findUser(userId);
                if (user !=null && user.isUserInRole(groupName, null)) {
                    users.add(createExternalUser(userId, user.getUserPrincipal().getName(), null, ATTRIBUTES_LIST));
                }
            }

            // Pages follow HashSet order, which is unspecified. With 5 matches, start 2 and
            // pageSize 2 give items 2 and 3; start 4 gives only item 4; start 5 or a negative
            // start gives an empty page.
            int end = start + pageSize;
            List<IExternalUser> subList = null;
            if ((start < 0) || !(start < users.size())) {
                subList = new ArrayList<IExternalUser>();
            } else if (end < users.size()) {
                // subList is a view of users; toArray copies it before the method returns.
                subList = users.subList(start, end);
            } else {
                subList = users.subList(start, users.size());
            }
            return subList.toArray(new IExternalUser[subList.size()]);
        }
    }
}
