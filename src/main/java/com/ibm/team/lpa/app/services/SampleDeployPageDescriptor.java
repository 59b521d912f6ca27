/*
 * Builds the JSON setup-page descriptor for the optional sample deployment step. The descriptor
 * nests one choice, which defaults to "false"; that choice holds one option with value "true", and
 * the option holds one service call. The call is a POST to the server's deploy-sample URL with
 * client=scripted, expects a 202 answer and carries the given progress codes. Each call builds a
 * new descriptor from the same constants and localized messages.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

/**
 * Describes the setup page used to deploy the sample.
 */
public class SampleDeployPageDescriptor extends BaseSetupPageDescriptor {

	private final static String STEP_ID = "com.ibm.team.lpa.deploySampleStep"; //$NON-NLS-1$
	private final static String DEPLOY_SAMPLE_CHOICE_NAME = "lpa.deploy.MTM"; //$NON-NLS-1$
	/**
	 * The key of the step-inclusion value, formed as the step id followed by ":includeStep".
	 */
	private final static String DEPLOY_SAMPLE_INCLUDE_STEP = STEP_ID + ":includeStep"; //$NON-NLS-1$

	@Override
	public JSONObject getScriptableServices(int stepNumber)
			throws TeamRepositoryException {
		// The step number is not used, so every step number yields the same descriptor.
		return createDescriptor();
	}

	private JSONObject createDescriptor() throws TeamRepositoryException {
		String displayName = Messages.getClientString("SampleDeployPageDescriptor.StepDisplayName");

		JSONObject descriptor = createBasicSetupPageDescriptor(
			displayName,
			STEP_ID,
			Messages.getClientString("SampleDeployPageDescriptor.StepDescription"));
		// The step is shown only when the include-step value is true.
		descriptor.put("isTrue", createIsTrueValue(new String[] { DEPLOY_SAMPLE_INCLUDE_STEP }));

		descriptor.put("choices", createChoicesArray());

		return descriptor;
	}

	private JSONArray createChoicesArray() throws TeamRepositoryException {
		JSONArray choicesArray = new JSONArray();
		choicesArray.add(createChoice());
		return choicesArray;
	}

	private JSONObject createChoice() throws TeamRepositoryException {
		String choiceName = DEPLOY_SAMPLE_CHOICE_NAME;
		String displayName = Messages.getClientString("SampleDeployPageDescriptor.DeploySampleChoice");
		// The sample is not deployed unless the user changes this choice to the option below.
		String defaultChoice = "false"; //$NON-NLS-1$

		JSONObject choice = createBasicChoiceConfirmationJSONObject(choiceName, displayName, null);
		choice.put("default", defaultChoice); //$NON-NLS-1$

		choice.put("options", createOptionsArray()); //$NON-NLS-1$
		return choice;
	}

	private JSONArray createOptionsArray() throws TeamRepositoryException {
		JSONArray optionsArray = new JSONArray();
		optionsArray.add(createOption());
		return optionsArray;
	}
	
	private JSONObject createOption() throws TeamRepositoryException {
		JSONObject option = new JSONObject();
		// Choosing "true" triggers the service call built below.
		option.put("value", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		option.put("services", createServicesArray()); //$NON-NLS-1$
		return option;
	}

	private JSONArray createServicesArray() throws TeamRepositoryException {
		JSONArray servicesArray = new JSONArray();
		servicesArray.add(createService());
		return servicesArray;
	}
	
	private JSONObject createService() throws TeamRepositoryException {
		JSONObject service = new JSONObject();
		service.put("url", getServiceUrl()); //$NON-NLS-1$
		service.put("method", "POST"); //$NON-NLS-1$ //$NON-NLS-2$
		// The setup client treats a 202 answer as success for this call.
		service.put("expectedResponse", 202); //$NON-NLS-1$
		service.put("progress", createProgress()); //$NON-NLS-1$
		return service;
	}

	private JSONObject createProgress() throws TeamRepositoryException {
		JSONObject progress = new JSONObject();
		// Codes the setup client compares with the reported progress to tell a running deployment
		// from a finished one.
		progress.put("completionCode", "6"); //$NON-NLS-1$ //$NON-NLS-2$
		progress.put("inProgressCode", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		return progress;
	}

	protected String getServiceUrl() {
		IServerDescriptionService descriptionService = (IServerDescriptionService) this.getService(IServerDescriptionService.class);

		// No slash is inserted, so the server URI must end with one for the path to join
		// correctly.
		return descriptionService.getJazzTeamServerURI()
			+ "lifecycle-project/deploy-sample?" //$NON-NLS-1$
			+ "client" + "=" + "scripted"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
