/*
 * Builds the string key under which a user-group resource is stored, from a key type and a
 * resource id, and keeps both parts so callers can read them back without parsing. parse recovers
 * the id parameter from a stored key string and rebuilds the key with the type the caller
 * supplies.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

public class StorageKey {

    public enum KeyType {
        GROUP_MEMBERS,
        LDAP_CONNECTION,
        PRIMARY_LDAP_CONNECTION,
        USER_GROUP
    }

    private static final String RESOURCE_ID_PROPERTY = "id";

    private final String keyStr;

    private final String resourceId;

    private final KeyType type;

    public StorageKey(final KeyType type, final String resourceId) {
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(RESOURCE_ID_PROPERTY, resourceId);
        this.keyStr = StorageKeyFactory.createStorageKey(type.name(), params);
        this.resourceId = resourceId;
        this.type = type;
    }

    static StorageKey parse(final String keyStr, final KeyType type) {
        // The type comes from the argument, not from keyStr.
        final String groupId = StorageKeyFactory.getParamFromKey(keyStr, "id");
        return new StorageKey(type, groupId);
    }

    @Override
    public String toString() {
        return this.keyStr;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public KeyType getKeyType() {
        return this.type;
    }
}
