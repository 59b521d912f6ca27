package com.ibm.team.integration.lqe.lib.usergroup;

import java.util.Set;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupForbiddenException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;

/**
 * This class is used to persist UserGroup objects.
 */
public interface IUserGroupStore {
  /**
   * Get all the groups that are stored by this instance, without removing them.
   * 
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public RestSet<IUserGroup> getAllGroups() throws UserGroupStorageException;
  
  /**
   * Get a group by ID, without removing it.
   * 
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public IUserGroup getGroupById(String groupId) throws UserGroupResourceNotFoundException, UserGroupStorageException;
  
  /**
   * Get the "Everyone" group: this group exists by default, and cannot be
   * modified or removed. Everyone can read and write to it.
   * 
   * @returns The default "Everyone" group
   * 
   * @throws UserGroupResourceNotFoundException if the "Everyone" group does
   * not exist
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public IUserGroup getEveryoneGroup() throws UserGroupStorageException, UserGroupResourceNotFoundException;
  
  /**
   * Add a new group to the store. Unlike updateGroup and removeGroup, it takes no version
   * argument, so there is no stale-data check here. It throws UserGroupDuplicateKeyException if
   * the group clashes with one already stored. It throws UserGroupInvalidInputException if the
   * group definition is incomplete. It throws UserGroupStorageException if something is wrong with
   * the underlying data storage. The group comes back as the return value. This interface does not
   * say whether that is the same object that was passed in. The "Everyone" group already exists by
   * default, and updateGroup and removeGroup refuse to change it.
   */
  public IUserGroup addGroup(IUserGroup group) throws UserGroupStorageException, UserGroupDuplicateKeyException, UserGroupInvalidInputException;
  
  /**
   * Update this group.
   * 
   * @param version the data version we want to update: if there'd be a
   * conflict with another change, the SQL UPDATE statement will fail
   * 
   * @throws UserGroupResourceNotFoundException if the group is not found
   * @throws UserGroupInvalidInputException if the group definition is incomplete
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   * @throws UserGroupForbiddenException if the group to update is
   * un-modifiable
   */
  public IUserGroup updateGroup(IUserGroup group, long version) throws UserGroupStorageException, UserGroupInvalidInputException, UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException;

  /**
   * Remove a group from the store.
   * 
   * @param version the data version we want to update: if there'd be a
   * conflict with another change, the SQL UPDATE statement will fail
   * 
   * @throws UserGroupForbiddenException if the group to remove is
   * un-modifiable
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public void removeGroup(String groupId, long version) throws UserGroupStorageException, UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException;

  /**
   * Remove any references to the LDAP connection with the given ID.
   * 
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  void removeLdapConnectionReferences(String ldapConnectionId) 
      throws UserGroupStorageException, UserGroupResourceNotFoundException,
      UserGroupStaleDataException, UserGroupForbiddenException;

  /** 
   * Gets the users that belong to a group, without any 'privileged' /
   * permission checks. These are used internally only, e.g. during the
   * authentication process, so that we can get user groups even when logged in
   * with the super-user account.
   * 
   * @param groupId the ID of the group to search
   * 
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public RestSet<IUser> getUsersInGroup(String groupId) throws UserGroupStorageException, UserGroupResourceNotFoundException;
  
  /**
   * Set the users in this group, clearing any existing users in it.
   *  
   * @param users list of users that we want to set in the group. Each user is
   * supposed to be the output from the REST API, which means that it should be
   * readable by whomever is reading them (and not necessarily have all of its 
   * fields filled in).
   * @param version the data version we want to update: if there'd be a
   * conflict with another change, the SQL UPDATE statement will fail
   * 
   * @throws UserGroupForbiddenException if user is not allowed to modify
   * this group
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public VersionInfo setUsersInGroup(String groupId,  Set<IUser> users, long version) throws UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupStorageException, UserGroupForbiddenException;

  /**
   * Get the IDs of the groups that this user belongs to
   * 
   * @throws UserGroupStorageException if something is wrong with the
   * underlying data storage mechanism
   */
  public RestSet<String> getGroupsUserBelongsTo(String userId, boolean transitive) throws UserGroupStorageException;
}
