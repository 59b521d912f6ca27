/*
 * Builds the setup-step JSON that offers to register applications through the application
 * registration REST service. getScriptableServices asks the friends admin service, as admin, for
 * the locally installed apps, reads each app's identifier, title and description from the RDF
 * model that ScrUtil fetches from its SCR URL, and turns each app into one choice. A final
 * "foreach" choice lets the user register a chosen number of non-local apps. Service args refer to
 * user-entered params through placeholders of the form %param-name%, built with
 * String.format("%%%s%%", name).
 */
package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.discovery.util.ScrUtil;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

public class DiscoverySetupPageDescriptor extends BaseSetupPageDescriptor {
	private static final String REGISTER_APP_METHOD = "registerApp"; //$NON-NLS-1$
	/**
	 * Compared with an app's dcterms identifier; on a match createAppRegistrationChoice builds a
	 * choice with no UI elements and literal args.
	 */
	private static final String APP_TYPE_LPA = "http://galbenia.net/application/lpa"; //$NON-NLS-1$

	/**
	 * Data gathered for one local app. Title, description and identifier stay null when the
	 * about-service model is null or lacks the property; description is only read by toString.
	 */
	private class AppInfo {
		private String title;
		private String description;
		private String identifier;
		private FriendDTO friendDTO;

		public FriendDTO getFriendDTO() {
			return friendDTO;
		}

		public void setFriendDTO(FriendDTO friendDTO) {
			this.friendDTO = friendDTO;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getIdentifier() {
			return identifier;
		}
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}
		@Override
		public String toString() {
			return String.format("Title: %s, Description: %s, Identifier: %s, FriendDTO: %s", title, description, identifier, friendDTO); //$NON-NLS-1$
		}
	}

	/**
	 * Passed with REGISTER_APP_METHOD to getServiceUrl, so every registration service entry here
	 * posts to the same URL.
	 */
	private static final String FRIEND_REST_SERVICE_CLASS_NAME = "com.ibm.team.repository.service.internal.setup.IRegisterApplicationRestService"; //$NON-NLS-1$

	/**
	 * Name of the count choice; the three keys below are param names that the non-local args
	 * reference as placeholders, e.g. "%application.title%".
	 */
	private static final String APP_NUMBER_PROP = "jts.nonlocal.application.number"; //$NON-NLS-1$
	private static final String APP_TITLE_PROP = "application.title"; //$NON-NLS-1$
	private static final String APP_DISCOVERY_URL_PROP = "application.discovery.url"; //$NON-NLS-1$
	private static final String APP_USER_ID_PROP = "application.user.id"; //$NON-NLS-1$

