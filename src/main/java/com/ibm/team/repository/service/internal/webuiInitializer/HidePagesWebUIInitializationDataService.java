/*
 * Returns {"value": true} when the server description service reports the APPLICATION mode string,
 * and null in every other mode rather than an object holding false, so whoever consumes the result
 * must accept null.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class HidePagesWebUIInitializationDataService extends AbstractService implements IWebUIInitializer {

	private static final String JSON_KEY_NAME = "value"; //$NON-NLS-1$
	private static final String APPLICATION_MODE = "APPLICATION";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getInitializationData() {
		
		IServerDescriptionService service = getService(IServerDescriptionService.class);
	
		// The constant comes first so that a null mode string compares false instead of throwing.
		if (APPLICATION_MODE.equals(service.getServerModeString())) {	
			JSONObject homePageJSON = new JSONObject();
			homePageJSON.put(JSON_KEY_NAME, true);
			return homePageJSON;
		}	
		return null;
	}

}
