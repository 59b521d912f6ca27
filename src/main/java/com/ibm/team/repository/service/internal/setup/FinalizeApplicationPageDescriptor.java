/*
 * Builds the JSON descriptor for the finalize-applications setup page, whose "services" array
 * lists two POST calls: the registration handler first, then the setup completion service. The
 * registration handler URL is looked up in the local rootservices document, and the default
 * handler's service URL is used when that lookup finds nothing. Both calls pass finalizeIfNeeded
 * as the string "true", and the completion call also passes operation set to userSync.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FinalizeApplicationPageDescriptor extends BaseSetupPageDescriptor {
	/**
	 * The debug output holds the whole descriptor, and a warning is logged when the rootservices
	 * lookup finds no handler.
	 */
	private static Log LOGGER = LogFactory.getLog(FinalizeApplicationPageDescriptor.class);

	private static final String SETUP_COMPLETION_SERVICE_CLASS_NAME = ISetupCompletionService.class.getName();
	private static final String DEFAULT_REGISTRATION_HANDLER_SERVICE_CLASS_NAME = IRegistrationHandlerService.class.getName();
	
	private static final String ROOTSERVICES_SEGMENT = "rootservices";
	private static final String NS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	private static final String REGISTRATION = "registration";
	
	/**
	 * FINALIZE_IF_NEEDED has the same value as the parameter name declared in
	 * IRegistrationHandlerService.
	 */
	private final String FINALIZE_IF_NEEDED = "finalizeIfNeeded";
	private final String OPERATION = "operation";
	private final String USER_SYNC = "userSync";	
	
	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		JSONObject descriptor = createFinalizeApplicationPageDescriptor();
		// %n inserts the platform line separator, so the descriptor's JSON starts on its own line
		// in the log.
		LOGGER.debug(String.format("finalize descriptor:%n%s", descriptor));
		return descriptor;
	}
	
	private JSONObject createFinalizeApplicationPageDescriptor() {
		String stepDisplayName = Messages.getClientString("FinalizeApplicationPageDescriptor.StepDisplayName");
		String stepDescription = Messages.getClientString("FinalizeApplicationPageDescriptor.StepDescription");
		JSONObject pageDescriptor = createBasicSetupPageDescriptor(stepDisplayName, "finalize.applications.page", stepDescription);
		pageDescriptor.put("services", createServices());
		return pageDescriptor;
	}
	
	private JSONArray createServices() {
		JSONArray services = new JSONArray();
		// The array keeps insertion order, so the registration handler entry comes before the
		// setup completion entry.
		services.add(createRegistrationHandlerService());
		services.add(createSetupCompletionService());
		return services;
	}
	
	private JSONObject createRegistrationHandlerService() {
		String description = Messages.getClientString("FinalizeApplicationPageDescriptor.FinalizeDescription");
		// This entry is assembled directly rather than through createBasicServiceJSONObject
		// because its URL comes from rootservices discovery, not from a service class name.
		JSONObject service = new JSONObject();
		service.put("url", getRegistrationHandlerServiceURL());
		service.put("description", description);
		service.put("method", "POST");
		service.put("args", createRegistrationHandlerArgs());
		return service;
	}

	private String getRegistrationHandlerServiceURL() {
		// The segment is appended with no separator, so getLocalServerURL must end with a slash; a
		// base ending in /app/ gives .../app/rootservices.
		String localRootServicesUrl = getLocalServerURL() + ROOTSERVICES_SEGMENT;
		RootServicesUtil rsu = RootServicesUtil.instanceForLocalRootServices(localRootServicesUrl,getPublicRepositoryURL());
		// A null result means the rootservices document has no entry named registration under the
		// discovery namespace.
		String registrationHandlerServiceURL = rsu.getService(NS_JD, REGISTRATION);
		
		if (registrationHandlerServiceURL != null) {
			return registrationHandlerServiceURL;
		}
		
		// Fallback: the URL of the default IRegistrationHandlerService implementation, logged
		// alongside the rootservices URL that lacked the entry.
		String defaultRegistrationHandlerServiceURL = getServiceUrl(DEFAULT_REGISTRATION_HANDLER_SERVICE_CLASS_NAME, null);
		LOGGER .warn(String.format("Internal error: A registration handler was not found in the rootservices document at %s. "
								 + "Using the default registration handler %s.",
								   localRootServicesUrl,
								   defaultRegistrationHandlerServiceURL));
		return defaultRegistrationHandlerServiceURL;
	}
	
	private JSONObject createRegistrationHandlerArgs() {
		JSONObject args = new JSONObject();
		args.put(FINALIZE_IF_NEEDED, Boolean.toString(true));
		return args;
	}
	
	private JSONObject createSetupCompletionService() {
		String description = Messages.getClientString("FinalizeApplicationPageDescriptor.CompleteSetupDescription");
		JSONObject service = createBasicServiceJSONObject(SETUP_COMPLETION_SERVICE_CLASS_NAME, null, description, "POST");
		service.put("args", createSetupCompletionServiceArgs());
		return service;
	}
	
	private JSONObject createSetupCompletionServiceArgs() {
		JSONObject args = new JSONObject();
		// This is the same flag the handler call receives, and the operation argument is added
		// next.
		args.put(FINALIZE_IF_NEEDED, Boolean.toString(true));
		args.put(OPERATION, USER_SYNC);
		return args;
	}
}