	/**
	 * stepNumber is ignored, so every step gets the same descriptor.
	 */
	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		 return getRegisterAppsServicesDescriptor();
	}

	/**
	 * Returns an object whose "choices" array holds one entry per local app, in the order the
	 * service returns them, followed by the non-local choice.
	 */
	private JSONObject getRegisterAppsServicesDescriptor() throws TeamRepositoryException {
		JSONObject step = new JSONObject();

		JSONArray choices = new JSONArray();
		step.put("choices", choices); //$NON-NLS-1$

		// Just handle local apps for now
		for(FriendDTO localApp : getLocallyInstalledApps()) {
			AppInfo localAppInfo = new AppInfo();
			localAppInfo.setFriendDTO(localApp);

			ScrUtil scrUtil = new ScrUtil(localApp.getScrURL());
			// A null model leaves the AppInfo fields null, so the choice falls back to the context
			// name for the type name and has a null title.
			Model model = scrUtil.getAboutServiceContent(friendsAdminRestService());
			if(model != null) {
				localAppInfo.setIdentifier(getValueFromModel(model, DCTerms.identifier));
				localAppInfo.setTitle(getValueFromModel(model, DCTerms.title));
				localAppInfo.setDescription(getValueFromModel(model, DCTerms.description));
			}

			choices.add(createAppRegistrationChoice(localAppInfo));
		}

		// Add JSONObject to handle possible non-local friends
		choices.add(createNonLocalAppRegistrationChoice());

		return step;
	}

	/**
	 * Takes the first statement with this property from any subject and returns its object's
	 * literal form, or null when there is none; the object must be a literal.
	 */
	private String getValueFromModel(Model model, Property property) {
		StmtIterator si = model.listStatements(null, property, (RDFNode) null);
		if(si.hasNext()) {
			return si.next().getObject().asLiteral().toString();
		}

		return null;
	}

	/**
	 * Creates a handleSubmit choice to register a local app.
	 *
	 * @param appInfo - An AppInfo containing data about the local app to register
	 *
	 * @return A JSONObject containing the handleSubmit choice for rendering and service execution
	 */
	@SuppressWarnings("unchecked")
	private JSONObject createAppRegistrationChoice(AppInfo appInfo) {
		String appTypeId = appInfo.getIdentifier();
		FriendDTO friendDTO = appInfo.getFriendDTO();
		// A null identifier is never LPA.
		boolean isLPA = appTypeId != null && appTypeId.equals(APP_TYPE_LPA);

		URI scrURI = URI.create(friendDTO.getScrURL());

		String appContextRoot = UriUtil.getAppContext(scrURI);
		String appContextName = UriUtil.trimSlashes(appContextRoot);

		String appTypeName = null;
		// Type name is the text after the last slash, e.g. "a/b/qm" gives index 3 and "qm". An
		// identifier ending in a slash yields "", which is not null, so the context-name fallback
		// is skipped.
		if(appTypeId != null){
			int index = appTypeId.lastIndexOf('/');
			if(index != -1){
				appTypeName = appTypeId.substring(index + 1);
			}
		}
		// Reached when the identifier is null or has no slash.
		if(appTypeName == null){
			appTypeName = appContextName;
		}

		JSONObject choice = new JSONObject();

		JSONArray services = new JSONArray();
		// The LPA choice holds only the services array; other apps get a confirmation whose single
		// option, value "true" and default, carries the services.
		if(isLPA) {
			// Don't add any UI elements for LPA
			choice.put("services", services); //$NON-NLS-1$
		} else {
			// The choice name includes the context name, e.g. "jts.register.qm".
			choice.put("name", String.format("jts.register.%s", appContextName)); //$NON-NLS-1$ //$NON-NLS-2$
			choice.put("displayName", NLS.bind(Messages.getClientString("DiscoverySetupPageDescriptor.RegisterLocalApplication"), appInfo.getTitle(), new Object[] { appContextName.toUpperCase(Locale.ROOT) })); //$NON-NLS-1$
			choice.put("type", "confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			choice.put("default", Boolean.TRUE.toString()); //$NON-NLS-1$

			JSONArray options = new JSONArray();
			choice.put("options", options); //$NON-NLS-1$

			JSONObject option = new JSONObject();
			options.add(option);
			option.put("value", Boolean.TRUE.toString()); //$NON-NLS-1$
			option.put("services", services); //$NON-NLS-1$
		}

		JSONObject service = new JSONObject();
		services.add(service);
		service.put("url", getServiceUrl(FRIEND_REST_SERVICE_CLASS_NAME, REGISTER_APP_METHOD)); //$NON-NLS-1$

		// Param names are prefixed with the context name, e.g. "qm.application.title", so each
		// local app's params are distinct.
		String appTitleParamName = String.format("%s.application.title", appContextName); //$NON-NLS-1$
		String discoveryUrlParamName = String.format("%s.discovery.url", appContextName); //$NON-NLS-1$

		// LPA gets no params because its args below use the context root and SCR URL directly.
		if(!isLPA) {
			JSONArray params = new JSONArray();
			service.put("params", params); //$NON-NLS-1$

			JSONObject param = new JSONObject();
			params.add(param);
			param.put("name", appTitleParamName); //$NON-NLS-1$
			param.put("displayName", NLS.bind(Messages.getClientString("DiscoverySetupPageDescriptor.XApplicationInstanceName"), appInfo.getTitle(), new Object[] {})); //$NON-NLS-1$
			param.put("default", appContextRoot); //$NON-NLS-1$

			param = new JSONObject();
			params.add(param);
			param.put("name", discoveryUrlParamName); //$NON-NLS-1$
			param.put("displayName", NLS.bind(Messages.getClientString("DiscoverySetupPageDescriptor.XApplicationDiscoveryURL"), appInfo.getTitle(), new Object[] {})); //$NON-NLS-1$
			param.put("default", friendDTO.getScrURL()); //$NON-NLS-1$
		}

		JSONObject args = new JSONObject();
		service.put("args", args); //$NON-NLS-1$
		// For other apps these are placeholders for the user's input, e.g.
		// "%qm.application.title%", defaulted to the context root and SCR URL above.
		args.put("title", isLPA ? appContextRoot : String.format("%%%s%%", appTitleParamName)); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("rootServices", isLPA ? friendDTO.getScrURL() : String.format("%%%s%%", discoveryUrlParamName)); //$NON-NLS-1$ //$NON-NLS-2$
		// Built from the type name, e.g. "qm" gives "qm_user".
		args.put("oauthUserId", String.format("%s_user", appTypeName)); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("registerIfNotRegistered", Boolean.TRUE.toString()); //$NON-NLS-1$

		service.put("type", "registration"); //$NON-NLS-1$ //$NON-NLS-2$

		// Null when no identifier was read from the model.
		service.put("applicationTypeId", appTypeId); //$NON-NLS-1$
		service.put("productName", appInfo.getTitle()); //$NON-NLS-1$

		return choice;
	}

	/**
	 * Creates a JSONObject to handle possible non-local apps
	 *
	 * @return JSONObject to handle possible non-local apps
	 */
	private JSONObject createNonLocalAppRegistrationChoice() {
		// The count defaults to "0". Unlike local choices, the service has no applicationTypeId or
		// productName, and every arg is a placeholder for a user-entered param.
		JSONObject choice = createBasicChoiceJSONObject(
				APP_NUMBER_PROP,
				Messages.getClientString("DiscoverySetupPageDescriptor.NumberAdditionalApplications"), //$NON-NLS-1$
				Messages.getClientString("DiscoverySetupPageDescriptor.NumberAdditionalApplicationsDescription"), //$NON-NLS-1$
				Integer.toString(0));

		choice.put("type", "foreach");	 //$NON-NLS-1$ //$NON-NLS-2$

		JSONArray services = new JSONArray();
		choice.put("services", services); //$NON-NLS-1$

		JSONObject service = new JSONObject();
		services.add(service);
		service.put("url", getServiceUrl(FRIEND_REST_SERVICE_CLASS_NAME, REGISTER_APP_METHOD)); //$NON-NLS-1$

		service.put("params", createNonLocalAppRegParams()); //$NON-NLS-1$

		JSONObject args = new JSONObject();
		service.put("args", args); //$NON-NLS-1$
		args.put("title", String.format("%%%s%%", APP_TITLE_PROP)); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("rootServices", String.format("%%%s%%", APP_DISCOVERY_URL_PROP)); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("oauthUserId", String.format("%%%s%%", APP_USER_ID_PROP)); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("registerIfNotRegistered", Boolean.TRUE.toString()); //$NON-NLS-1$

		service.put("type", "registration"); //$NON-NLS-1$ //$NON-NLS-2$

		return choice;
	}

	@SuppressWarnings("unchecked")
	private JSONArray createNonLocalAppRegParams() {
		JSONArray params = new JSONArray();

		params.add(
				createBasicParamJSONObject(
				APP_TITLE_PROP,
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationInstanceName"), //$NON-NLS-1$
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationInstanceNameDescription"))); //$NON-NLS-1$

		params.add(
				createBasicParamJSONObject(
				APP_DISCOVERY_URL_PROP,
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationDiscoveryURL"), //$NON-NLS-1$
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationDiscoveryURLDescription"))); //$NON-NLS-1$

		params.add(
				createBasicParamJSONObject(
				APP_USER_ID_PROP,
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationFunctionalUserId"), //$NON-NLS-1$
				Messages.getClientString("DiscoverySetupPageDescriptor.ApplicationFunctionalUserIdDescription"))); //$NON-NLS-1$

		return params;
	}

	/**
	 * Uses the {@link IFriendsAdminRestService} to retrieve a list of locally-installed apps
	 *
	 * @return An array of {@link FriendDTO} objects describing the local apps
	 *
	 * @throws TeamRepositoryException
	 */
	private FriendDTO[] getLocallyInstalledApps() throws TeamRepositoryException {
		// Runs as admin; an IOException from the service is wrapped so only
		// TeamRepositoryException leaves this method.
		return (FriendDTO[]) TeamServiceContext.runAsAdmin(new ITransactionRunnable<FriendDTO[]>() {
			@Override
			public FriendDTO[] run() throws TeamRepositoryException {
				try {
					return friendsAdminRestService().getLocallyInstalledApps();
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}

	/**
	 * Looked up on each call rather than stored in a field.
	 */
	private IFriendsAdminRestService friendsAdminRestService() {
		return (IFriendsAdminRestService)getService(IFriendsAdminRestService.class);
	}
}
