package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.permission.tomcat.RoleProxy;
import com.ibm.team.repository.service.internal.permission.tomcat.UserDatabaseProxy;
import com.ibm.team.repository.service.internal.permission.tomcat.UserProxy;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * User registry implementation that uses a role database and user
 * database in order to map roles to groups.
 */
public class TomcatUserRegistry extends AbstractUserRegistry
{

   private final static String NLS_OLD_PASSWORD_IS_INCORRECT = "TomcatUserRegistry.OldPasswordIsIncorrect"; //$NON-NLS-1$
   private final static String NLS_FAILED_TO_DIGEST_PASSWORD = "TomcatUserRegistry.FailToDigestPassword"; //$NON-NLS-1$
   
   private final static String[] READ_ONLY_ATTRIBUTES = new String[] {
         IContributor.USERID_PROPERTY
   };
   
   private final static List<String> PROPERTIES_TO_TEST = new ArrayList<String>(2);
   static
   {
      PROPERTIES_TO_TEST.add(IContributor.NAME_PROPERTY);
      PROPERTIES_TO_TEST.add(IContributor.USERID_PROPERTY);
   }
   
   private final static String SHA_1 = "SHA-1"; //$NON-NLS-1$
   private final static String UTF_8 = "UTF-8"; //$NON-NLS-1$
   private final static String HEX_FORMAT = "%02x"; //$NON-NLS-1$
   
   private final static String TOMCAT_DIGEST_PASSWORD = "tomcat.digest.password"; //$NON-NLS-1$
   
   /**
    * Map of role names to roles.
    */
   private Map<String, RoleProxy> roleNamesToRoles = null;
   
   /**
    * User database.
    */
   private UserDatabaseProxy userDb = null;
   
   /**
    * Service which created the user registry.
    */
   private TomcatUserRegistryProvider service = null;
   
   /**
    * Constructor.
    * 
    * @param dbProxy the user database proxy.
    * @param service the service that created the user registry.
    */
   public TomcatUserRegistry(UserDatabaseProxy dbProxy, TomcatUserRegistryProvider service)
   {
      userDb = dbProxy;
      this.service = service;
      cacheRoles();
   }
   
   public boolean isQueryable()
   {
      return true;
   }
   
   /**
    * Cache the roles.
    */
   private void cacheRoles()
   {
      roleNamesToRoles = new HashMap<String, RoleProxy>(4);
      String[] roleNames = ExternalUserRegistryService.APP_GROUPS;
      for(int i = 0; i < roleNames.length; i++)
      {
         fetchAndCacheRole(roleNames[i]);
      }
   }
   
   /**
    * Fetch and cache a role.
    * 
    * @param roleName role to cache.
    */
   private void fetchAndCacheRole(String roleName)
   {
      RoleProxy role = userDb.findRole(roleName);
      if (role == null)
      {
         role = userDb.createRole(roleName, roleName);
      }
      roleNamesToRoles.put(roleName, role);
   }

