/*
 * Keeps an in-memory map from each group id to the user ids in its member list, so finding a
 * user's groups needs no storage read while nothing has changed. A listener on GROUP_MEMBERS keys
 * marks the map stale on any add, update or removal, and the next lookup rebuilds it from a full
 * scan.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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
 * This class handles the finding of which groups a user belongs to.
 * It aggregates all of the GROUP_MEMBERS data into memory to make look-ups fast.
 * 
 * It accomplishes this by listening for any changes in the GROUP_MEMBERS data and marking the cached data as stale. 
 * The effect of this is that the next time the data is needed it is re-computed.
 */
class UserManager {
    /**
     * Keys are group resource ids parsed from the members keys; each value holds member user ids
     * plus that list's stored version and timestamp.
     */
    private final Map<String, RestSet<String>> idToMembersMap;
    private final IKVStoreReader<ConfigStoreId> kvReader;
    /**
     * Starts true so the first lookup builds the map.
     */
    private boolean refreshRequired;

    UserManager(IKVStoreReader<ConfigStoreId> kvReader) {
        this.kvReader = kvReader;
        this.refreshRequired = true;
        idToMembersMap = new HashMap<String, RestSet<String>>();
        // The callbacks only set the flag; the costly rebuild waits until the next lookup.
        this.kvReader.registerListener(StorageKey.KeyType.GROUP_MEMBERS + "%", new IKVStoreChangeListener() {
            @Override
            public synchronized void updated(KeyValuePair updated) {
                refreshRequired = true;
            }
            @Override
            public synchronized void removed(String keyRemoved) {
                refreshRequired = true;
            }
            @Override
            public synchronized void added(KeyValuePair added) {
                refreshRequired = true;
            }
        });
    }

    /**
     * Scans every group's member ids. The built-in group's id is always added, even for a user
     * found in no member list.
     */
    synchronized RestSet<String> getGroupsUserBelongsTo(String userId) throws UserGroupStorageException {
        refreshIfNecessary();
        Set<String> groups = new HashSet<String>();
        for (String group : idToMembersMap.keySet()) {
            Set<String> members = idToMembersMap.get(group).resources();
            if (members.contains(userId)) {
                groups.add(group);
            }
        }
        // always add the "Everyone" group.
        groups.add("588cf039-77bd-35b0-a8d5-1d1fab3f513d");
        return new RestSet<String>(groups, null);
    }

    /**
     * The flag is cleared only after the whole scan succeeds, so a JSON or content error leaves
     * the map partly rebuilt but still marked stale, and the next lookup tries again.
     */
    private synchronized void refreshIfNecessary() throws UserGroupStorageException {
        if (!refreshRequired) {
            return;
        }
        try {
            // (re)create the map
            idToMembersMap.clear();

            List<KeyValuePair> memberData = kvReader.find(StorageKey.KeyType.GROUP_MEMBERS + "%");
            for (KeyValuePair kvp : memberData) {
                // Recovers the group's resource id from the stored members key, so the map is
                // keyed the same way as group ids.
                StorageKey key = StorageKey.parse(kvp.key, StorageKey.KeyType.GROUP_MEMBERS);
                Set<IUser> members = UserGroupUtil.jsonBytesToUsers(kvp.value);
                Set<String> memberIds = new HashSet<String>();
                for (IUser member : members) {
                    memberIds.add(member.getUserId());
                }
                VersionInfo vInfo = new VersionInfo(kvp.version, kvp.timestamp);
                RestSet<String> membersRest = new RestSet<String>(memberIds, vInfo);
                idToMembersMap.put(key.getResourceId(), membersRest);
            }
            refreshRequired = false;
        } catch (JSONException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.MEMBERS_JSON_ERROR);
        } catch (UserGroupInvalidInputException e) {
            throw new UserGroupStorageException(e, Messages.MsgKey.STORAGE_ERROR, e.getMessage());
        }

    }
}
