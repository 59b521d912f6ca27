/*
 * Keeps one JSON permission record per resource group in a key-value store, keyed by RGPKey, and
 * uses the store's record versions for optimistic concurrency. Reads can go through the reader
 * when allowCached is true, or straight to the store otherwise. Every write goes straight to the
 * store. The bulk removals read all records uncached through getAllPermissions, rebuild the
 * records they change, and commit them in one setAll call with the versions they read. Every
 * public method checks the reader's shutdown state, either directly or through getAllPermissions,
 * and turns key-value store exceptions into resource-group exceptions.
 */
package com.ibm.team.integration.lqe.lib.resourcegroups;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Implements CRUD operations for resource group permissions
 *
 * All permissions are stored in the KV Store
 *
 */
public class ResourceGroupPermissionsStore implements IResourceGroupPermissionsStore {
  private final static Log log = LogFactory.getLog(ResourceGroupPermissionsStore.class);
  /**
   * Taken from the reader in the constructor; used for uncached reads and for every add, set,
   * delete and setAll.
   */
  private final IKeyValueStore<ConfigStoreId> kvStore;
  /**
   * Serves cached reads when allowCached is true, and its shutdown flag decides whether this store
   * can still be used.
   */
  private final IKVStoreReader<ConfigStoreId> kvStoreReader;

  // ============================================================
  // Constructor
  // ============================================================

  public ResourceGroupPermissionsStore(IKVStoreReader<ConfigStoreId> kvStoreReader) {
    if (kvStoreReader == null) {
      throw new IllegalArgumentException("kvStoreReader must not be null");
    }
    this.kvStore = kvStoreReader.getKeyValueStore();
    this.kvStoreReader = kvStoreReader;
  }

  // ============================================================
  // Protected methods
  // ============================================================

  protected Log getLog() {
    return log;
  }

  /**
   * Throws an unchecked IllegalStateException once the reader is shut down, so calls fail before
   * any key-value access is tried.
   */
  protected void ensureState() {
    if (this.kvStoreReader.isShutdown()) {
      throw new IllegalStateException("KVStore Reader Terminated");
    }
  }


