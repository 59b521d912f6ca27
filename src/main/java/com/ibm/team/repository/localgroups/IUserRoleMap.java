package com.ibm.team.repository.localgroups;

import java.util.Set;

/**
 * An interface for resolving the local role memberships of users.
 */
public interface IUserRoleMap {
    /**
     * Return all of the local roles for a given user.
     * @param userId
     * @return the set of local roles that the specified user is a member of.
     */
    Set<String> getRolesForUser(String userId) throws UserRoleException;
    
    /**
     * Lookup the users for local role
     * @param role
     * @return the set of users that are members of the specified role.
     */
    Set<String> getUsersInRole(String role) throws UserRoleException;

}
