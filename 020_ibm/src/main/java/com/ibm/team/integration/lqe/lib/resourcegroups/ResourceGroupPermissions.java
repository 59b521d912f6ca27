/*
 * Holds the permission set of one resource group: a flag saying whether permissions are inherited,
 * the authorized users keyed by user id, the authorized user group ids, and a version number. It
 * can be built from raw JSON bytes, from a parsed JSON object, or directly from values, and toJSON
 * writes it back using the same three keys the JSON constructor reads. The user map and group id
 * set are stored as unmodifiable wrappers, so after construction only the version can change.
 */
package com.ibm.team.integration.lqe.lib.resourcegroups;

import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.integration.lqe.lib.utils.ObjectComparator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

@SuppressWarnings("nls")
public class ResourceGroupPermissions implements IResourceGroupPermissions {

    private final boolean inheritPermissions;
    private final Map<String, IUser> users;
    private final Set<String> groupIds;
    private long version;

    /**
     * Orders users by user id when toJSON is given locales; how the locales affect the comparison
     * is left to ObjectComparator.
     */
    public static class UserComparator extends ObjectComparator<IUser> {
        public UserComparator(Enumeration<Locale> locales) {
            super(locales);
        }
        @Override
        public String getPrimaryKey(IUser o1) {
            return o1.getUserId();
        }
    }

    /**
     * Parses the bytes into a JSON object and hands it to the next constructor; version must not
     * be null, because it is unboxed into the long field there.
     */
    public ResourceGroupPermissions(byte [] jsonBytes, Long version) throws JSONException{
        this(new LqeJsonObject(new ByteArrayInputStream(jsonBytes)), version);
    }

    public ResourceGroupPermissions(JSONObject smJSON, Long version) throws JSONException{
        Map<String, IUser> userMap = new HashMap<String, IUser>();
        Set<String> ids = new HashSet<String>();
        try {
            // Both lists are optional and default to empty; entries in authorizedUsers that are
            // not JSON objects are skipped, and a later user with the same id replaces an earlier
            // one.
            if (smJSON.containsKey("authorizedUsers")) {
                JSONArray users = smJSON.getJSONArray("authorizedUsers");
                for(Object user : users) {
                    if (user instanceof JSONObject) {
                        User u = new User((JSONObject)user);
                        userMap.put(u.getUserId(), u);
                    }
                }
            }
            if (smJSON.containsKey("authorizedUserGroupIDs")) {
                JSONArray usergroups = smJSON.getJSONArray("authorizedUserGroupIDs");
                // Copying into a set collapses duplicate group ids.
                ids.addAll(usergroups);
            }
        } catch (JSONException jsonE) {
            // A JSONException is rethrown unchanged, and anything else, such as a failure while
            // building a User, is wrapped, so callers only see JSONException.
            throw jsonE;
        } catch (Exception e) {
            throw new JSONException(e);
        }
        // Unlike the two lists, inheritPermissions is read with no containsKey check.
        inheritPermissions = smJSON.getBoolean("inheritPermissions");
        users = Collections.unmodifiableMap(userMap);
        groupIds = Collections.unmodifiableSet(ids);
        this.version = version;
    }

    /**
     * @param i_inheritPermissions
     * @param i_users
     * @param i_groupIds
     * @param version
     */
    public ResourceGroupPermissions(boolean i_inheritPermissions,
                                    Map<String, IUser> i_users,
                                    Set<String> i_groupIds,
                                    long version) {
        inheritPermissions = i_inheritPermissions;
        // Null collections become empty immutable ones, so the getters never return null; non-null
        // ones are only wrapped, so later changes the caller makes to them still show through.
        if (i_users == null) {
            users = Collections.emptyMap();
        } else {
            users = Collections.unmodifiableMap(i_users);
        }
        if (i_groupIds == null) {
            groupIds = Collections.emptySet();
        } else {
            groupIds = Collections.unmodifiableSet(i_groupIds);
        }
        this.version = version;
    }

    @Override
    public long getVersion() {
        return version;
    }

    /**
     * The version is the only field that can change after construction.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public boolean getInheritPermissions() {
        return inheritPermissions;
    }
    @Override
    public Map<String, IUser> getAuthorizedUsers() {
        return users;
    }
    @Override
    public Set<String> getAuthorizedUserGroupIDs() {
        return groupIds;
    }

    @Override
    public JSONObject toJSON(Enumeration<Locale> locales) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("inheritPermissions", getInheritPermissions());
        // An empty user map or an empty group id set is left out of the JSON, which the JSON
        // constructor reads back as empty; without locales, users keep the map's iteration order.
        if (getAuthorizedUsers().size() > 0) {
            JSONArray userJSON = new JSONArray();
            ArrayList<IUser> users = new ArrayList<IUser>(getAuthorizedUsers().values());
            if (locales != null) {
                Collections.sort(users, new UserComparator(locales));
            }

            for (IUser user : users) {
                userJSON.add(user.getJSON());
            }
            json.put("authorizedUsers", userJSON);
        }
        if (getAuthorizedUserGroupIDs().size() > 0) {
            json.put("authorizedUserGroupIDs", new JSONArray(getAuthorizedUserGroupIDs()));
        }
        return json;
    }
}
