/*
 * Builds the JSON descriptor for the final setup page, holding one scriptable service whose
 * arguments carry one configuration update, named completed.setup with value "true", aimed at the
 * SetupConfigurationService implementation. getScriptableServices delegates to a chain of private
 * builders: page descriptor, services array, service, then update object. Each call builds new
 * objects, and no state is shared between calls.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

public class CompleteSetupDescriptor extends BaseSetupPageDescriptor {

	
	private static final String STEP_DISPLAY_NAME = "Complete Setup";
	private static final String STEP_ID = "complete.setup";
	private static final String STEP_DESCRIPTION = Messages.getClientString("CompleteSetupDescriptor.StepDescription");
	
	private static final String UPDATE_NAME = "completed.setup";
	private static final String UPDATE_SERVICE_IMPL_NAME = SetupConfigurationService.class.getName();
	/**
	 * Boolean.toString(true) gives the string "true", since the update helper takes its value as a
	 * String.
	 */
	private static final String UPDATE_VALUE = Boolean.toString(true);

	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		return getSetupCompletedDescriptor();
	}
	
	private JSONObject getSetupCompletedDescriptor() {
		JSONObject descriptor = createBasicSetupPageDescriptor(STEP_DISPLAY_NAME, STEP_ID, STEP_DESCRIPTION);
		descriptor.put("services", createServices());
		return descriptor;
	}
	
	private JSONArray createServices() {
		JSONArray services = new JSONArray();
		services.add(createService());
		return services;
	}
	
	private JSONObject createService() {
		JSONObject service = createBasicServiceConfigUpdateJSONObject(null);
		// The base helper takes an array of updates, so the single update is wrapped in a
		// one-element array.
		service.put("args", createBasicArgsConfigUpdateObject(new JSONObject[] { createConfigUpdate() }));
		return service;
	}
	
	private JSONObject createConfigUpdate() {
		JSONObject configUpdate = createBasicUpdateObject(UPDATE_NAME, UPDATE_SERVICE_IMPL_NAME, UPDATE_VALUE);
		return configUpdate;
	}

}