   public void addExternalUser(String userId, String password, String name, String emailAddress, String[] roles) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = userDb.createUser(userId, digestPassword(password), name);
         setRoles(roles, user);
         saveUserDb();
      }
   }
   
   /**
    * Set the roles of the user.
    * 
    * @param roles roles of the user.
    * @param user user.
    */
   private void setRoles(String[] roles, UserProxy user)
   {
      // drop the user's existing application roles before adding the given ones
      Iterator<RoleProxy> existing = user.getRoles();
      RoleProxy role = null;
      while (existing.hasNext())
      {
         role = existing.next();
         if(roleNamesToRoles.containsKey(role.getRolename()))
         {
            existing.remove();
         }
      }
      
      for(int i = 0; i < roles.length; i++)
      {
         user.addRole(roleNamesToRoles.get(roles[i]));
      }
   }
   
   /**
    * Save the user database.
    * 
    * @throws InternalRepositoryException thrown if a problem occurs
    *    saving.
    */
   private void saveUserDb() throws InternalRepositoryException
   {
      try
      {
         userDb.save();
      }
      catch(Exception e)
      {
         throw new InternalRepositoryException("Exception occurred saving Tomcat user database", e); //$NON-NLS-1$
      }
   }
   
   public void changePassword(String userId, String oldPassword, String password) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         String currentPassword = user.getPassword();
         boolean match = matches(currentPassword, digestPassword(oldPassword));
         if (!match)
         {
            String message = Messages.getClientString(NLS_OLD_PASSWORD_IS_INCORRECT);
            throw new PermissionDeniedException(message);
         }
         user.setPassword(digestPassword(password));
         saveUserDb();
      }
   }

   public String resetPassword(String userId) throws TeamRepositoryException
   {
      String newPassword;
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         newPassword = generatePassword(8);
         user.setPassword(digestPassword(newPassword));
         saveUserDb();
      }
      return newPassword;
   }
   
   public void removeExternalUser(String userId) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         userDb.removeUser(user);
         saveUserDb();
      }
   }

   /**
    * Find the user with the specified identifier, if it exists.
    * 
    * @param userId the identifier of the user to find.
    * @return the user.
    * 
    * @throws UnknownUserException thrown if the user does
    *    not exist in the user registry.
    */
   private UserProxy findUser(String userId) throws UnknownUserException
   {
      UserProxy user = userDb.findUser(userId);
      if (user == null)
      {
         String pattern = Messages.getServerString("LDAPUserRegistry.UserDoesNotExist"); //$NON-NLS-1$
         String message = NLS.bind(pattern, new Object[] { userId });
         throw new UnknownUserException(message);
      }
      return user;
   }
   
   public void updateExternalUser(String userId, String name, String emailAddress, String[] roles) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         user.setFullName(name);
         // emailAddress does nothing
         setRoles(roles, user);
         saveUserDb();
      }
   }
   
   public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         Iterator<RoleProxy> iter = user.getRoles();
         List<String> result = new ArrayList<String>(4);
         while(iter.hasNext())
         {
            result.add(iter.next().getRolename());
         }
         return result.toArray(new String[result.size()]);
      }
   }
   
   public IExternalUser fetchUser(String userId) throws TeamRepositoryException
   {
      IExternalUser user;
      synchronized(userDb)
      {
         UserProxy userProxy = findUser(userId);
         user = createExternalUser(userProxy.getUsername(), userProxy.getFullName(), null, PROPERTIES_TO_TEST);
      }
      return user;
   }

   public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException
   {
      IExternalUser[] users;
      synchronized(userDb)
      {
         users = findUsersByName(name, true);
      }
      return users;
   }
   
   /**
    * Find the users matching the name.  This is 
    * accomplished by scanning the user database in 
    * memory.
    * 
    * @param name name to search for.
    * @param anyName true if the name must match at the start of
    *    a word following a space in the full name.
    *    False if the full name must start with the name.
    * 
    * @return the matching users.
    * 
    * @throws TeamRepositoryException if a system error occurs 
    *    searching for the users.
    */
   private IExternalUser[] findUsersByName(String name, boolean anyName) throws TeamRepositoryException
   {
      Iterator<UserProxy> users = userDb.getUsers();
      List<IExternalUser> result = new ArrayList<IExternalUser>(10);
      UserProxy current = null;
      boolean matches = false;
      String currentFullName;
      while(users.hasNext())
      {
         current = users.next();
         currentFullName = current.getFullName();
         if (currentFullName == null)
         {
            continue;
         }
         if (anyName)
         {
            matches = containsCaseInsensitive(currentFullName, name);
         }
         else
         {
            matches = startsWithCaseInsensitive(currentFullName, name);
         }
         if (matches)
         {
            result.add(createExternalUser(current.getUsername(), current.getFullName(), null, PROPERTIES_TO_TEST));
         }
      }
      return result.toArray(new IExternalUser[result.size()]);
   }
   
   /**
    * Check to see if a full name contains a specific fragment
    * directly after a space.
    * 
    * @param fullName full name to check.
    * @param fragment fragment for which to check.
    * 
    * @return true if the full name contains the name fragment after a space.
    */
   private boolean containsCaseInsensitive(String fullName, String fragment)
   {
      return fullName.toUpperCase().toLowerCase().contains(' ' + fragment.toUpperCase().toLowerCase());
   }
   
   /**
    * Check to see if a full name starts with a specific fragment.
    * 
    * @param fullName full name to check.
    * @param fragment fragment for which to check.
    * 
    * @return true if the full name starts with the name fragment.
    */
   private boolean startsWithCaseInsensitive(String fullName, String fragment)
   {
      return fullName.toUpperCase().toLowerCase().startsWith(fragment.toUpperCase().toLowerCase());
   }
   
   public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException
   {
      IExternalUser[] users;
      synchronized(userDb)
      {
         users = findUsersByName(name, false);
      }
      return users;
   }

   public boolean isMember(String userId, String roleName) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         Iterator<RoleProxy> roles = user.getRoles();
         RoleProxy current = null;
         while(roles.hasNext())
         {
            current = roles.next();
            if(current.getRolename().equals(roleName))
            {
               return true;
            }
         }
         return false;
      }
   }

   public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
   {
      return READ_ONLY_ATTRIBUTES;
   }
   
   public void addToGroup(String userId, String roleName) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         user.addRole(roleNamesToRoles.get(roleName));
         saveUserDb();
      }
   }
   
   public boolean isWriteable()
   {
      return true;
   }
   
   public void removeFromGroup(String userId, String roleName) throws TeamRepositoryException
   {
      synchronized(userDb)
      {
         UserProxy user = findUser(userId);
         Iterator<RoleProxy> roles = user.getRoles();
         RoleProxy current = null;
         while(roles.hasNext())
         {
            current = roles.next();
            if(current.getRolename().equals(roleName))
            {
               roles.remove();
            }
         }
         saveUserDb();
      }
   }
   
   /**
    * Return the password to be stored.  This will generate
    * a SHA-1 digest of the password if digest mode is on.  Otherwise,
    * it will return the password as given.
    * 
    * @param password password to digest.
    * 
    * @return the password to store
    */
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
            for(byte element: hashBytes)
            {
              hashString.append(String.format(HEX_FORMAT, element));
            }
            digestedPassword = hashString.toString();
         }
         catch(Exception e)
         {
            String message = NLS.bind(Messages.getServerString(NLS_FAILED_TO_DIGEST_PASSWORD), new Object[] { SHA_1 });
            LOGGER.error(message, e);
            digestedPassword = password;
         }         
      }
      else
      {
         digestedPassword = password;
      }
      return digestedPassword;
   }  
   
   /**
    * Get the value of the property with the name given.
    * 
    * @param property name of property to get.
    * 
    * @return true if the property is set to true
    */
   private boolean getProperty(String property)
   {
      return service.getBooleanProperty(property);
   }   
   
   private final static Logger LOGGER = Logger.getLogger(TomcatUserRegistry.class);
}
