package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import java.util.UUID;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A skeletal implementation of {@link IRestResource}.
 */
public abstract class RestResourceBase implements IRestResource {

    private final String id;

    private final String name;

    private final String description;

    private VersionInfo versionInfo;

    /**
     * Constructs a new REST resource.
     *
     * @param id a resource identifier.
     * @param name a name.
     * @param description a description.
     */
    protected RestResourceBase(final String id, final String name, final String description) {
        this.id = trim(id);
        this.name = trim(name);
        this.description = trim(description);
    }

    /**
     * Constructs a new REST resource from json.
     *
     * @param json the json holding id, name and description.
     * @throws JSONException if the json has no id.
     */
    public RestResourceBase(final JSONObject json)
            throws JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json can't be null");
        }
        this.id = trim(json.getString("id"));
        this.name = trim(json.optString("name"));
        this.description = trim(json.optString("description"));
    }

    @Override
    public String getResourceId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public synchronized VersionInfo getVersionInfo() {
        return this.versionInfo;
    }

    @Override
    public synchronized void setVersionInfo(VersionInfo vInfo) {
        this.versionInfo = vInfo;
    }

    /**
     * Checks that the resource has a name and a UUID identifier.
     *
     * @throws UserGroupException.UserGroupInvalidInputException if the name or id is missing or the id is invalid.
     */
    @Override
    public void validate() throws UserGroupException.UserGroupInvalidInputException {
        if (this.name.isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_RESOURCE_NAME);
        }
        if (this.id.isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_RESOURCE_ID,
                    this.name);
        } else {
            try {
                UUID.fromString(this.id).toString();
            } catch (IllegalArgumentException e) {
                throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.INVALID_RESOURCE_ID,
                        this.name, this.id);
            }
        }
    }

    @Override
    public final String toString() {
        try {
            return toJson().toString(true);
        } catch (JSONException e) {
            return "unexpected JSON exception";
        }
    }

    @Override
    public byte[] toJsonBytes() throws JSONException {
        return toJson().toString(false).getBytes(UserGroupConstants.CHARSET_UTF8);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject json = toJsonSub();
        json.put("id", this.id);
        json.put("name", this.name);
        json.put("type", getResourceType().name());
        json.put("description", this.description);
        return json;
    }

    /**
     * The type specific details should put themselves into a new json object.
     *
     * @return the type specific details
     * @throws JSONException if the details can't be written.
     */
    protected abstract JSONObject toJsonSub() throws JSONException;

    static String trim(String s) {
        return (s == null) ? "" : s.trim();
    }

    public static String generateResourceId() {
        return UUID.randomUUID().toString();
    }

    protected static JSONObject assignResourceId(final JSONObject resourceJson)
            throws JSONException {
        return resourceJson.put("id", generateResourceId());
    }
}
