package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.WildcardMatcher;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses a Tomcat UserDatabase to provide the user repository.
 * <p>
 * 
 * Search performance could become an issue for users if the user
 * database is very large.  To help, the roles are cached in
 * an instance variable (a role could be consulted multiple
 * times by the various user registry methods).
 * 
 */
public class TomcatUserRegistry
    extends AbstractUserRegistry
{
    private static final String NLS_oldPasswordIsIncorrect = "TomcatUserRegistry.oldPasswordIsIncorrect"; //$NON-NLS-1$
    private static final String NLS_userDoesNotExist = "TomcatUserRegistry.userDoesNotExist"; //$NON-NLS-1$
    private static final String NLS_failToDigestPassword = "TomcatUserRegistry.failToDigestPassword"; //$NON-NLS-1$
    
    private static final String[] READ_ONLY_ATTRIBUTES = { IContributor.USERID_PROPERTY };
    
    private static final List<String> PROPERTIES_TO_TEST = new ArrayList<String>(2);
    private final JazzLog log = JazzLog.getLog(TomcatUserRegistry.class);
    private final Messages messages = Messages.getMessages(TomcatUserRegistry.class);
    private static final String SHA_1 = "SHA-1";
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    private static final String HEX_FORMAT = "%02x"; //$NON-NLS-1$
    private static final String TOMCAT_DIGEST_PASSWORD = "tomcat.digest.password"; //$NON-NLS-1$
    private final UserDatabaseProxy userDb;

    private WildcardMatcher fMatcher;
    private final TomcatUserRegistryProvider service;
    
    /**
     * Maps the names of all known roles (such as Project Admins) to their
     * corresponding Role objects.
     */
    private Map<String,RoleProxy> roleNamesToRoles = null;

    
    static {
        PROPERTIES_TO_TEST.add(IContributor.NAME_PROPERTY);
        PROPERTIES_TO_TEST.add(IContributor.USERID_PROPERTY);
    }

    /**
     * Creates a Tomcat UserRegistry.
     * @param dbProxy the proxy to the Tomcat UserDatabase object.
     */
    public TomcatUserRegistry(final UserDatabaseProxy dbProxy, TomcatUserRegistryProvider service)
    {
        super();
        this.userDb = dbProxy;
        this.service = service;
        cacheRoles();
    }

    /**
     * This specialized registry IS queryable
     * @return true always.
     */
    @Override
    public boolean isQueryable()
    {
        return true;
    }

    /**
     * Fetches all roles (using the well-known list of role names) and caches
     * them in an instance variable for later access.
     * <p>
     * Note that if a role is not found, one is created.
     */
    private void cacheRoles()
    {
        this.roleNamesToRoles = new HashMap<String,RoleProxy>(4);
        
        String[] roleNames = IPermissionService.ALL_GROUPS;
        for (int i = 0; i < roleNames.length; i++)
        {
            fetchAndCacheRole(roleNames[i]);
        }
    }

    /**
     * Finds the named role in the UserDatabase. If the role cannot be found, one
     * is created.
     * @param roleName the name of the role to find.
     */
    private void fetchAndCacheRole(final String roleName)
    {
        RoleProxy role = this.userDb.findRole(roleName);
        if (role == null)
        {
            role = this.userDb.createRole(roleName, roleName);
        }
        this.roleNamesToRoles.put(roleName, role);
    }

    /**
     * Assigns the given roles to the given UserProxy. Any known role currently
     * assigned to the user is removed first.
     * @param roles The new desired roles.
     * @param user the proxy to the UserDatabase lowlevel User.
     */
    private void setRoles(final String[] roles, final UserProxy user)
    {
        // first, remove all known roles currently assigned
        Iterator<RoleProxy> existing = user.getRoles();
        RoleProxy role = null;
        while (existing.hasNext())
        {
            role = existing.next();
            if (roleNamesToRoles.containsKey(role.getRolename()))
            {
                existing.remove();
            }
        }
        for (int i = 0; i < roles.length; i++)
        {
            RoleProxy roleProxy = roleNamesToRoles.get(roles[i]);
            if (roleProxy != null)
            {
                user.addRole(roleProxy);
            }
        }
    }

    /**
     * Saves the user database to disk.
     * @throws InternalRepositoryException on error saving the database.
     */
    private void saveUserDb()
        throws InternalRepositoryException
    {
        try
        {
            userDb.save();
        }
        catch (Exception e)
        {
            throw new InternalRepositoryException("Exception occurred saving Tomcat user database", e);
        }
    }
    
    /**
     * See {@link IUserRegistry#resetPassword(java.lang.String)}
     */
    @Override
    public String resetPassword(String userId) throws TeamRepositoryException
    {
        String newPassword = null;
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);          
            newPassword = generatePassword(8);
            user.setPassword(digestPassword(newPassword));
            saveUserDb();
        }
        return newPassword;
    }
    
    /**
     * See {@link IUserRegistry#removeExternalUser(String)}
     */
    @Override
    public void removeExternalUser(String userId) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            this.userDb.removeUser(user);
            saveUserDb();
        }
    }

    /**
     * Finds the user database proxy given the user's name or thorws.
     * @param userId The desired user's name.
     * 
     */
    private UserProxy findUser(String userId) throws UnknownUserException
    {
        UserProxy user = this.userDb.findUser(userId);
        if (user == null)
        {
            throw new UnknownUserException(messages.getServerString(NLS_userDoesNotExist, new Object[] { userId }));
        }
        return user;
    }
    
    /**
     * See {@link IUserRegistry#updateExternalUser(String, String, String, String[])}
     */
    @Override
    public void updateExternalUser(String userId, String name, String emailAddress, String[] roles)
        throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            user.setFullName(name);
            setRoles(roles, user);
            saveUserDb();
        }
    }
    
    /**
     * See {@link IUserRegistry#updateExternalUser2(String, String, String)}
     */
    @Override
    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            user.setFullName(name);
            saveUserDb();
        }
    }

    /**
     * See {@link IUserRegistry#fetchGroupsForUser(String)}
     */
    @Override
    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            Iterator<RoleProxy> iter = user.getRoles();
            List<String> result = new ArrayList<String>(4);
            while (iter.hasNext())
            {
                result.add(iter.next().getRolename());
            }
            return result.toArray(new String[result.size()]);
        }
    }

    /**
     * See {@link IUserRegistry#fetchUser(String)}
     */
    @Override
    public IExternalUser fetchUser(String userId) throws TeamRepositoryException
    {
        IExternalUser user = null;
        synchronized (this.userDb)
        {
            UserProxy userProxy = findUser(userId);
            user = createExternalUser(userProxy.getUsername(), userProxy.getFullName(), null, PROPERTIES_TO_TEST);
        }
        return user;
    }

    /**
     * See @link IUserRegistry#findUsersByAnyName(String))
     */
    @Override
    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException
    {
        IExternalUser[] users;
        synchronized (this.userDb)
        {
            users = findUsersByName(name, true);
        }
        return users;

    }

    /**
     * Finds the users which match the given name.
     * 
     * @param name
     *            desired user's name.
     * @param anyName
     *            if true compare full name to all parts of the name.
     *            if false compare full name to whole name.
     * @return users that were found from the lookup.
     */
    private IExternalUser[] findUsersByName(final String name, final boolean anyName)
    {
        Iterator<UserProxy> users = this.userDb.getUsers();
        List<IExternalUser> result = new ArrayList<IExternalUser>(10);
        UserProxy current = null;
        boolean matches = false;
        while (users.hasNext())
        {
            current = users.next();
            String currentFullName = current.getFullName();
            if (currentFullName == null)
            {
                continue;
            }
            if (anyName) // compare name to all parts of full name
            {
                matches = containsCaseInsensitive(currentFullName, name);
            }
            else
            // compare full name to whole name
            {
                // replace " " with '&' in order to properly compare them.
                String newName = name.replaceAll(" ", "&"); //$NON-NLS-1$ //$NON-NLS-2$
                String newCurrentFullName = currentFullName.replaceAll(" ", "&"); //$NON-NLS-1$ //$NON-NLS-2$
                fMatcher = new WildcardMatcher(newName);
                matches = fMatcher.match(newCurrentFullName);
            }
            if (matches)
            {
                result.add(createExternalUser(current.getUsername(), current.getFullName(), null, PROPERTIES_TO_TEST));
            }
        }
        return result.toArray(new IExternalUser[result.size()]);
    }

    /**
     * Determines if first contains second preceded by a space, ignoring case
     * 
     * @param fullName
     *            string to search within.
     * @param fragment
     *            string used to query.
     * @return true if it contains (ignoring case); otherwise, false.
     */
    private boolean containsCaseInsensitive(final String fullName, final String fragment)
    {
        // convert String to upper case and then lower case in order to handle
        // case insensitive characters in Turkish.
        return fullName.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT)
                .contains(' ' + fragment.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT));
    }

    /**
     * See {@link IUserRegistry#findUsersByName(java.lang.String)}
     */
    @Override
    public IExternalUser[] findUsersByName(final String name) throws TeamRepositoryException
    {
        IExternalUser[] users;
        synchronized (this.userDb)
        {
            users = findUsersByName(name, false);
        }
        return users;

    }

    /**
     * See {@link IUserRegistry#isMember(java.lang.String, java.lang.String)}
     */
    @Override
    public boolean isMember(String userId, String roleName) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            Iterator<RoleProxy> roles = user.getRoles();
            RoleProxy current = null;
            while (roles.hasNext())
            {
                current = roles.next();
                if (current.getRolename().equals(roleName))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * To make all attributes read-only, create a String[] and populate it with the program names
     * of all attributes that should be read-only. To make all attributes modifiable, return null.
     */
    @Override
    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
    {
        return READ_ONLY_ATTRIBUTES;
    }

    /**
     * See {@link IUserRegistry#addToGroup(java.lang.String, java.lang.String)}
     */
    @Override
    public void addToGroup(String userId, String roleName) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            user.addRole(roleNamesToRoles.get(roleName));
            saveUserDb();
        }
    }

    /**
     * See {@link IUserRegistry#isWriteable()}
     */
    @Override
    public boolean isWriteable()
    {
        return true;
    }

    /**
     * See {@link IUserRegistry#removeFromGroup(String, String)}
     */
    @Override
    public void removeFromGroup(String userId, String roleName) throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = findUser(userId);
            Iterator<RoleProxy> roles = user.getRoles();
            RoleProxy current = null;
            while (roles.hasNext())
            {
                current = roles.next();
                if (current.getRolename().equals(roleName))
                {
                    roles.remove();
                }
            }
            saveUserDb();
        }
    }
    
    private String digestPassword(String password)
    {
        String digestedPassword = null;

        if (getProperty(TOMCAT_DIGEST_PASSWORD))
        {
            try
            {
                MessageDigest digest = MessageDigest.getInstance(SHA_1);
                byte[] hashBytes = digest.digest(password.getBytes(UTF_8));
                StringBuilder hashString = new StringBuilder(hashBytes.length * 2);
                for (byte element : hashBytes)
                {
                    hashString.append(String.format(HEX_FORMAT, Byte.valueOf(element)));
                }
                digestedPassword = hashString.toString();
            }
            catch (Exception e)
            {
                log.errorMsg(NLS_failToDigestPassword, e, new Object[]
                { SHA_1 });
                digestedPassword = password;
            }
        }
        else
        {
            digestedPassword = password;
        }
        return digestedPassword;
    }
    
    private boolean getProperty(final String property)
    {
        return service.getBooleanProperty(property);
    }
    
    

    /**
     * See {@link IUserRegistry#validateUserCredentials(String, String)}
     */
    @Override
    public boolean validateUserCredentials(String userId, String password)
    {
        if (userId == null)
            throw new IllegalArgumentException("userId must not be null");
        if (password == null)
            throw new IllegalArgumentException("password must not be null");
        synchronized (this.userDb)
        {
            UserProxy user;
            try
            {
                user = findUser(userId);
            }
            catch (UnknownUserException e)
            {
                return false;
            }
            String storedDigestedPassword = user.getPassword();
            if (storedDigestedPassword == null)
            {
                return false;
            }
            return storedDigestedPassword.equals(digestPassword(password));
        }
    }

    /**
     * See {@link IUserRegistry#getPassword(String)}
     */
    @Override
    public String getPassword(String userId) throws TeamRepositoryException
    {
        String password = null;
        synchronized (this.userDb)
        {
            try
            {
                UserProxy user = findUser(userId);
                password = user.getPassword();
            }
            catch (UnknownUserException e)
            {
                // unknown users have no password
            }
        }
        return password;
    }

    /**
     * See {@link IUserRegistry#addExternalUser(String, String, String, String, String[], boolean)}
     *
     */
    @Override
    public void addExternalUser(String userId, String password, String name, String emailAddress, String[] roles,
            boolean passwordIsDigested)
        throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {
            UserProxy user = this.userDb.createUser(userId, passwordIsDigested ? password : digestPassword(password),
                    name);
            setRoles(roles, user);
            saveUserDb();
        }
    }

    /**
     * See {@link IUserRegistry#changePassword(String, String, String, boolean)}
     */
    @Override
    public void changePassword(String userId, String oldPassword, String newPassword, boolean passwordIsDigested)
            throws TeamRepositoryException
    {
        synchronized (this.userDb)
        {

            UserProxy user = findUser(userId);
            String currentPassword = user.getPassword();
            boolean match = matches(currentPassword, passwordIsDigested ? oldPassword : digestPassword(oldPassword));
            if (!match)
            {
                throw new PermissionDeniedException(
                        messages.getClientString(NLS_oldPasswordIsIncorrect));
            }
            user.setPassword(passwordIsDigested ? newPassword : digestPassword(newPassword));
            saveUserDb();
        }
    }

    private boolean isMember(UserProxy user, String roleName)
    {
        Iterator<RoleProxy> roleIter = user.getRoles();
        while (roleIter.hasNext())
        {
            RoleProxy proxy = roleIter.next();
            if (proxy.getRolename().equals(roleName))
                return true;
        }
        return false;
    }
    
    @Override
    public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize)
            throws TeamRepositoryException
    {
        List<IExternalUser> users = new ArrayList<IExternalUser>();
        Iterator<UserProxy> iterator = this.userDb.getUsers();
        while (iterator.hasNext())
        {
            UserProxy userProxy = iterator.next();
            if (isMember(userProxy, groupName))
                users.add(createExternalUser(userProxy.getUsername(), userProxy.getFullName(), null,
                        PROPERTIES_TO_TEST));
        }

        int end = start + pageSize;

        if (start < 0 || start >= users.size())
            users = new ArrayList<IExternalUser>();
        else
        {
            users = users.subList(start, end < users.size() ? end : users.size());
        }
        return users.toArray(new IExternalUser[users.size()]);
    }

}
