package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

/**
 * Combines the public registry service with the provider service. It adds calls for digested
 * passwords, password changes as admin or as the user, synchronization progress, and paging
 * through a role's members.
 */
public interface IExternalUserRegistryInternalService extends
        IExternalUserRegistryService, IUserRegistryProviderService {

    /**
     * Negative sentinel that getSynchronizationProgress reports when no synchronization is
     * running. Being below zero, it stays apart from the progress values that method otherwise
     * returns.
     */
    public static final int NO_SYNCHRONIZATION_IN_PROGRESS = -1;
    
    /**
     * Retrieves the user's password in digested form.  This code is not generally exposed 
     * except for very special purposes. Only authorized admin users can call it
     * 
     * @return the user's password, digested.
     * @throws TeamRepositoryException if this code is not invoked by an admin user.
     */
    public abstract String getUserPassword(String userId) throws TeamRepositoryException;

    /**
     * Changes the user's password.  This change is allowed only if the userId specified is 
     * the current user, or the current user is an admin user.
     * 
     * @param oldPassword the old password
     * @param newPassword the new password
     */
    public abstract void changePasswordAsAdminOrUser(String userId,
            String oldPassword, String newPassword)
            throws TeamRepositoryException;

    /**
     * Adds a user with an already-digested password 
     * @param userId user id of the user to add
     * @param digestedPassword the digested password for the user
     * @param name the name of the user to add
     * @param emailAddress the email address of the user to add (may be null)
     * @param roles the roles of the user to add (may be null or empty)
     */
    public abstract void addExternalUserWithDigestedPassword(String userId,
            String digestedPassword, String name, String emailAddress,
            String[] roles)
            throws TeamRepositoryException;
    
    /**
     * Used to retrieve the progress of the most recent synchronization request.
     * @return the progress or one of the values below preceded by a minus sign:
     *          NO_SYNCHRONIZATION_IN_PROGRESS (unlikely given what this method is for)
     * @throws TeamRepositoryException if no synchronization has been requested yet.
     */
    public int getSynchronizationProgress() throws TeamRepositoryException;
    
    /**
     * Used to iterate over a role's members.  
     * @param roleName the name of the role
     * @param start the index of the first user record to retrieve
     * @param count the count to retrieve
     * @return an array of user records representing the users in the specified role
     * @throws TeamRepositoryException if the role does not exist.
     */
    public IExternalUser[] fetchUsersInRole(String roleName, int start, int count) throws TeamRepositoryException;
}
