package com.ibm.team.integration.lqe.lib.resourcegroups;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Resource group implementation backed by JAZZ access context.
 */

public class AccessContextRG extends BasicResourceGroup {

	public AccessContextRG(String trsUrl, JSONObject oadata) throws JSONException {
		// The TRS URL is passed as the parent ID. Label and description stay null unless the
		// access context JSON carries "title" or "description".
		super(oadata.getString("id"), trsUrl, null, null, ResourceGroupType.ACCESS_CONTEXT);
		if (oadata.containsKey("title")) {
			setLabel(oadata.getString("title"));
		}
		if (oadata.containsKey("description")) {
			setDescription(oadata.getString("description"));
		}
	}

	/**
	 * Deserialize group from JSON.
	 * 
	 * @param json
	 *            the JSON object to parse
	 */
	public AccessContextRG(JSONObject json) throws JSONException {
		super(json);
	}

}
