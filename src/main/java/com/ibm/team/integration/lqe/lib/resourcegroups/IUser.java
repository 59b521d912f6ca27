package com.ibm.team.integration.lqe.lib.resourcegroups;

import org.apache.wink.json4j.JSONObject;

/**
 * A user that the permissions of a resource group name.
 */
public interface IUser {

	/**
	 * @return the user's id, by which the permissions know the user
	 */
	public String getUserId();

	/**
	 * @return the user as a JSON object, as the permissions store and send it
	 */
	public JSONObject getJSON();
}
