/*
 * Passes a JVM system property through to the web UI: the key is this service's component id plus
 * ".hideUserGroupAdminUI", and when that property is set its raw string is returned as {"value":
 * string}; when it is unset the result is null.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class HideUserGroupAdminUIInitializationDataService extends AbstractService implements IWebUIInitializer {
	
	private static final String JSON_KEY_NAME = "value"; //$NON-NLS-1$
	private static final String CONFIG_PROPERTY_KEY_NAME = "hideUserGroupAdminUI";
	
	private String createQualifiedKey(String key) {
		String componentId = getComponentId();
		String qualifiedKey = componentId + '.' + key;
		return qualifiedKey;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getInitializationData() {
		String key = createQualifiedKey(CONFIG_PROPERTY_KEY_NAME);
		// Read from system properties rather than configuration properties, so it must be set with
		// -D at startup.
		String value = System.getProperty(key);
		if (value != null) {	
			JSONObject hideUserGroupsJSON = new JSONObject();
			hideUserGroupsJSON.put(JSON_KEY_NAME, value);
			return hideUserGroupsJSON;
		}
		
		return null;
	}
}
