/*
 * Answers every user, group and password operation by throwing UnknownUserRegistryException with
 * one client message looked up by a shared key, while isQueryable and isWriteable report false so
 * callers can test capability before calling. No state is kept and the methods do not depend on
 * one another.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

/**
 * Unsupported user registry that is used when the user registry does
 * not exist or is not configured properly. 
 */
public class UnsupportedUserRegistry extends AbstractUserRegistry
{
   
   /**
    * Message key read by both notSupported and resetPassword, so changing it changes every error
    * this class raises.
    */
   private final static String NLS_EXTERNAL_USER_REGISTRY_IS_NOT_CONFIGURED = "UnsupportedUserRegistry.ExternalUserRegistryIsNotConfigured"; //$NON-NLS-1$
   
   /**
    * Returning false tells callers that lookups such as fetchUser and findUsersByName cannot be
    * used here.
    */
   public boolean isQueryable()
   {
      return false;
   }  

   /**
    * Called when an unsupported operation is attempted; always throws.
    * 
    * @throws UnknownUserRegistryException thrown to indicate that an
    *    unknown (i.e. unsupported) user registry type is being used.
    */
   private void notSupported() throws UnknownUserRegistryException
   {
      // The text comes from the client string bundle, so it is meant to reach the client through
      // the thrown exception.
      String message = Messages.getClientString(NLS_EXTERNAL_USER_REGISTRY_IS_NOT_CONFIGURED);
      throw new UnknownUserRegistryException(message);
   }

   public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException
   {
      notSupported();
      // Never reached; the compiler still needs a return value because it cannot see that
      // notSupported never returns normally.
      return null;
   }

   public IExternalUser fetchUser(String userId) throws TeamRepositoryException
   {
      notSupported();
      return null;
   }

   public String[] findUsersNotInRegistry() throws TeamRepositoryException
   {
      notSupported();
      return null;
   }

   public boolean isMember(String userId, String groupName) throws TeamRepositoryException
   {
      notSupported();
      return false;
   }

   public String[] listAllReadOnlyAttributes() throws TeamRepositoryException
   {
      notSupported();
      return null;
   }

   public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException
   {
      notSupported();
      return null;
   }

   public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException
   {
      notSupported();
      return null;
   }

   public void addExternalUser(String userId, String password, String name, String emailAddress, String[] groups) throws TeamRepositoryException
   {
      notSupported();
   }

   public void addToGroup(String userId, String groupName) throws UnknownUserRegistryException
   {
      notSupported();
   }

   public void changePassword(String userId, String oldPassword, String password) throws TeamRepositoryException
   {
      notSupported();
   }

   public String resetPassword(String userId) throws TeamRepositoryException
   {
      // Throws directly instead of calling notSupported, so this method needs no unreachable
      // return statement; the message is the same one.
      String message = Messages.getClientString(NLS_EXTERNAL_USER_REGISTRY_IS_NOT_CONFIGURED);
      throw new UnknownUserRegistryException(message);
   }

   /**
    * False signals that adding, changing, resetting and removing users all fail here.
    */
   public boolean isWriteable()
   {
      return false;
   }

   public void removeExternalUser(String userId) throws TeamRepositoryException
   {
      notSupported();
   }

   public void removeFromGroup(String userId, String groupName) throws UnknownUserRegistryException
   {
      notSupported();
   }

   public void updateExternalUser(String userId, String name, String emailAddress, String[] groups) throws TeamRepositoryException
   {
      notSupported();
   }

}
