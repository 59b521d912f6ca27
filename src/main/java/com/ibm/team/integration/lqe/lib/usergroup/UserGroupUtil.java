/*
 * Maps JSON to user and group objects and back. Parsing reads each object's "type" field and hands
 * it to the LDAP, JTS or local implementation's factory. Serialising goes the other way, writing
 * IDs as {"id": ...} objects or resources through their own toJson, as UTF-8. A fixed ID for the
 * Everyone group is also derived here.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class UserGroupUtil {

    private final static Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    private final static String JSON_ID_KEY = "id";

    /**
     * Returns the ID of the Everyone group
     */
    public static String generateEveryoneGroupId() {
        // A name-based UUID of the local-group type plus "Everyone" gives the same ID on every
        // call and every node, so it needs no storage.
        final String strToBeHashed = IResourceType.LOCAL_GROUP + "Everyone";
        return UUID.nameUUIDFromBytes(strToBeHashed.getBytes(CHARSET_UTF8)).toString();
    }

    public static Set<IUser> jsonStreamToUsers(final InputStream jsonStream) throws JSONException,
            UserGroupInvalidInputException {
        // Users go into a HashSet, so entries whose objects are equal collapse into one; an empty
        // JSON array gives an empty set.
        Set<IUser> users = new HashSet<IUser>();
        JSONArray usersJson = new JSONArray(jsonStream);
        for (int i = 0; i < usersJson.size(); i++) {
            JSONObject userJson = usersJson.getJSONObject(i);
            users.add(restoreExistingUser(userJson));
        }
        return users;
    }

    public static Set<IUser> jsonBytesToUsers(final byte[] jsonBytes) throws JSONException,
            UserGroupInvalidInputException {
        return jsonStreamToUsers(new ByteArrayInputStream(jsonBytes));
    }

    public static void idsToJsonStream(final Set<String> ids, final Writer writer) throws JSONException {
        idsToJsonArray(ids).write(writer);
    }

    public static <T extends IRestResource> byte[] resourcesToJsonBytes(final Collection<T> resources)
            throws JSONException {
        // An empty collection becomes the two bytes "[]".
        JSONArray jsonArray = new JSONArray();
        for (T resource : resources) {
            jsonArray.add(resource.toJson());
        }
        return jsonArray.toString().getBytes(CHARSET_UTF8);
    }

    private static JSONArray idsToJsonArray(final Set<String> ids) throws JSONException {
        // Each ID is wrapped as {"id": value}, in the set's iteration order.
        JSONArray jsonArray = new JSONArray();
        for (String id : ids) {
            JSONObject jsonUser = new JSONObject();
            jsonUser.put(JSON_ID_KEY, id);
            jsonArray.add(jsonUser);
        }
        return jsonArray;
    }

    public static IUserGroup createNewGroup(final JSONObject json) throws UserGroupInvalidInputException, JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json cannot be null");
        }
        // Groups have no JTS branch: anything not typed as LDAP, including an object with no
        // "type", becomes a local group.
        if (isLdapResource(json)) {
            return LDAPUserGroup.createNew(json);
        }
        else {
            return LocalUserGroup.createNew(json);
        }
    }

    public static IUserGroup restoreExistingGroup(final JSONObject json) throws UserGroupInvalidInputException,
            JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json cannot be null");
        }
        if (isLdapResource(json)) {
            return LDAPUserGroup.restoreExisting(json);
        }
        else {
            return LocalUserGroup.restoreExisting(json);
        }
    }

    public static IUserGroup restoreExistingGroupFromBytes(final byte[] bytes) throws UserGroupInvalidInputException,
            JSONException {
        if (bytes == null) {
            throw new IllegalArgumentException("input cannot be null");
        }
        // The bytes must hold one UTF-8 JSON object, not an array.
        String jsonStr = new String(bytes, CHARSET_UTF8);
        JSONObject json = new JSONObject(new StringReader(jsonStr));

        return restoreExistingGroup(json);
    }

    private static IUser restoreExistingUser(final JSONObject json) throws UserGroupInvalidInputException, JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json cannot be null");
        }
        // LDAP is tested before JTS, and anything matching neither, including an object with no
        // "type", falls back to a local user.
        if (isLdapResource(json)) {
            return LDAPUser.restoreExisting(json);
        }
        else if (isJtsResource(json)) {
            return JtsUser.restoreExisting(json);
        }
        else {
            return LocalUser.restoreExisting(json);
        }
    }

    /**
     * The resource itself is skipped by equals, so a set that already contains it passes unless
     * another member shares its name. The name match is case-sensitive.
     */
    static <T extends IRestResource> void checkForDuplicateNames(final T resource, final Set<T> resources)
            throws UserGroupInvalidInputException {
        String name = resource.getName();
        for (T r : resources) {
            if (!r.equals(resource) && r.getName().equals(name)) {
                throw new UserGroupInvalidInputException(Messages.MsgKey.DUPLICATE_NAMES_NOT_ALLOWED, name);
            }
        }
    }

    public static boolean isLdapResource(final JSONObject json) throws JSONException {
        // The match is a case-insensitive prefix, so "LDAP_USER" and "ldapGroup" both count.
        if (json.containsKey("type") /* a valid LDAP object is required to have a TYPE */
                && json.getString("type").toLowerCase().startsWith("ldap")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public static boolean isJtsResource(JSONObject json) {
        if (json.containsKey("type")) {
            // The input is upper-cased and must then equal the constant's name exactly; a prefix
            // is not enough.
            String resourceType = json.optString("type").toUpperCase();
            return IResourceType.JTS_USER.name().equals(resourceType);
        }
        return false;
    }
}
