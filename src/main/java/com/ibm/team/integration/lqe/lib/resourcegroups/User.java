package com.ibm.team.integration.lqe.lib.resourcegroups;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user authorized on a resource group, kept as the JSON object it was given in (an entry of the
 * permissions' "authorizedUsers" list, e.g. {"id":"jrs_user","type":"JTS_USER","name":...}).
 */
public class User implements IUser {

	private static final String JSON_KEY_ID = "id"; //$NON-NLS-1$

	private final JSONObject json;

	private final String userId;

	/**
	 * @param json
	 *            the user's JSON; its "id" is the user ID
	 * @throws JSONException
	 *             if the JSON has no "id"
	 */
	public User(JSONObject json) throws JSONException {
		this.json = json;
		this.userId = json.getString(JSON_KEY_ID);
	}

	@Override
	public String getUserId() {
		return this.userId;
	}

	@Override
	public JSONObject getJSON() {
		return this.json;
	}
}
