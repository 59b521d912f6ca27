/*
 * Keeps user groups and their member lists as JSON records in a key/value store. Each group has
 * one record under a group key and a separate record under a members key, and each record has its
 * own version. Reads rebuild groups from JSON and attach the record's version and timestamp.
 * Writes pass the caller's expected version to the store, so a concurrent change surfaces as a
 * stale-data error. The constructor seeds a built-in Everyone group, which the update, remove and
 * member-setting paths refuse to change, and store and JSON failures are rethrown as
 * UserGroupException subtypes.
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
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages.MsgKey;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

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
 * Implements an IUserGroupStore using a Key/Value Store.
 */
public class UserGroupStore implements IUserGroupStore {

    /**
     * Logs under the interface's category rather than this class's, so trace output from this
     * store appears under the IUserGroupStore logger name.
     */
    private static final Log logger = LogFactory.getLog(IUserGroupStore.class);
    /********************************************************************************************\
     * Initialization and Member Variables
     */
    private final IKeyValueStore<ConfigStoreId> kvStore;
    /**
     * Kept alongside the store itself because the lazily built UserManager is constructed from the
     * reader, not from the raw store.
     */
    private final IKVStoreReader<ConfigStoreId> kvReader;

    /**
     * Created on first use by getUserManager and reused after that; it stays null until a
     * membership lookup is made.
     */
    private UserManager userManager;
    /**
     * Guards initialize so the Everyone seeding runs at most once per instance.
     */
    private boolean initialized = false;

    /** constructs a usergroup store backed by the given key/value store reader */
    public UserGroupStore(IKVStoreReader<ConfigStoreId> kvReader) {
        // The writable store is taken from the reader, so both fields refer to the same underlying
        // data.
        this.kvStore = kvReader.getKeyValueStore();
        this.kvReader = kvReader;
        // Runs before the object is returned, so every instance can rely on the Everyone group
        // record being present in the store.
        initialize();
    }

