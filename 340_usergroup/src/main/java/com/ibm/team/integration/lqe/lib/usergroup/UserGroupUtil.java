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

/**
 * Contains some handy methods for working with user and group objects.
 * <p>
 * <i>This class is thread-safe.</i>
 */
public class UserGroupUtil {
    private final static Charset CHARSET_UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$
    private final static String JSON_ID_KEY = "id"; //$NON-NLS-1$

    /**
     * Create a predictable ID for the single "everyone" group, derived from
     * its name.
     * 
     * @return the group ID
     */
    public static String generateEveryoneGroupId() {
        // Name-based (MD5, version 3) UUID of the type prefix plus "Everyone", so every node
        // derives the same ID without storing it. Changing the prefix or the charset changes the
        // ID.
        String name = IResourceType.LOCAL_GROUP + "Everyone"; //$NON-NLS-1$
        return UUID.nameUUIDFromBytes(name.getBytes(CHARSET_UTF8)).toString();
    }

    /**
     * Given a stream of JSON, reconstitute the {@link IUser} objects.
     *
     * @param jsonStream
     *     JSON array
     * @return a set of the users that were found (could be empty set
     *     if the input is empty)
     */
    public static Set<IUser> jsonStreamToUsers(final InputStream jsonStream) throws JSONException,
            UserGroupInvalidInputException {
        final Set<IUser> users = new HashSet<IUser>();
        // The input must be a JSON array of objects; an empty array gives an empty set. Users that
        // are equal collapse into one entry.
        final JSONArray usersJson = new JSONArray(jsonStream);
        for (int i = 0; i < usersJson.size(); i++) {
            final JSONObject userJson = usersJson.getJSONObject(i);
            users.add(restoreExistingUser(userJson));
        }
        return users;
    }

    /**
     * Same as {@link #jsonStreamToUsers(InputStream)}, but takes JSON as
     * a byte array.
     *
     * @param jsonBytes
     *     JSON array in byte array format
     * @return a set of the users that were found (could be empty set
     *     if the input is empty)
     */
    public static Set<IUser> jsonBytesToUsers(final byte[] jsonBytes) throws JSONException,
            UserGroupInvalidInputException {
        return jsonStreamToUsers(new ByteArrayInputStream(jsonBytes));
    }

    /**
     * Translate a set of ids into JSON for serialization.
     * 
     * @param ids
     *     to translate
     * @param writer
     *     where the JSON will be written into
     */
    public static void idsToJsonStream(final Set<String> ids, final Writer writer) throws JSONException {
        // Writes an array of objects each holding only an "id" key, e.g. {"a","b"} becomes
        // [{"id":"a"},{"id":"b"}], in the set's iteration order.
        idsToJsonArray(ids).write(writer);
    }

