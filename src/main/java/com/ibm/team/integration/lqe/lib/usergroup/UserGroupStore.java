/*
 * Keeps user groups and their member lists in a key-value store, each group's JSON under a
 * USER_GROUP storage key and its member list under a GROUP_MEMBERS key built from the same
 * resource id. The constructor seeds the built-in "Everyone" group once, and the synchronized add,
 * update and remove methods refuse to change or imitate that group and check names before writing.
 * Reads rebuild groups from stored JSON and attach the store's version and timestamp, and callers
 * pass those versions back to updateGroup, removeGroup and setUsersInGroup so stale writes are
 * rejected. Questions about which groups a user is in go to a lazily created UserManager that
 * shares the same store reader.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupForbiddenException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This is the central location for storing user groups and handling all CRUD operations on groups
 */
public class UserGroupStore implements IUserGroupStore {
    private static final Log logger = LogFactory.getLog(IUserGroupStore.class);

    /**
     * Taken from kvReader in the constructor; all writes here go through this store, while the
     * reader is only handed on to UserManager.
     */
    private final IKeyValueStore<ConfigStoreId> kvStore;
    private final IKVStoreReader<ConfigStoreId> kvReader;
    /**
     * Null until the first getGroupsUserBelongsTo call; created by getUserManager.
     */
    private UserManager userManager;
    /**
     * Set to true only after the built-in group has been written or found already stored.
     */
    private boolean initialized;

    public UserGroupStore(IKVStoreReader<ConfigStoreId> kvReader) {
        this.initialized = false;
        this.kvStore = kvReader.getKeyValueStore();
        this.kvReader = kvReader;
        // Seeding runs inside the constructor, so a storage failure while writing the built-in
        // group surfaces as an IllegalStateException from construction.
        initialize();
    }
    
    /**
     * Writes the built-in group through addGroupInternal, which skips addGroup's ban on the name
     * "Everyone" and its duplicate-name check. A duplicate key means the group is already stored,
     * so it counts as success; storage, input and JSON errors become unchecked
     * IllegalStateExceptions and leave initialized false.
     */
    private synchronized void initialize() {
        if (initialized)
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("id", "588cf039-77bd-35b0-a8d5-1d1fab3f513d");
            json.put("name", "Everyone");
            json.put("description", "Built-in group containing all LQE users");
            // The fixed id gives the same storage key on every construction, so later
            // constructions land in the duplicate-key branch instead of adding a second group;
            // addGroupInternal also stores an empty member list for it.
            addGroupInternal(LocalUserGroup.restoreExisting(json));
        } catch (UserGroupDuplicateKeyException e) {
            // the built-in group already exists
        } catch (UserGroupStorageException e) {
            throw new IllegalStateException(e);
        } catch (UserGroupInvalidInputException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        initialized = true;
    }

    @Override
    public RestSet<IUserGroup> getAllGroups() throws UserGroupStorageException {
        try {
            List<KeyValuePair> groupData = kvStore.find(StorageKey.KeyType.USER_GROUP + "%", null, null);
            Set<IUserGroup> groups = new HashSet<IUserGroup>();
            for (KeyValuePair kvp : groupData) {
                JSONObject jsonGroup = new JSONObject(new ByteArrayInputStream(kvp.value));
                // Callers read this version back through getVersionInfo().getVersion() and pass it
                // as the expected version to updateGroup or removeGroup.
                VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
                IUserGroup group = UserGroupUtil.restoreExistingGroup(jsonGroup);
                group.setVersionInfo(vInfo);
                groups.add(group);
            }
            return new RestSet<IUserGroup>(groups, null);
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.GROUP_JSON_ERROR);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public IUserGroup getGroupById(String groupId) throws UserGroupStorageException, UserGroupResourceNotFoundException {
        try {
            StorageKey key = new StorageKey(StorageKey.KeyType.USER_GROUP, groupId);
            KeyValuePair kvp = kvStore.get(key.toString());
            JSONObject jsonGroup = new JSONObject(new ByteArrayInputStream(kvp.value));
            VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
            IUserGroup group = UserGroupUtil.restoreExistingGroup(jsonGroup);
            group.setVersionInfo(vInfo);
            return group;
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(Messages.MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (JSONException e) {
            throw new UserGroupStorageException(Messages.MsgKey.GROUP_JSON_ERROR, groupId);
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public IUserGroup getEveryoneGroup() throws UserGroupStorageException, UserGroupResourceNotFoundException {
        // Uses the same fixed id that initialize seeds, setUsersInGroup refuses and UserManager
        // adds to every user's groups.
        return getGroupById("588cf039-77bd-35b0-a8d5-1d1fab3f513d");
    }

    @Override
    public synchronized IUserGroup addGroup(IUserGroup group) throws UserGroupStorageException, UserGroupDuplicateKeyException, UserGroupInvalidInputException {
        if (logger.isTraceEnabled()) {
            logger.trace("createGroup: " + group);
        }

        if (group.getName().equals("Everyone")) {
            throw new UserGroupInvalidInputException(Messages.MsgKey.CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP);
        }
        UserGroupUtil.checkForDuplicateNames(group, getAllGroups().resources());

        return addGroupInternal(group);
    }

    /**
     * Writes the group record and then an empty member list, both with the same timestamp, and
     * reads the group back. A KeyAlreadyExistsException is turned into
     * UserGroupDuplicateKeyException, which initialize relies on to detect an already seeded
     * group.
     */
    private synchronized IUserGroup addGroupInternal(IUserGroup group) throws UserGroupStorageException, UserGroupDuplicateKeyException {
        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, group.getResourceId());

            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            kvStore.add(groupKey.toString(), group.toJsonBytes(), tsNow);

            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, group.getResourceId());
            // Storing an empty member set means getUsersInGroup and setUsersInGroup find a key for
            // a new group instead of reporting it as not found.
            byte[] emptyMembers = UserGroupUtil.resourcesToJsonBytes(new HashSet<IUser>());
            kvStore.add(membersKey.toString(), emptyMembers, tsNow);

            // The re-read returns the group with the version the store assigned, which the caller
            // needs for a later update or remove.
            return getGroupById(group.getResourceId());

        } catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.GROUP_JSON_ERROR, group.getName());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyAlreadyExistsException e) {
            throw new UserGroupDuplicateKeyException(e, Messages.MsgKey.GROUP_ALREADY_EXISTS, group.getName());
        } catch (UserGroupResourceNotFoundException e) {
            // this shouldn't have happened since we just created this
            throw new UserGroupStorageException(Messages.MsgKey.GROUP_NOT_FOUND);
        }
    }