    /** initialize the store creating the everyone group if it isn't already there */
    private synchronized void initialize() {
        if (initialized)
            return;
        // The seeding goes through addGroupInternal rather than addGroup, because addGroup rejects
        // the name Everyone.
        try {
            JSONObject json = new JSONObject();
            // This fixed id is the same literal that getEveryoneGroup and setUsersInGroup compare
            // against, so all three must change together.
            json.put("id", "588cf039-77bd-35b0-a8d5-1d1fab3f513d");
            json.put("name", "Everyone");
            json.put("description", "Built-in group containing all LQE users");
            // A duplicate-key failure here means another instance on the same store already seeded
            // the group, so construction stays repeatable over shared data.
            addGroupInternal(LocalUserGroup.restoreExisting(json));
        } catch (UserGroupDuplicateKeyException e) {
            // the everyone group already exists
        } catch (UserGroupStorageException e) {
            // Any other failure while seeding leaves the store without its built-in group, so
            // construction is aborted with an unchecked exception.
            throw new IllegalStateException(e);
        } catch (UserGroupInvalidInputException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        // Set only after seeding succeeded or the group was found to exist; if an exception was
        // thrown above, this line is not reached.
        initialized = true;
    }

    /********************************************************************************************\
     * Main API implementation
     */
    @Override
    public RestSet<IUserGroup> getAllGroups() throws UserGroupStorageException {
        try {
            // Queries with the user-group key type followed by a % wildcard to collect every group
            // record in one call; member-list records use a different key type and are not part of
            // this result.
            List<KeyValuePair> groupData = kvStore.find(StorageKey.KeyType.USER_GROUP + "%", null, null);
            Set<IUserGroup> groups = new HashSet<IUserGroup>();

            // Each stored record is parsed, turned into the matching group type by UserGroupUtil,
            // and stamped with that record's own version and timestamp so callers can later update
            // or delete it optimistically.
            for (KeyValuePair kvp : groupData ) {
                JSONObject jsonGroup = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
                VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
                IUserGroup group = UserGroupUtil.restoreExistingGroup(jsonGroup);
                group.setVersionInfo(vInfo);
                groups.add(group);
            }
            // The set carries no version of its own, because each group already holds its version
            // individually.
            return new RestSet<IUserGroup>(groups, null);
        } catch (JSONException e) {
            // A record that cannot be parsed fails the whole listing instead of being skipped.
            throw new UserGroupStorageException(e, MsgKey.GROUP_JSON_ERROR);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (UserGroupInvalidInputException e) {
            // Invalid input while restoring stored data counts as a storage problem, since the
            // caller supplied nothing.
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    /**
     * Reads one group record by id and attaches its stored version and timestamp, the version that
     * updateGroup and removeGroup expect back from callers.
     */
    @Override
    public IUserGroup getGroupById(String groupId) throws UserGroupStorageException, UserGroupResourceNotFoundException {
        try {
            StorageKey key = new StorageKey(StorageKey.KeyType.USER_GROUP, groupId);
            KeyValuePair kvp = kvStore.get(key.toString());
            JSONObject jsonGroup = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
            VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
            IUserGroup group = UserGroupUtil.restoreExistingGroup(jsonGroup);
            group.setVersionInfo(vInfo);
            return group;
        } catch (KeyNotFoundException e) {
            // A missing key becomes a not-found error carrying the requested id.
            throw new UserGroupResourceNotFoundException(MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (JSONException e) {
            // Unlike getAllGroups, the parse cause is dropped here and only the group id is passed
            // as a message argument.
            throw new UserGroupStorageException(MsgKey.GROUP_JSON_ERROR, groupId);
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    @Override
    public IUserGroup getEveryoneGroup() throws UserGroupStorageException, UserGroupResourceNotFoundException {
        // Looks the built-in group up in the store by its fixed id, so callers get its current
        // version info and not a new object.
        return this.getGroupById("588cf039-77bd-35b0-a8d5-1d1fab3f513d");
    }

    @Override
    public synchronized IUserGroup addGroup(IUserGroup group) throws UserGroupStorageException, UserGroupDuplicateKeyException, UserGroupInvalidInputException {
        // The trace message says createGroup, the name used for this operation in the log.
        if (logger.isTraceEnabled()) {
            logger.trace("createGroup: " + group);
        }
        // The name test is an exact, case-sensitive comparison, so a name such as everyone is not
        // rejected by this check.
        if (group.getName().equals("Everyone")) {
            throw new UserGroupInvalidInputException(MsgKey.CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP);
        }
        // Reads every group to check for a name clash before writing; the method is synchronized,
        // so two adds on this instance cannot both pass the check with the same name.
        UserGroupUtil.checkForDuplicateNames(group, this.getAllGroups().resources());
        return addGroupInternal(group);

    }

    /** utility for adding a group and its empty members list */
    private synchronized IUserGroup addGroupInternal(IUserGroup group) throws UserGroupStorageException, UserGroupDuplicateKeyException {
        // Writes the group record and its empty member list with the same timestamp, then reads
        // the group back so the result carries the version the store assigned.
        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, group.getResourceId());
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            // add, unlike set, fails with KeyAlreadyExistsException when the key is present, so an
            // existing group with this resource id is never overwritten.
            kvStore.add(groupKey.toString(), group.toJsonBytes(), tsNow);

            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, group.getResourceId());
            byte[] emptyMembers = UserGroupUtil.resourcesToJsonBytes(new HashSet<IUser>());
            // Every group gets a member-list record at creation, so getUsersInGroup and
            // setUsersInGroup can find a key for any group added here.
            kvStore.add(membersKey.toString(), emptyMembers, tsNow);
            return getGroupById(group.getResourceId());
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, MsgKey.GROUP_JSON_ERROR, group.getName());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyAlreadyExistsException e) {
            // Maps the store's existing-key error to a duplicate error naming the group; for the
            // Everyone seed, initialize treats this as already done.
            throw new UserGroupDuplicateKeyException(e, MsgKey.GROUP_ALREADY_EXISTS, group.getName());
        } catch (UserGroupResourceNotFoundException e) {
            // A group that cannot be read back right after being written is reported as a storage
            // failure, not as a not-found condition.
            throw new UserGroupStorageException(MsgKey.GROUP_NOT_FOUND);
        }
    }

    /**
     * currentVersion is the version the caller last read; the store write fails as stale data if
     * the record has moved on since then.
     */
    @Override
    public synchronized IUserGroup updateGroup(IUserGroup group, long currentVersion) throws UserGroupStorageException,
            UserGroupInvalidInputException, UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("updateGroup: " + group);
        }
        // Compares with the stored Everyone group through IUserGroup.equals, so what counts as the
        // same group is decided by that equals implementation.
        if (group.equals(this.getEveryoneGroup())) {
            throw new UserGroupForbiddenException(MsgKey.CANNOT_MODIFY_EVERYONE_GROUP);
        }
        if (group.getName().equals("Everyone")) {
            throw new UserGroupInvalidInputException(MsgKey.CANNOT_HAVE_THE_SAME_NAME_AS_EVERYONE_GROUP, group.getName());
        }
        // The same name checks as addGroup run again, so a rename cannot take the reserved name or
        // the name of another group.
        UserGroupUtil.checkForDuplicateNames(group, this.getAllGroups().resources());
        // Loads the stored copy first, so a missing group fails here as not found before anything
        // is written.
        checkForInvalidUpdates(group, getGroupById(group.getResourceId()));
        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, group.getResourceId());
            // set replaces the record only if its version still equals currentVersion; the member
            // list is left untouched.
            kvStore.set(groupKey.toString(), group.toJsonBytes(), currentVersion);
            return getGroupById(group.getResourceId());
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, MsgKey.GROUP_JSON_ERROR, group.getName());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (VersionMismatchException e) {
            // A version mismatch means someone else changed the group after the caller read it;
            // the caller must fetch it again and retry.
            throw new UserGroupStaleDataException(MsgKey.GROUP_STALE_DATA, group.getName());
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(MsgKey.GROUP_NOT_FOUND, group.getName());
        }
    }

