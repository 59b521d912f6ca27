package com.ibm.team.repository.service;

import com.ibm.team.repository.common.json.JSONObject;

/**
 * Gives the data the web UI is started with.
 */
public interface IWebUIInitializer {
	public JSONObject getInitializationData();
}