    @Override
    public synchronized IUserGroup updateGroup(IUserGroup group, long currentVersion) throws UserGroupStorageException, UserGroupInvalidInputException,
                                                                    UserGroupResourceNotFoundException, UserGroupStaleDataException,
                                                                    UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("updateGroup: " + group);
        }

        if (group.equals(getEveryoneGroup())) {
            throw new UserGroupForbiddenException(Messages.MsgKey.CANNOT_MODIFY_EVERYONE_GROUP);
        } else if (group.getName().equals("Everyone")) {
            throw new UserGroupInvalidInputException(Messages.MsgKey.CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP, group.getName());
        }
        UserGroupUtil.checkForDuplicateNames(group, getAllGroups().resources());
        // Reading the stored copy also throws UserGroupResourceNotFoundException for an unknown id
        // before any write is attempted.
        checkForInvalidUpdates(group, getGroupById(group.getResourceId()));

        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, group.getResourceId());
            kvStore.set(groupKey.toString(), group.toJsonBytes(), currentVersion);

            return getGroupById(group.getResourceId());
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.GROUP_JSON_ERROR, group.getName());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (VersionMismatchException e) {
            throw new UserGroupStaleDataException(Messages.MsgKey.GROUP_STALE_DATA, group.getName());
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(Messages.MsgKey.GROUP_NOT_FOUND, group.getName());
        }
    }

    @Override
    public synchronized void removeGroup(String groupId, long expectedVersion) throws UserGroupStorageException, UserGroupResourceNotFoundException,
                                                                                     UserGroupStaleDataException, UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("removeGroup: " + groupId);
        }

        if (groupId.equals(getEveryoneGroup().getResourceId())) {
            throw new UserGroupForbiddenException(Messages.MsgKey.CANNOT_REMOVE_EVERYONE_GROUP);
        }

        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, groupId);
            kvStore.delete(groupKey.toString(), expectedVersion);

            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);
            // The member list has a version of its own, separate from the group record's, so it is
            // removed without a version check.
            kvStore.forceDelete(membersKey.toString());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(Messages.MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (VersionMismatchException e) {
            throw new UserGroupStaleDataException(Messages.MsgKey.GROUP_STALE_DATA, groupId);
        }
    }

    @Override
    public synchronized void removeLdapConnectionReferences(String connId) throws UserGroupStorageException, UserGroupResourceNotFoundException,
                                                                         UserGroupStaleDataException, UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("removeLdapConnectionReferences: " + connId);
        }

        Set<IUserGroup> groups = getAllGroups().resources();
        for (IUserGroup group : groups) {
            // remove the group if it is an LDAP group that references the deleted connection.
            if (group instanceof ILDAPUserGroup) {
                ILDAPUserGroup ldapGroup = (ILDAPUserGroup) group;
                if (ldapGroup.getConnectionId().equals(connId)) {
                    // Uses the version read by getAllGroups, so a change made after that read
                    // surfaces as UserGroupStaleDataException.
                    removeGroup(group.getResourceId(), group.getVersionInfo().getVersion());
                }
            } else {
                // remove any of the referenced users that reference the deleted connection.
                utilRemoveLdapUsers(group, connId);
            }
        }
    }

    @Override
    public synchronized RestSet<IUser> getUsersInGroup(String groupId) throws UserGroupStorageException, UserGroupResourceNotFoundException {
        logger.trace("getUsersInGroup: " + groupId);

        try {
            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);
            KeyValuePair kvp = kvStore.get(membersKey.toString());
            Set<IUser> members = UserGroupUtil.jsonBytesToUsers(kvp.value);
            VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);

            logger.debug("getUsersInGroup: members: " + members);
            return new RestSet<IUser>(members, vInfo);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(Messages.MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.GROUP_JSON_ERROR);
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public synchronized VersionInfo setUsersInGroup(String groupId, Set<IUser> users, long currentVersion) throws UserGroupResourceNotFoundException,
                                                                                                      UserGroupStaleDataException,
                                                                                                      UserGroupStorageException, UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("setUsersInGroup: " + groupId);
        }
        logger.debug("setUsersInGroupInternal: new users: " + users);

        if (groupId.equals("588cf039-77bd-35b0-a8d5-1d1fab3f513d")) {
            throw new UserGroupForbiddenException(Messages.MsgKey.CANNOT_MODIFY_EVERYONE_GROUP);
        }

        Set<IUser> clean = new HashSet<IUser>();
        for (IUser user : users) {
            if (user == null) {
                continue;
            }
            try {
                user.validate();
            } catch (UserGroupInvalidInputException e) {
                continue;
            }
            clean.add(user);
        }
        users = clean;

        try {
            byte[] userBytes = UserGroupUtil.resourcesToJsonBytes(users);

            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);

            long version = kvStore.set(membersKey.toString(), userBytes, currentVersion);
            // This timestamp is taken here after the write, not read back from the store.
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            return new VersionInfo(version, tsNow);
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(Messages.MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (VersionMismatchException e) {
            throw new UserGroupStaleDataException(Messages.MsgKey.GROUP_STALE_DATA, groupId);
        } catch (JSONException e) {
            throw new UserGroupStorageException(Messages.MsgKey.GROUP_JSON_ERROR, groupId);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public synchronized RestSet<String> getGroupsUserBelongsTo(String userId) throws UserGroupStorageException {
        return getUserManager().getGroupsUserBelongsTo(userId);
    }

    /**
     * Local groups may change freely. For any other group both objects are cast to ILDAPUserGroup,
     * and the first of connection id, DN or name that differs from the stored copy is rejected.
     */
    private void checkForInvalidUpdates(IUserGroup modified, IUserGroup original) throws UserGroupInvalidInputException {
        // ok to change a local group as much as you want
        if (modified instanceof LocalUserGroup) {
            return;
        }

        ILDAPUserGroup mod = (ILDAPUserGroup) modified;
        ILDAPUserGroup orig = (ILDAPUserGroup) original;

        if (!mod.getConnectionId().equals(orig.getConnectionId())) {
            throw new UserGroupInvalidInputException(Messages.MsgKey.LDAP_GROUP_CANT_CHANGE_LDAP_CONNECTION);
        }
        if (!mod.getDN().equals(orig.getDN())) {
            throw new UserGroupInvalidInputException(Messages.MsgKey.LDAP_GROUP_CANT_CHANGE_DN);
        }
        if (!mod.getName().equals(orig.getName())) {
            throw new UserGroupInvalidInputException(Messages.MsgKey.LDAP_GROUP_CANT_CHANGE_NAME);
        }
    }

    /**
     * Reads the member list with its version, collects LDAP users whose connection id equals
     * connId, and writes the reduced set back under that version only when at least one user
     * matched. Because the comparison is connId.equals(...), a member with a null connection id is
     * kept.
     */
    private void utilRemoveLdapUsers(IUserGroup group, String connId) throws UserGroupStorageException,
                                                                             UserGroupResourceNotFoundException, UserGroupStaleDataException,
                                                                             UserGroupForbiddenException {
        String groupId = group.getResourceId();

        if (logger.isTraceEnabled()) {
            logger.trace("utilRemoveLdapUsers: " + groupId);
        }

        RestSet<IUser> members = getUsersInGroup(groupId);
        Set<IUser> toBeRemoved = new HashSet<IUser>();
        for (IUser member : members.resources()) {
            if (member instanceof ILDAPUser) {
                if (connId.equals(((ILDAPUser) member).getConnectionId())) {
                    toBeRemoved.add(member);
                }
            }
        }

        if (toBeRemoved.size() > 0) {
            Set<IUser> newMembers = new HashSet<IUser>(members.resources());
            newMembers.removeAll(toBeRemoved);
            setUsersInGroup(groupId, newMembers, members.getVersionInfo().getVersion());
        }
    }
    
    /**
     * Synchronized so that only one UserManager, and with it one listener registration, is created
     * per store instance.
     */
    private synchronized UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(kvReader);
        }
        return userManager;
    }
}
