package com.ibm.team.integration.lqe.lib.resourcegroups;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Abstraction of a resource group. A resource group includes its ID, label, description,
 * parentID and type. A resource group can be bound to a parent group, thus forming a group tree
 * structure. The root group is defined by {@link RGConstants}.
 */
public interface IResourceGroup {

	/**
	 * Return the ID of this resource group.
	 * 
	 * @return the group ID
	 */
	public String getGroupId();

	/**
	 * Return the parent ID of this resource group.
	 * 
	 * @return the parent group ID as a string; may be null
	 */
	public String getParentId();

	/**
	 * Return the label of this resource group.
	 * 
	 * @return the label as a string
	 */
	public String getLabel();

	/**
	 * Return the description of this resource group.
	 * 
	 * @return the description as a string
	 */
	public String getDescription();

	/**
	 * Return the type of this resource group.
	 * 
	 * @return the group type
	 */
	public ResourceGroupType getGroupType();

	/**
	 * Return the JSON object that represents this instance of the resource group.
	 * 
	 * @return the JSON object
	 */
	public JSONObject toJSON() throws JSONException, ResourceGroupException;

}
