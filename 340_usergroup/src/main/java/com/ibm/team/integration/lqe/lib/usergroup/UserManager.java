package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONException;

/**
 * Keeps track of which groups contain which users and figures out which
 * groups a user belongs to.
 */
class UserManager {
    private final IKVStoreReader<ConfigStoreId> kvReader;
    private final Map<String, RestSet<String>> idToMembersMap; // mapping of groupId --> member user ids
    private boolean refreshRequired;

    UserManager(final IKVStoreReader<ConfigStoreId> kvReader) {
        this.kvReader = kvReader;

        // when we're created, we know we haven't read any data from the kvstore. so we will need
        // to refresh the first time anyone asks us to do anything
        this.refreshRequired = true;

        this.idToMembersMap = new HashMap<String, RestSet<String>>();
        // Any add, update or removal of a group-members key only marks the cache stale; the reload
        // happens lazily on the next query.
        this.kvReader.registerListener(StorageKey.KeyType.GROUP_MEMBERS + "%", new IKVStoreChangeListener() { //$NON-NLS-1$
            public synchronized void updated(final KeyValuePair updated) {
                refreshRequired = true;
            }

            public synchronized void removed(final String keyRemoved) {
                refreshRequired = true;
            }

            public synchronized void added(final KeyValuePair added) {
                refreshRequired = true;
            }

        });
    }

    /**
     * Scans every group, so cost grows with the number of groups. The result always includes the
     * fixed everyone ID, even for a user found in no stored group.
     */
    synchronized RestSet<String> getGroupsUserBelongsTo(final String userId) throws UserGroupStorageException {
        refreshIfNecessary();
        Set<String> groups = new HashSet<String>();
        for (String group : idToMembersMap.keySet()) {
            Set<String> members = idToMembersMap.get(group).resources();
            if (members.contains(userId)) {
                groups.add(group);
            }
        }

        // all users belong to the "everyone" group, even though they don't
        // exist as literal entries in the kvstore
        groups.add("588cf039-77bd-35b0-a8d5-1d1fab3f513d"); //$NON-NLS-1$

        // a null version info is OK here: the result doesn't depend on a
        // starting version #
        return new RestSet<String>(groups, null);
    }

    private synchronized void refreshIfNecessary() throws UserGroupStorageException {
        if (!refreshRequired) {
            return;
        }
        try {
            // Cleared first so groups whose keys were deleted disappear. If parsing fails partway,
            // the map is left partial but refreshRequired stays true, so the next call reloads
            // everything.
            this.idToMembersMap.clear();
            final List<KeyValuePair> memberData = kvReader.find(StorageKey.KeyType.GROUP_MEMBERS + "%"); //$NON-NLS-1$
            for (KeyValuePair kvp : memberData) {
                final StorageKey key = StorageKey.parse(kvp.key, StorageKey.KeyType.GROUP_MEMBERS);
                final Set<IUser> members = UserGroupUtil.jsonBytesToUsers(kvp.value);
                final Set<String> memberIds = new HashSet<String>();
                for (IUser member : members) {
                    memberIds.add(member.getUserId());
                }
                final VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
                final RestSet<String> membersRest = new RestSet<String>(memberIds, vInfo);
                this.idToMembersMap.put(key.getResourceId(), membersRest);
            }
            // Set only after every entry parsed, so a failed reload is retried.
            this.refreshRequired = false;
        }
        catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.MEMBERS_JSON_ERROR);
        }
        catch (UserGroupInvalidInputException e) {
            // need to convert to a different type of exception
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }
    }
}