    /**
     * Deletes the group record under optimistic versioning, then its member list without a version
     * check.
     */
    @Override
    public synchronized void removeGroup(String groupId, long expectedVersion) throws UserGroupStorageException,
            UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException {
        if (logger.isTraceEnabled()) {
            logger.trace("removeGroup: " + groupId);
        }
        // Checks the id against the stored Everyone group, so this read runs before any deletion
        // is attempted.
        if (groupId.equals(this.getEveryoneGroup().getResourceId())) {
            throw new UserGroupForbiddenException(MsgKey.CANNOT_REMOVE_EVERYONE_GROUP);
        }
        try {
            StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, groupId);
            // If this versioned delete fails, control leaves before the member list is touched.
            kvStore.delete(groupKey.toString(), expectedVersion);
            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);
            // The member list has its own version, which the caller was not asked for, so it is
            // removed unconditionally once the group record is gone.
            kvStore.forceDelete(membersKey.toString());
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyNotFoundException e) {
            // Raised when the group key is absent, or when the member-list key is absent, if
            // forceDelete reports that case.
            throw new UserGroupResourceNotFoundException(MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (VersionMismatchException e) {
            throw new UserGroupStaleDataException(MsgKey.GROUP_STALE_DATA, groupId);
        }
    }

    /** remove all references to the given connection id */
    @Override
    public synchronized void removeLdapConnectionReferences(String connId) throws UserGroupStorageException,
            UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException {
        // Removes an LDAP group entirely when it belongs to connId, and for a group that is not an
        // LDAP group it strips only that connection's LDAP users from its member list.
        if (logger.isTraceEnabled()) {
            logger.trace("removeLdapConnectionReferences: " + connId);
        }

        // The groups come from a single listing, so each removal uses the version read at that
        // moment and fails as stale data if a group changed in between.
        for (IUserGroup group : getAllGroups().resources()) {
            // LDAP groups bound to some other connection match neither branch and are left as they
            // are.
            if (group instanceof ILDAPUserGroup) {
                ILDAPUserGroup ldapGroup = (ILDAPUserGroup) group;
                if (ldapGroup.getConnectionId().equals(connId)) {
                    this.removeGroup(group.getResourceId(), group.getVersionInfo().getVersion());
                }
            } else {
                utilRemoveLdapUsers(group, connId);
            }
        }
    }

    /** returns a set of users refered to from the group. */
    @Override
    public synchronized RestSet<IUser> getUsersInGroup(String groupId) throws UserGroupStorageException,
            UserGroupResourceNotFoundException {
        // Traces without an isTraceEnabled guard, so the message string is built even when tracing
        // is off.
        logger.trace("getUsersInGroup: " + groupId);
        try {
            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);
            // The member list is a separate record from the group, with its own version, and that
            // version is the one setUsersInGroup expects back.
            KeyValuePair kvp = kvStore.get(membersKey.toString());
            Set<IUser> members = UserGroupUtil.jsonBytesToUsers(kvp.value);
            // Unlike getAllGroups, the returned set carries version info, because the member list
            // is versioned as one unit.
            VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
            logger.debug("getUsersInGroup: members: " + members);
            return new RestSet<IUser>(members, vInfo);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        } catch (KeyNotFoundException e) {
            // Not found here means the group has no member-list record, which is also the case for
            // an unknown group id.
            throw new UserGroupResourceNotFoundException(MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, MsgKey.GROUP_JSON_ERROR);
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }


    /** updates the user list of the given group */
    @Override
    public synchronized VersionInfo setUsersInGroup(String groupId, Set<IUser> users, long currentVersion) throws UserGroupResourceNotFoundException,
            UserGroupStaleDataException, UserGroupStorageException, UserGroupForbiddenException {
        // Replaces the whole member list of a group, provided the list's version still equals
        // currentVersion.
        if (logger.isTraceEnabled()) {
            logger.trace("setUsersInGroup: " + groupId);
        }
        logger.debug("setUsersInGroupInternal: new users: " + users);
        // Compares against the fixed id directly, so no store read happens before the Everyone
        // group is refused.
        if (groupId.equals("588cf039-77bd-35b0-a8d5-1d1fab3f513d")) {
            throw new UserGroupForbiddenException(MsgKey.CANNOT_MODIFY_EVERYONE_GROUP);
        }

        // null and invalid users are silently dropped instead of raising a validation error
        Set<IUser> clean = new HashSet<IUser>();
        // users must not be null because it is iterated here; nulls inside the set are skipped.
        // For example, {a, null, b} where b fails validation is stored as {a}.
        for (IUser user : users) {
            if (user == null)
                continue;
            // validate signals a bad user by throwing; such users are dropped rather than failing
            // the whole call.
            try {
                user.validate();
            } catch (UserGroupException.UserGroupInvalidInputException e) {
                continue;
            }
            clean.add(user);
        }
        // From here on only the filtered set is serialized.
        users = clean;

        try {
            byte[] userBytes = UserGroupUtil.resourcesToJsonBytes(users);
            StorageKey membersKey = new StorageKey(StorageKey.KeyType.GROUP_MEMBERS, groupId);
            // set returns the new version of the member-list record; a version mismatch becomes
            // stale data and a missing key becomes not found.
            long version = kvStore.set(membersKey.toString(), userBytes, currentVersion);
            // The timestamp is taken locally after the write rather than read back from the store,
            // so it can differ slightly from the stored timestamp.
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            return new VersionInfo(version, tsNow);
        } catch (KeyNotFoundException e) {
            throw new UserGroupResourceNotFoundException(MsgKey.GROUP_NOT_FOUND, groupId);
        } catch (VersionMismatchException e) {
            throw new UserGroupStaleDataException(MsgKey.GROUP_STALE_DATA, groupId);
        } catch (JSONException e) {
            throw new UserGroupStorageException(MsgKey.GROUP_JSON_ERROR, groupId);
        } catch (KeyValueStoreException e) {
            throw new UserGroupStorageException(e, MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }

    /**
     * Delegates to UserManager, which is created on the first call.
     */
    @Override
    public synchronized RestSet<String> getGroupsUserBelongsTo(String userId, boolean caseInsensitive)
            throws UserGroupStorageException {
        return getUserManager().getGroupsUserBelongsTo(userId, caseInsensitive);
    }

    /** utility routine run on update to make sure someone isn't modifying things they shouldn't */
    private void checkForInvalidUpdates(IUserGroup modified, IUserGroup original) throws UserGroupInvalidInputException {
        // Local groups have no fields locked against change, so they pass without comparison.
        if (modified instanceof LocalUserGroup) {
            return;
        }
        // For any other group, both the modified and the stored copy are cast to the LDAP type, so
        // the stored group is assumed to be an LDAP group too.
        ILDAPUserGroup mod = (ILDAPUserGroup) modified;
        ILDAPUserGroup orig = (ILDAPUserGroup) original;
        // Connection, DN and name are checked in that order and the first difference is reported;
        // an LDAP group keeps all three as they were stored.
        if (!mod.getConnectionId().equals(orig.getConnectionId())) {
            throw new UserGroupInvalidInputException(MsgKey.LDAP_GROUP_CANT_CHANGE_LDAP_CONNECTION);
        }
        if (!mod.getDN().equals(orig.getDN())) {
            throw new UserGroupInvalidInputException(MsgKey.LDAP_GROUP_CANT_CHANGE_DN);
        }
        if (!mod.getName().equals(orig.getName())) {
            throw new UserGroupInvalidInputException(MsgKey.LDAP_GROUP_CANT_CHANGE_NAME);
        }
    }

    /** utility routine to remove all ldap references to the given connection id */
    private void utilRemoveLdapUsers(IUserGroup group, String connId) throws UserGroupStorageException,
            UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException {
        // Reads the group's member list, collects the LDAP users whose connection id equals
        // connId, and writes back the rest using the list's version.
        String groupId = group.getResourceId();
        if (logger.isTraceEnabled()) {
            logger.trace("utilRemoveLdapUsers: " + groupId);
        }

        RestSet<IUser> members = this.getUsersInGroup(groupId);
        Set<IUser> toBeRemoved = new HashSet<IUser>();
        for (IUser member : members.resources()) {
            // connId is the receiver of equals, so a member with no connection id simply does not
            // match. Non-LDAP members are always kept.
            if (member instanceof ILDAPUser && connId.equals(((ILDAPUser)member).getConnectionId())) {
                toBeRemoved.add(member);
            }
        }
        // Writes only when something was removed, so unaffected groups keep their member-list
        // version unchanged.
        if (toBeRemoved.size() > 0) {
            Set<IUser> newMembers = new HashSet<IUser>(members.resources());
            newMembers.removeAll(toBeRemoved);
            // For example, members {u1 on c1, u2 local} with connId c1 are written back as {u2};
            // if the list changed since the read, this fails as stale data.
            this.setUsersInGroup(groupId, newMembers, members.getVersionInfo().getVersion());
        }
    }

    /** manager for dealing with user storage key/values */
    private synchronized UserManager getUserManager() {
        // Synchronized lazy creation, so concurrent first calls on this instance share a single
        // UserManager.
        if (userManager == null)
            userManager = new UserManager(kvReader);
        return userManager;
    }
}
