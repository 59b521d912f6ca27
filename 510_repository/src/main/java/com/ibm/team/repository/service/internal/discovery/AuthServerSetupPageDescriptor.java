/*
 * Describes one setup-wizard step for configuring an authorization server as JSON, or returns a
 * skip descriptor when AppModeUtil reports OIDC as disabled. getScriptableServices first stores
 * the currently configured server URL in a field. It then builds the page descriptor, whose single
 * service entry, args and params all branch on that field. Because createService and createParams
 * read the field, they must run after createAuthServerSetupPageDescriptor within the same call.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

public class AuthServerSetupPageDescriptor extends BaseSetupPageDescriptor {

	private static final String VERIFY_AUTH_SERVER_URL = "verifyAuthServerUrlDTO";
	
	private static final String SET_AUTH_SERVER_CONFIG = "setAuthServerConfigDTO";
	
	private static final String COM_IBM_TEAM_REPOSITORY_SERVICE_INTERNAL_DISCOVERY_I_APPLICATION_REGISTRATION_FRIEND_REST_SERVICE = "com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService";


	/**
	 * URL returned by getCurrentAuthServerUrl on the latest descriptor build; null means no server
	 * is configured yet and selects the first-time branches below.
	 */
	private String configured_SSO_AS;
	
	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		if (!AppModeUtil.isOidcEnabled()) {
			return createSkipStepDescriptor();
		}
		return createAuthServerSetupPageDescriptor(stepNumber);
	}

	private JSONObject createAuthServerSetupPageDescriptor(int stepNumber) throws TeamRepositoryException {
		IApplicationRegistrationFriendRestService arfrs = (IApplicationRegistrationFriendRestService) getService(IApplicationRegistrationFriendRestService.class);	
		configured_SSO_AS = arfrs.getCurrentAuthServerUrl();
		JSONObject descriptor = null;
		String displayName = Messages.getClientString("AuthServerSetupPage.stepDisplayName");
		// With a server already configured, the description embeds its URL so the page reports the
		// existing setting.
		if (configured_SSO_AS != null) {
			descriptor = createBasicSetupPageDescriptor(displayName, "setup.as.page", NLS.bind(Messages.getClientString("AuthServerSetupPage.alreadyConfigured"),
					configured_SSO_AS));
		} else {
			descriptor = createBasicSetupPageDescriptor(displayName, "setup.as.page", Messages.getClientString("AuthServerSetupPage.stepDisplayDescription"));
		}
		descriptor.put("services", createServicesArray());
		return descriptor;
	}

	private JSONArray createServicesArray() {
		JSONArray services = new JSONArray();
		services.add(createService());
		return services;
	}

	private JSONArray createParams() {
		JSONArray params = new JSONArray();
		JSONObject param=createBasicParamJSONObject("asUrl", Messages.getClientString("AuthServerSetupPage.url"), Messages.getClientString("AuthServerSetupPage.urlDesc"));
		// With no configured server the URL param keeps the plain description; otherwise it is
		// prefilled with the configured URL, useDefaultValue is set, and the text asks to verify
		// the configuration.
		if (configured_SSO_AS == null) {
			param = createBasicParamJSONObject("asUrl", Messages.getClientString("AuthServerSetupPage.url"), Messages.getClientString("AuthServerSetupPage.urlDesc"));
		} else {
			param = createBasicParamJSONObject("asUrl", Messages.getClientString("AuthServerSetupPage.url"), Messages.getClientString("AuthServerSetupPage.verifyConfiguration"));
			param.put("default", configured_SSO_AS);
			param.put("useDefaultValue", Boolean.TRUE);
		}
		params.add(param);
		// The user id and password params pass an extra TRUE flag that the URL param does not.
		params.add(createBasicParamJSONObject("asAdminUserId",Messages.getClientString("AuthServerSetupPage.userId"), Messages.getClientString("AuthServerSetupPage.userIdDesc"), Boolean.TRUE));
		JSONObject password = createBasicParamJSONObject("asAdminPassword",Messages.getClientString("AuthServerSetupPage.psw"), Messages.getClientString("AuthServerSetupPage.pswDesc"), Boolean.TRUE);
		// Only the password entry carries a sensitivity setting.
		password.put("sensitivity", "sensitivePropertyCreation");
		params.add(password);
		
		JSONObject completeFlag = createTestFlagJSONObject("complete", Boolean.TRUE);
		params.add(completeFlag);
		
		return params;
	}
	
	private JSONObject createArgs() {
		JSONObject args = new JSONObject();
		// Each arg is a substitution named after a param from createParams, so renaming a param
		// means changing it in both places.
		args.put("asUrl", createSubstitution("asUrl"));
		args.put("asAdminUserId", createSubstitution("asAdminUserId"));
		args.put("asAdminPassword", createSubstitution("asAdminPassword"));
		return args;
	}
	

	private JSONObject createService() {

		JSONObject service = null;
		// First-time setup names the set-config method and passes the service and verify method as
		// extra arguments; when a server is already configured, only the verify method is named.
		if (configured_SSO_AS == null) {
			service = createBasicServiceJSONObject(
					COM_IBM_TEAM_REPOSITORY_SERVICE_INTERNAL_DISCOVERY_I_APPLICATION_REGISTRATION_FRIEND_REST_SERVICE,
					SET_AUTH_SERVER_CONFIG, Messages.getClientString("AuthServerSetupPage.stepDesc2"), "POST",
					COM_IBM_TEAM_REPOSITORY_SERVICE_INTERNAL_DISCOVERY_I_APPLICATION_REGISTRATION_FRIEND_REST_SERVICE,
					VERIFY_AUTH_SERVER_URL);
		} else {
			service = createBasicServiceJSONObject(
					COM_IBM_TEAM_REPOSITORY_SERVICE_INTERNAL_DISCOVERY_I_APPLICATION_REGISTRATION_FRIEND_REST_SERVICE,
					VERIFY_AUTH_SERVER_URL, Messages.getClientString("AuthServerSetupPage.stepDesc2"), "POST");
		}
		
		// Args and params are attached after the branch, so both service shapes receive the same
		// three substituted values.
		service.put("args", createArgs());
		service.put("params", createParams());

		return service;
	}
	
	
}