  // ============================================================
  // Interface methods
  // ============================================================

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#getPermissions(java.lang.String, boolean)
   */
  @Override
  public IResourceGroupPermissions getPermissions(String resourceGroupId, boolean allowCached) throws ResourceNotFoundException,
                                                                                              ResourceGroupException {
    if (resourceGroupId == null) {
      throw new IllegalArgumentException("resourceGroupId must not be null");
    }
    ensureState();
    ResourceGroupPermissions rgp = null;
    RGPKey key = new RGPKey(resourceGroupId);
    try {
      // The version from the returned pair is kept on the record, so a caller can pass it back as
      // expectedVersion to setPermissions or deletePermissions.
      KeyValuePair kvp = allowCached ? kvStoreReader.get(key.toString()) : kvStore.get(key.toString());
      rgp = new ResourceGroupPermissions(kvp.value, kvp.version);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    } catch (KeyNotFoundException e) {
      // Unlike getAllPermissions, this does not fall back to the default permissions, so a group
      // with no stored record fails here even if it is the default group.
      throw new ResourceNotFoundException(e);
    } catch (JSONException e) {
      throw new ResourceGroupException(e);
    }
    return rgp;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#setPermissions(java.lang.String, boolean, java.util.Map, java.util.Set, long)
   */
  @Override
  public IResourceGroupPermissions setPermissions(String resourceGroupId, boolean inheritPermissions, Map<String, IUser> users,
                                                  Set<String> groupIDs, long expectedVersion) throws ResourceVersionConflictException,
                                                                                            ResourceGroupException {
    if (resourceGroupId == null) {
      throw new IllegalArgumentException("resourceGroupId must not be null");
    }

    ensureState();

    RGPKey key = new RGPKey(resourceGroupId);
    long version;
    try {
      // The version 0 is only a placeholder; setVersion replaces it with the version the write
      // produces.
      ResourceGroupPermissions rgp = new ResourceGroupPermissions(inheritPermissions, users, groupIDs, 0l);
      byte[] bytes = rgp.toJSON(null).toString(false).getBytes();

      // An expectedVersion of 0 means the caller believes no record exists yet, so the add fails
      // with KeyAlreadyExistsException (reported as a conflict) if one appeared meanwhile. The
      // default-permissions check is skipped on this path, so a new record that matches the
      // defaults is still stored.
      if (expectedVersion == 0l) {
        // Add new permission
        version = kvStore.add(key.toString(), bytes);
      } else if (RGUtil.matchesDefaultPermissions(resourceGroupId, rgp)) {
        // If permission matches the default then remove explicit permission from store
        kvStore.delete(key.toString(), expectedVersion);
        // Returning version 0 sends the caller's next setPermissions down the add path. For
        // example, an update at version 5 that matches the defaults deletes the key and returns
        // version 0; a later call with 0 adds a fresh record.
        version = 0;
      } else {
        // Update new permission
        version = kvStore.set(key.toString(), bytes, expectedVersion);
      }
      rgp.setVersion(version);
      return rgp;
    } catch (JSONException e) {
      throw new ResourceGroupException(e);
    } catch (KeyAlreadyExistsException e) {
      throw new ResourceVersionConflictException(e);
    } catch (KeyNotFoundException e) {
      throw new ResourceVersionConflictException(e);
    } catch (VersionMismatchException e) {
      throw new ResourceVersionConflictException(e);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#deletePermissions(java.lang.String, java.lang.Long)
   */
  @Override
  public void deletePermissions(String resourceGroupId, Long expectedVersion) throws ResourceNotFoundException,
                                                                             ResourceVersionConflictException,
                                                                             ResourceGroupException {
    if (resourceGroupId == null) {
      throw new IllegalArgumentException("resourceGroupId must not be null");
    }

    ensureState();

    RGPKey key = new RGPKey(resourceGroupId);
    try {
      // A null expectedVersion deletes without any version check; any other value deletes only if
      // the stored version still matches. A KeyNotFoundException from either call becomes
      // ResourceNotFoundException.
      if (expectedVersion == null) {
        kvStore.forceDelete(key.toString());
      } else {
        kvStore.delete(key.toString(), expectedVersion);
      }
    } catch (KeyNotFoundException e) {
      throw new ResourceNotFoundException(e);
    } catch (VersionMismatchException e) {
      throw new ResourceVersionConflictException(e);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#getAllPermissions(boolean)
   */
  @Override
  public Map<String, IResourceGroupPermissions> getAllPermissions(boolean allowCached) throws ResourceGroupException {
    ensureState();

    List<KeyValuePair> kvps;
    try {
      // Both branches look up records by the same key pattern; the direct store call passes null
      // for its other two parameters.
      kvps = allowCached ? kvStoreReader.find(RGPKey.FIND_ALL_KEY_LIKE.toString()) : kvStore.find(RGPKey.FIND_ALL_KEY_LIKE.toString(),
                                                                                                  null, null);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    }

    Map<String, IResourceGroupPermissions> results = new HashMap<String, IResourceGroupPermissions>(kvps.size());
    for (KeyValuePair kvp : kvps) {
      IResourceGroupPermissions permissions;
      try {
        permissions = new ResourceGroupPermissions(kvp.value, kvp.version);
      } catch (JSONException e) {
        // A single record that fails to parse makes the whole call fail, so no partial map is
        // returned.
        throw new ResourceGroupException(e);
      }
      // Results are keyed by the group id recovered from the store key, not by the raw store key.
      results.put(RGPKey.fromKey(kvp.key).getGroupId(), permissions);
    }
    // The default group appears in the results even with no stored record. This matches
    // setPermissions, which deletes records equal to the defaults, so callers still see the
    // default group's effective permissions.
    if (!results.containsKey(RGConstants.DEFAULT_INDEX_GROUP_ID)) {
      // Add default permissions
      results.put(RGConstants.DEFAULT_INDEX_GROUP_ID, RGConstants.DEFAULT_INDEX_PERMISSIONS);
    }
    return results;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#removeUserGroupFromPermissions(java.lang.String)
   */
  @Override
  public void removeUserGroupFromPermissions(String userGroupId) throws ResourceVersionConflictException, ResourceGroupException {
    // Reads uncached so the versions used as expectations below come straight from the store.
    Map<String, IResourceGroupPermissions> permissionsMap = this.findPermissionsByUserGroup(userGroupId, false);

    Map<String, byte[]> entries = new HashMap<String, byte[]>();
    Map<String, Long> expectedVersions = new HashMap<String, Long>();

    try {
      for (String groupId : permissionsMap.keySet()) {
        IResourceGroupPermissions rgpCurrent = permissionsMap.get(groupId);
        // Works on a copy, so the record read from the store is left unchanged.
        Set<String> userGroupIds = new HashSet<String>(rgpCurrent.getAuthorizedUserGroupIDs());
        userGroupIds.remove(userGroupId);
        RGPKey key = new RGPKey(groupId);
        IResourceGroupPermissions rgpUpdated =
          new ResourceGroupPermissions(rgpCurrent.getInheritPermissions(), rgpCurrent.getAuthorizedUsers(), userGroupIds,
                                       rgpCurrent.getVersion());
        entries.put(key.toString(), rgpUpdated.toJSON(null).toString(false).getBytes());
        // Each group's expected version is the one just read. If any of them has changed since the
        // read, setAll raises VersionMismatchException and the caller gets a conflict.
        expectedVersions.put(key.toString(), rgpCurrent.getVersion());
      }
      // If no group lists the user group, setAll is still called, with two empty maps.
      kvStore.setAll(entries, expectedVersions);
    } catch (JSONException e) {
      throw new ResourceGroupException(e);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    } catch (KeyNotFoundException e) {
      throw new ResourceNotFoundException(e);
    } catch (VersionMismatchException e) {
      throw new ResourceVersionConflictException(e);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#removeUsersFromPermissions(java.lang.String, java.lang.Object)
   */
  @Override
  public void removeUsersFromPermissions(String jsonKey, Object jsonValue) throws ResourceVersionConflictException,
                                                                           ResourceGroupException {
    // Uncached read for the same reason as in removeUserGroupFromPermissions: the expected
    // versions must match the store.
    Map<String, IResourceGroupPermissions> permissionsMap = this.getAllPermissions(false);

    Map<String, byte[]> entries = new HashMap<String, byte[]>();
    Map<String, Long> expectedVersions = new HashMap<String, Long>();

    try {
      for (String groupId : permissionsMap.keySet()) {
        IResourceGroupPermissions rgpCurrent = permissionsMap.get(groupId);
        // A copy is edited so that removing users does not change the map whose values the inner
        // loop is iterating.
        Map<String, IUser> updatedUsers = new HashMap<String, IUser>(rgpCurrent.getAuthorizedUsers());
        boolean modified = false;
        for (IUser user : rgpCurrent.getAuthorizedUsers().values()) {
          JSONObject jsonUser = user.getJSON();
          // A user matches when its JSON holds jsonKey with a value equal to jsonValue. For
          // example, key "userId" with value "u1" removes every user whose JSON userId is "u1". A
          // null jsonValue throws NullPointerException here once a user has jsonKey.
          if (jsonUser.containsKey(jsonKey) && jsonValue.equals(jsonUser.get(jsonKey))) {
            modified = true;
            updatedUsers.remove(user.getUserId());
          }
        }
        // Only groups that lost a user are written, so untouched records keep their versions and
        // cannot cause a conflict.
        if (modified) {
          RGPKey key = new RGPKey(groupId);
          IResourceGroupPermissions rgpUpdated =
            new ResourceGroupPermissions(rgpCurrent.getInheritPermissions(), updatedUsers,
                                         rgpCurrent.getAuthorizedUserGroupIDs(), rgpCurrent.getVersion());
          entries.put(key.toString(), rgpUpdated.toJSON(null).toString(false).getBytes());
          expectedVersions.put(key.toString(), rgpCurrent.getVersion());
        }
      }
      kvStore.setAll(entries, expectedVersions);
    } catch (JSONException e) {
      throw new ResourceGroupException(e);
    } catch (KeyValueStoreException e) {
      throw new ResourceGroupException(e);
    } catch (KeyNotFoundException e) {
      throw new ResourceNotFoundException(e);
    } catch (VersionMismatchException e) {
      throw new ResourceVersionConflictException(e);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore#findPermissionsByUserGroup(java.lang.String, boolean)
   */
  @Override
  public Map<String, IResourceGroupPermissions> findPermissionsByUserGroup(String userGroupId, boolean allowCached) throws ResourceNotFoundException,
                                                                                                                  ResourceGroupException {
    // Because this goes through getAllPermissions, the default group can match even when it has no
    // stored record.
    Map<String, IResourceGroupPermissions> permissionsMap = this.getAllPermissions(allowCached);
    Map<String, IResourceGroupPermissions> resultMap = new HashMap<String, IResourceGroupPermissions>(permissionsMap.size());
    for (String groupId : permissionsMap.keySet()) {
      IResourceGroupPermissions permissions = permissionsMap.get(groupId);
      // Matching is by exact membership of the id in the authorized user-group set; if no group
      // matches, an empty map is returned.
      if (permissions.getAuthorizedUserGroupIDs().contains(userGroupId)) {
        resultMap.put(groupId, permissions);
      }
    }
    return resultMap;
  }

}
