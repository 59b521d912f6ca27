/*
 * Represents a locally defined user group whose identity is its resource id alone, since equality
 * and hashing ignore name and description. A group built from a name gets an empty description,
 * because the base trims null to an empty string. The only type-specific JSON is a readOnly flag
 * on the built-in Everyone group. createNew assigns a fresh UUID before building, while
 * restoreExisting keeps the stored id.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LocalUserGroup extends RestResourceBase implements IUserGroup {

    public LocalUserGroup(final String name) {
        this(generateResourceId(), name);
    }

    LocalUserGroup(final String id, final String name) {
        super(id, name, null);
    }

    private LocalUserGroup(final JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public IResourceType getResourceType() {
        return IResourceType.LOCAL_GROUP;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LocalUserGroup) {
            LocalUserGroup other = (LocalUserGroup) o;
            return getResourceId().equals(other.getResourceId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getResourceId().hashCode();
    }

    @Override
    protected JSONObject toJsonSub() throws JSONException {
        final JSONObject json = new JSONObject();
        // readOnly is written as the string "true", not as a boolean, and only for the Everyone
        // id.
        if (getResourceId().equals(UserGroupConstants.EVERYONE_GROUP_ID)) {
            json.put("readOnly", "true");
        }
        return json;
    }

    public static IUserGroup createNew(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return new LocalUserGroup(assignResourceId(json));
    }

    public static IUserGroup restoreExisting(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return new LocalUserGroup(json);
    }
}
