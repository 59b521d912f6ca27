/*
 * Defines a user group whose identity is its resource id: equals and hashCode compare only ids, so
 * groups with different names but the same id are equal. New groups get an id from
 * generateResourceId, JSON create requests get one from assignResourceId, and restored data keeps
 * the id in its JSON. toJsonSub supplies the group-specific JSON fields, which are empty except
 * for one fixed id.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * User group that includes only local LQE users.
 */
public class LocalUserGroup extends RestResourceBase implements IUserGroup {
	public LocalUserGroup(String name) {
		this(name, null);
	}

	public LocalUserGroup(String name, String description) {
		this(RestResourceBase.generateResourceId(), name, description);
	}

	LocalUserGroup(String id, String name, String description) {
		super(id, name, description);
	}

	/**
	 * This constructor is private, so outside code reaches it only through createNew and
	 * restoreExisting.
	 */
	private LocalUserGroup(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public IResourceType getResourceType() {
		return IResourceType.LOCAL_GROUP;
	}

	@Override
	public boolean equals(Object o) {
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
		JSONObject json = new JSONObject();

		// the built-in group of all local users is read-only
		if (getResourceId().equals("588cf039-77bd-35b0-a8d5-1d1fab3f513d")) {
			// The flag is stored as the string "true", not as a JSON boolean.
			json.put("readOnly", "true");
		}

		return json;
	}

	public static IUserGroup createNew(JSONObject json) throws JSONException, UserGroupInvalidInputException {
		return new LocalUserGroup(RestResourceBase.assignResourceId(json));
	}

	public static IUserGroup restoreExisting(JSONObject json) throws JSONException, UserGroupInvalidInputException {
		return new LocalUserGroup(json);
	}
}
