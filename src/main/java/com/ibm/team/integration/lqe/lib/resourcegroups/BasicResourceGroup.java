/*
 * Holds a resource group's ID, parent ID, label, description and type as mutable fields, filled
 * either from explicit values or from a JSON object. toJSON writes the fields under the same
 * RGConstants keys the JSON constructor reads, storing the type by its enum name, so its output
 * can be parsed back. equals and hashCode both take all five properties into account.
 */
package com.ibm.team.integration.lqe.lib.resourcegroups;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Basic implementation of {@link IResourceGroup}. This implementation essentially only provides
 * setters and getters for an {@link IResourceGroup} object.
 */

public class BasicResourceGroup implements IResourceGroup {

	/**
	 * Every field starts null. Setters can change any field later, which also changes hashCode, so
	 * a group should not be modified while it is a key in a hash-based collection.
	 */
	private String groupId = null;
	private String parentId = null;
	private String label = null;
	private String description = null;
	private ResourceGroupType type = null;

	/**
	 * No argument is validated; any of them may be null.
	 */
	public BasicResourceGroup(String groupId, String parentId, String label, String description,
			ResourceGroupType type) {
		setGroupId(groupId);
		setParentId(parentId);
		setLabel(label);
		setDescription(description);
		setGroupType(type);
	}

	/**
	 * The group ID is read unconditionally, while the other four keys are read only when present,
	 * so a missing key leaves its field null.
	 */
	public BasicResourceGroup(JSONObject oadata) throws JSONException {
		if (oadata == null) {
			throw new IllegalArgumentException("json must not be null");
		}
		setGroupId(oadata.getString(RGConstants.JSON_KEY_RESOURCE_GROUP_ID));
		if (oadata.containsKey(RGConstants.JSON_KEY_PARENT_GROUP_ID)) {
			setParentId(oadata.getString(RGConstants.JSON_KEY_PARENT_GROUP_ID));
		}
		if (oadata.containsKey(RGConstants.JSON_KEY_LABEL)) {
			setLabel(oadata.getString(RGConstants.JSON_KEY_LABEL));
		}
		if (oadata.containsKey(RGConstants.JSON_KEY_DESCRIPTION)) {
			setDescription(oadata.getString(RGConstants.JSON_KEY_DESCRIPTION));
		}
		if (oadata.containsKey(RGConstants.JSON_KEY_TYPE)) {
			// Enum valueOf requires the stored text to match a constant name exactly and throws
			// IllegalArgumentException otherwise.
			setGroupType(ResourceGroupType.valueOf(oadata.getString(RGConstants.JSON_KEY_TYPE)));
		}
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public ResourceGroupType getGroupType() {
		return type;
	}

	public void setGroupType(ResourceGroupType type) {
		this.type = type;
	}

	@Override
	public JSONObject toJSON() throws JSONException, ResourceGroupException {
		JSONObject res = new JSONObject();
		// The ID is written without a null check; the other fields are omitted when null, which
		// the JSON constructor reads back as null.
		res.put(RGConstants.JSON_KEY_RESOURCE_GROUP_ID, getGroupId());
		if (getParentId() != null) {
			res.put(RGConstants.JSON_KEY_PARENT_GROUP_ID, getParentId());
		}
		if (getLabel() != null) {
			res.put(RGConstants.JSON_KEY_LABEL, getLabel());
		}
		if (getDescription() != null) {
			res.put(RGConstants.JSON_KEY_DESCRIPTION, getDescription());
		}
		if (getGroupType() != null) {
			res.put(RGConstants.JSON_KEY_TYPE, getGroupType().name());
		}
		return res;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The ID is hashed without a null check, so this needs a non-null group ID. Each null
		// field adds 0, so a group with only an ID hashes to 31^4 × (31 + id.hashCode()).
		result = prime * result + this.getGroupId().hashCode();
		result = prime * result + ((getParentId() == null) ? 0 : getParentId().hashCode());
		result = prime * result + ((getLabel() == null) ? 0 : getLabel().hashCode());
		result = prime * result + ((getDescription() == null) ? 0 : getDescription().hashCode());
		result = prime * result + ((getGroupType() == null) ? 0 : getGroupType().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Fields are compared through interface getters, so another IResourceGroup implementation
		// with the same five values compares equal.
		if (!(obj instanceof IResourceGroup)) {
			return false;
		}
		IResourceGroup other = (IResourceGroup) obj;
		// A null ID on this side is never equal to anything except the same instance, which was
		// already caught by the identity check.
		if (this.getGroupId() == null || !this.getGroupId().equals(other.getGroupId())) {
			return false;
		}
		// Each of the following fields is compared in three checks that together mean: both null,
		// or both non-null and equal.
		if (this.getParentId() == null && other.getParentId() != null) {
			return false;
		}
		if (this.getParentId() != null && other.getParentId() == null) {
			return false;
		}
		if (this.getParentId() != null && !this.getParentId().equals(other.getParentId())) {
			return false;
		}
		if (this.getLabel() == null && other.getLabel() != null) {
			return false;
		}
		if (this.getLabel() != null && other.getLabel() == null) {
			return false;
		}
		if (this.getLabel() != null && !this.getLabel().equals(other.getLabel())) {
			return false;
		}
		if (this.getDescription() == null && other.getDescription() != null) {
			return false;
		}
		if (this.getDescription() != null && other.getDescription() == null) {
			return false;
		}
		if (this.getDescription() != null && !this.getDescription().equals(other.getDescription())) {
			return false;
		}
		if (this.getGroupType() == null && other.getGroupType() != null) {
			return false;
		}
		if (this.getGroupType() != null && other.getGroupType() == null) {
			return false;
		}
		if (this.getGroupType() != null && !this.getGroupType().equals(other.getGroupType())) {
			return false;
		}
		return true;
	}

}
