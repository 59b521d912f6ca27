/*
 * Describes the final server setup step as a JSON descriptor for the scripted setup flow.
 * getScriptableServices builds a basic descriptor with the step's localized name and description,
 * a services array and a step URL. The services array lists one GET authorization entry for each
 * challenge URL that CheckAuthService gathers, followed by the POST to the finalize-setup service,
 * which expects status 202 and carries completion and in-progress codes. The service URL and the
 * step URL are both rooted at the server URI from IServerDescriptionService.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.services.CheckAuthService;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("restriction")
public class FinalizePageDescriptor extends BaseSetupPageDescriptor {
	
	private static final String STEP_ID = "com.ibm.team.lpa.finalizeSetupStep"; //$NON-NLS-1$
	
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		return createDescriptor(stepNumber);
	}

	private JSONObject createDescriptor(int stepNumber) throws TeamRepositoryException {
		JSONObject descriptor = createBasicSetupPageDescriptor(
					Messages.getClientString("FinalizePageDescriptor.StepDisplayName"), //$NON-NLS-1$
					STEP_ID,
					Messages.getClientString("FinalizePageDescriptor.StepDescription")); //$NON-NLS-1$
		descriptor.put("services", createServicesArray()); //$NON-NLS-1$
		descriptor.put("stepURL", getStepUrl(stepNumber)); //$NON-NLS-1$
		return descriptor;
	}
	
	private JSONArray createServicesArray() throws TeamRepositoryException {
		// This runs before gatherAuthChallenges, so that an LPAServiceContext for the current HTTP
		// request is in place while the challenges are gathered.
		LPAServiceContext.setContext(TeamServiceContext.getCurrent().getHttpServletRequest(), this);
		JSONArray servicesArray = new JSONArray();
		
		List<String> authUrls = CheckAuthService.gatherAuthChallenges();
		for(String authUrl: authUrls) {
			JSONObject service = new JSONObject();
			service.put("url", authUrl); //$NON-NLS-1$
			service.put("type", "authorize"); //$NON-NLS-1$ //$NON-NLS-2$
			service.put("method", "GET");  //$NON-NLS-1$//$NON-NLS-2$
			servicesArray.add(service);
		}
		
		// The finalize call is appended after all authorization entries, so it is always the last
		// element of the array.
		servicesArray.add(createService());
		
		return servicesArray;
	}
	/*
	 * creates the service object for the finalize setup operation
	 */
	private JSONObject createService() throws TeamRepositoryException {
		JSONObject service = new JSONObject();
        service.put("url", getServiceUrl()); //$NON-NLS-1$
        service.put("method", "POST"); //$NON-NLS-1$ //$NON-NLS-2$
        // The client is told to expect 202 Accepted from this POST, not 200.
        service.put("expectedResponse", HttpServletResponse.SC_ACCEPTED); //$NON-NLS-1$
        service.put("progress", createProgress()); //$NON-NLS-1$
        return service;
	}    

	private JSONObject createProgress() throws TeamRepositoryException {
		JSONObject progress = new JSONObject();
        // Both codes are stored as strings, not numbers.
        progress.put("completionCode", "6"); //$NON-NLS-1$ //$NON-NLS-2$
        progress.put("inProgressCode", "4"); //$NON-NLS-1$ //$NON-NLS-2$
        return progress;
	}
	
    protected String getServiceUrl(){
        IServerDescriptionService descriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
        // Example: for server URI "S/" the result is
        // "S/lifecycle-project/finalize-setup?client=scripted". The concatenation assumes the
        // server URI ends with a slash.
        return descriptionService.getJazzTeamServerURI() + "lifecycle-project/finalize-setup?" //$NON-NLS-1$
        		+ "client" + "=" + "scripted"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
	
    protected String getStepUrl(int stepNumber) {
    	IServerDescriptionService descriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
    	// Example: step 3 gives the server URI followed by
    	// "customSetup?embed=true&lpa=true#/steps/3"; the step number is carried in the fragment.
    	return descriptionService.getJazzTeamServerURI() + "customSetup?embed=true&lpa=true#/steps/" + stepNumber; //$NON-NLS-1$
    }
}
