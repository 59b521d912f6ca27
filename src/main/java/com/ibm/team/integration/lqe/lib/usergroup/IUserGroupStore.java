/*
 * Declares the storage contract for user groups: listing and lookup by id, a separate accessor for
 * the everyone group, adding, updating and removing groups, reading and writing group membership,
 * and a reverse lookup from a user to group ids. Methods that change stored groups take a version
 * and declare stale-data and forbidden exceptions. Every method declares a storage exception. One
 * removal method takes an LDAP connection id, which ties group data to the connection store.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import java.util.Set;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupForbiddenException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;

public interface IUserGroupStore
{
    public RestSet<IUserGroup> getAllGroups() throws UserGroupStorageException;

    public IUserGroup getGroupById(String id)
                                                    throws UserGroupResourceNotFoundException,
                                                    UserGroupStorageException;

    /**
     * The everyone group has its own accessor and declares a not-found exception, so its absence
     * is reported as an error.
     */
    public IUserGroup getEveryoneGroup() throws UserGroupStorageException, UserGroupResourceNotFoundException;
    
    public IUserGroup addGroup(IUserGroup group)
                                                    throws UserGroupStorageException,
                                                    UserGroupDuplicateKeyException,
                                                    UserGroupInvalidInputException;
    
    /**
     * Unlike connection updates, group updates can also be refused as forbidden, in addition to
     * stale data, invalid input and an unknown id.
     */
    public IUserGroup updateGroup(IUserGroup group, long version)
                                                                     throws UserGroupStorageException,
                                                                     UserGroupInvalidInputException,
                                                                     UserGroupResourceNotFoundException,
                                                                     UserGroupStaleDataException,
                                                                     UserGroupForbiddenException;

    /**
     * Removal is keyed by id plus version and can be refused as forbidden.
     */
    public void removeGroup(String id, long version)
                                                        throws UserGroupStorageException,
                                                        UserGroupResourceNotFoundException,
                                                        UserGroupStaleDataException,
                                                        UserGroupForbiddenException;

    /**
     * Declares the same stale-data and forbidden exceptions as group removal, even though it takes
     * no version argument.
     */
    public void removeLdapConnectionReferences(String ldapConnectionId)
            throws UserGroupStorageException,
            UserGroupResourceNotFoundException,
            UserGroupStaleDataException,
            UserGroupForbiddenException;

    /**
     * Membership is read by group id, and the not-found exception covers an unknown group.
     */
    public RestSet<IUser> getUsersInGroup(String id)
                                                        throws UserGroupStorageException,
                                                        UserGroupResourceNotFoundException;
    
    /**
     * Returns VersionInfo rather than a group, and takes a version alongside the stale-data
     * exception, like the other versioned changes.
     */
    public VersionInfo setUsersInGroup(String id, Set<IUser> userSet, long version)
                                                             throws UserGroupResourceNotFoundException,
                                                             UserGroupStaleDataException,
                                                             UserGroupStorageException,
                                                             UserGroupForbiddenException;
    
    /**
     * Returns group ids as strings rather than group objects, and declares no not-found exception
     * for an unknown user id.
     */
    public RestSet<String> getGroupsUserBelongsTo(String userId) throws UserGroupStorageException;
}
