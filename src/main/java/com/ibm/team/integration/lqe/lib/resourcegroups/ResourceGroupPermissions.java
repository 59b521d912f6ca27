package com.ibm.team.integration.lqe.lib.resourcegroups;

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

/**
 * Represents the permissions for resource group ID. A resouces group can inherit permissions from
 * parent groups.
 */
public class ResourceGroupPermissions implements IResourceGroupPermissions {

	/**
	 * Users and user groups are read-only views. Only the version can change after construction.
	 */
	private final boolean inheritPermissions;
	private final Map<String, IUser> users;
	private final Set<String> groupIds;
	private long version;

	/**
	 * Sort an enumeration of {@link IUser} by user ID according to the specified locales. Locales
	 * are ordered by priority.
	 */
	public static class UserComparator extends ObjectComparator<IUser> {

		public UserComparator(Enumeration<Locale> locales) {
			super(locales);
		}

		@Override
		public String getPrimaryKey(IUser instance) {
			return instance.getUserId();
		}

	}

	public ResourceGroupPermissions(byte[] blob, Long etagVersion) throws JSONException {
		// The blob must hold a JSON object in the format toJSON writes.
		this(new JSONObject(new ByteArrayInputStream(blob)), etagVersion);
	}

	/**
	 * Deserialize permissions from JSON.
	 * 
	 * @param json
	 *            the JSON object to parse
	 */
	public ResourceGroupPermissions(JSONObject json, Long etagVersion) throws JSONException {
		Map<String, IUser> usermap = new HashMap<String, IUser>();
		Set<String> groupset = new HashSet<String>();
		try {
			if (json.containsKey(RGConstants.JSON_KEY_AUTHORIZED_USERS)) {
				JSONArray juserList = json.getJSONArray(RGConstants.JSON_KEY_AUTHORIZED_USERS);
				// Entries that are not objects are skipped. If a user ID repeats, the later entry
				// replaces the earlier one.
				for (Object o : juserList) {
					if (o instanceof JSONObject) {
						IUser user = new User((JSONObject) o);
						usermap.put(user.getUserId(), user);
					}
				}
			}
			if (json.containsKey(RGConstants.JSON_KEY_AUTHORIZED_USER_GROUP_IDS)) {
				groupset.addAll(json.getJSONArray(RGConstants.JSON_KEY_AUTHORIZED_USER_GROUP_IDS));
			}
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(e);
		}
		// Read outside the try block, so a failure here is not wrapped. The flag is required,
		// unlike the two lists.
		this.inheritPermissions = json.getBoolean(RGConstants.JSON_KEY_INHERIT_PERMISSIONS);
		this.users = Collections.unmodifiableMap(usermap);
		this.groupIds = Collections.unmodifiableSet(groupset);
		// Unboxing a null etagVersion throws NullPointerException.
		this.version = etagVersion;
	}

	/**
	 * Create permissions for a resource group.
	 * 
	 * @param inheritPermissions
	 *            Inherit permissions from parent resources
	 * @param users
	 *            Map of user ID to user
	 * @param groupIds
	 *            Set of user group IDs with permissions to the resource
	 * @param etagVersion
	 *            version of the ETag
	 */
	public ResourceGroupPermissions(boolean inheritPermissions, Map<String, IUser> users,
			Set<String> groupIds, long etagVersion) {
		this.inheritPermissions = inheritPermissions;
		if (users == null) {
			this.users = Collections.emptyMap();
		} else {
			// The view wraps the caller's map without copying it, so later changes to that map
			// still show through.
			this.users = Collections.unmodifiableMap(users);
		}
		if (groupIds == null) {
			this.groupIds = Collections.emptySet();
		} else {
			this.groupIds = Collections.unmodifiableSet(groupIds);
		}
		this.version = etagVersion;
	}

	@Override
	public long getVersion() {
		return this.version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	public boolean getInheritPermissions() {
		return this.inheritPermissions;
	}

	@Override
	public Map<String, IUser> getAuthorizedUsers() {
		return this.users;
	}

	@Override
	public Set<String> getAuthorizedUserGroupIDs() {
		return this.groupIds;
	}

	// Sort authorized users according to the given locales
	@Override
	public JSONObject toJSON(Enumeration<Locale> preferredLocales) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(RGConstants.JSON_KEY_INHERIT_PERMISSIONS, getInheritPermissions());
		if (getAuthorizedUsers().size() > 0) {
			JSONArray authorizedUsers = new JSONArray();
			ArrayList<IUser> sortedUsers = new ArrayList<IUser>(getAuthorizedUsers().values());
			// Without locales, users are written in HashMap iteration order, which is unspecified.
			if (preferredLocales != null) {
				Collections.sort(sortedUsers, new UserComparator(preferredLocales));
			}
			for (IUser user : sortedUsers) {
				authorizedUsers.add(user.getJSON());
			}
			json.put(RGConstants.JSON_KEY_AUTHORIZED_USERS, authorizedUsers);
		}
		// Empty collections are omitted, and the reader treats missing keys as empty. The version
		// is never written and must be passed back in on reading.
		if (getAuthorizedUserGroupIDs().size() > 0) {
			json.put(RGConstants.JSON_KEY_AUTHORIZED_USER_GROUP_IDS, new JSONArray(
					getAuthorizedUserGroupIDs()));
		}
		return json;
	}

}
