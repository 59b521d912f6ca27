package com.ibm.team.lpa.common.jts.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class User extends AbstractModeledItemResource {
	/** Internal Jazz identifier for a particular user. */
	private final String itemId;
	
	/** User id associated with the user. */
	private final String userId;

	/** Display name associated with the user. */
	private final String name;

	/** Email address associated with the user. */
	private final String email;
	
	/** Roles associated with the user. */
	private final List<String> roles;
	
	/** Whether the user has the Jazz Admin Role. */
	private boolean jazzAdmin = false;

	/** Whether the user has the Jazz DWadmin Role. */
	private boolean jazzDWAdmin = false;

	/** Whether the user has the Jazz Project Admin Role. */
	private boolean jazzProjectsAdmin = false;

	/** Whether the user has the Jazz User Role. */
	private boolean jazzUser = false;

	/** Whether the user has the Jazz Guest Role. */
	private boolean jazzGuest = false;

	/**
	 * The roles list is kept by reference, not copied. Later changes by the caller show up in
	 * getRoles, but the flags are computed only once, here. A null list becomes an immutable empty
	 * list.
	 */
	public User(String itemId, String userId, String name, String email, List<String> roles) {
		this.itemId = itemId;
		this.userId = userId;
		this.name = name;
		this.email = email;
		if (roles == null)
			this.roles = Collections.emptyList();
		else 
			this.roles = roles;
		
		// Flags only ever go from false to true, so several roles combine into their union. Names
		// that fromString does not know are skipped.
		for (String role : this.roles) {
			JazzRole jazzRole = JazzRole.fromString(role);
			if (jazzRole != null) {
				// Cases fall through: each role also grants the roles below it.
				switch(jazzRole) {
				// For example, ["JazzDWAdmins"] sets DWAdmin, ProjectsAdmin, User and Guest but
				// not Admin, and ["JazzGuests"] sets only Guest. Reordering these cases changes
				// which roles imply which.
				case ADMIN:
					jazzAdmin = true;
				case DWADMIN:
					jazzDWAdmin = true;
				case PROJECT_ADMIN:
					jazzProjectsAdmin = true;
				case USER: 
					jazzUser = true;
				case GUEST:
					jazzGuest = true;
				}
			}
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public List<String> getRoles() {
		return roles;
	}
	
	public boolean isJazzAdmin() {
		return jazzAdmin;
	}

	public boolean isJazzDWAdmin() {
		return jazzDWAdmin;
	}

	public boolean isJazzProjectsAdmin() {
		return jazzProjectsAdmin;
	}

	public boolean isJazzUser() {
		return jazzUser;
	}

	public boolean isJazzGuest() {
		return jazzGuest;
	}

	/**
	 * Identity rests on itemId alone: two Users with the same itemId are equal even if their
	 * names, emails or roles differ. itemId must be non-null, or this and hashCode throw
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object compareTo) {
		if (compareTo == this)
			return true;
		else if ((compareTo != null) && (compareTo instanceof User)) {
			User oUser = (User) compareTo;
			return oUser.getItemId().equals(getItemId());
		}
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Uses only itemId, matching equals, so equal Users always hash alike.
		return getItemId().hashCode();
	}

	/**
	 * Creates a JSONObject from the internal fields of a User
	 * 
	 * @return the JSONObject.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject getJSONObject() {
		JSONObject result = new JSONObject();

		result.put("itemId", getItemId());
		result.put("userId", getUserId());
		result.put("name", getName());
		result.put("email", getEmail());
		JSONArray rolesJSONArray = new JSONArray();
		for (String role: getRoles()) {
			rolesJSONArray.add(role);
		}
		// The role flags are not written out; a reader has to derive them again from "roles".
		result.put("roles", rolesJSONArray);

		return result;
	}
}