    /**
     * Given a set of resources, render them as a JSON array of resources, in
     * byte array format.
     *
     * @param <T>
     *     type of resource
     * @param resources
     *     to render as JSON
     * @return byte array of the resources JSON
     */
    public static <T extends IRestResource> byte[] resourcesToJsonBytes(final Collection<T> resources)
            throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (final T resource : resources) {
            jsonArray.add(resource.toJson());
        }
        // Encoded as UTF-8 to match the decoding in the restore methods, regardless of the
        // platform default charset.
        return jsonArray.toString().getBytes(CHARSET_UTF8);
    }

    private static JSONArray idsToJsonArray(final Set<String> ids) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (String id : ids) {
            JSONObject jsonUser = new JSONObject();
            jsonUser.put(JSON_ID_KEY, id);
            jsonArray.add(jsonUser);
        }
        return jsonArray;
    }

    /**
     * Create a new group object from JSON, LDAP or local as appropriate.
     *
     * @param json
     *     group information
     * @return the created group
     */
    @SuppressWarnings("nls")
    public static IUserGroup createNewGroup(final JSONObject json) throws UserGroupInvalidInputException, JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json cannot be null");
        }
        // Any "type" beginning with "ldap" in any letter case gives an LDAP group; every other
        // value, or no type at all, gives a local group.
        if (isLdapResource(json)) {
            return LDAPUserGroup.createNew(json);
        }
        else {
            return LocalUserGroup.createNew(json);
        }
    }

    /**
     * Restore an already-existing group from JSON, LDAP or local as appropriate.
     *
     * @param json
     *     group information
     * @return the restored group
     */
    @SuppressWarnings("nls")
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

    /**
     * Restore an already-existing group from JSON, provided as a byte array,
     * LDAP or local as appropriate.
     *
     * @param bytes
     *     byte array from which the JSON will be constructed
     * @return the restored group
     */
    public static IUserGroup restoreExistingGroupFromBytes(final byte[] bytes) throws UserGroupInvalidInputException,
            JSONException {
        if (null == bytes) {
            throw new IllegalArgumentException("input cannot be null");
        }
        // Decoded as UTF-8 so bytes from resourcesToJsonBytes round-trip on any platform.
        final String jsonStr = new String(bytes, CHARSET_UTF8);
        final JSONObject json = new JSONObject(new StringReader(jsonStr));
        return restoreExistingGroup(json);
    }

    /**
     * Restore an already-existing LDAP connection from JSON, provided as a byte
     * array.
     *
     * @param bytes
     *     byte array from which the JSON will be constructed
     * @return the restored connection
     */
    public static ILDAPConnection restoreExistingLDAPConnection(final byte[] bytes) throws JSONException {
        if (null == bytes) {
            throw new IllegalArgumentException("input cannot be null");
        }
        final String jsonStr = new String(bytes, CHARSET_UTF8);
        final JSONObject json = new JSONObject(new StringReader(jsonStr));
        return LDAPConnection.restoreExisting(json);
    }

    @SuppressWarnings("nls")
    private static IUser restoreExistingUser(final JSONObject json) throws UserGroupInvalidInputException,
            JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json cannot be null");
        }
        
        // Order matters: LDAP is checked first, then JTS, and any other or missing type falls back
        // to a local user.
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
     * Checks whether a set of resources contains a different resource with the
     * same name as the given one, since duplicate names aren't allowed. A set
     * containing the <i>exact</i> same resource is OK.
     *
     * @param resource
     *     the new resource you are planning to insert
     * @param resources
     *     the existing set of resources
     * @throws UserGroupInvalidInputException
     *     if there is a duplicate
     */
    static<T extends IRestResource> void checkForDuplicateNames(final T resource, final Set<T> resources)
            throws UserGroupInvalidInputException {
        final String name = resource.getName();
        for (T r : resources) {
            // Matching by equals lets a resource replace itself. Name comparison is
            // case-sensitive, and an empty set never throws.
            if (r.equals(resource)) {
                continue; // OK - set includes this one so we can replace it
            }
            else if (r.getName().equals(name)) {
                throw new UserGroupInvalidInputException(Messages.MsgKey.DUPLICATE_NAMES_NOT_ALLOWED, name);
            }
        }
    }

    /**
     * Determine whether this is LDAP JSON or not.
     *
     * @param json
     *     to look at
     * @return true if it is LDAP JSON
     * @throws JSONException
     *     if the JSON is incorrectly structured
     */
    @SuppressWarnings("nls")
    public static boolean isLdapResource(JSONObject json) throws JSONException {
        // The containsKey guard keeps getString from failing on a missing key; the prefix match
        // ignores letter case.
        if (json.containsKey("type")
                && json.getString("type").toLowerCase().startsWith("ldap")) {
            return true;
        }
        return false;
    }

    /**
     * Determine whether this is JTS user JSON or not.
     *
     * @param json
     *     to look at
     * @return true if it is JTS JSON
     */
    public static boolean isJtsResource(final JSONObject json) {
        // optString tolerates a missing type, which then never matches. Upper-casing makes the
        // comparison with the enum constant name case-insensitive.
        final String resourceType = json.optString("type").toUpperCase(); //$NON-NLS-1$
        return IResourceType.JTS_USER.name().equals(resourceType);
    }
}
