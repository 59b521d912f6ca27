/*
 * Answers a GET with one JSON object of start-up data for the administration page. The object
 * holds the users service URL, the configuration state and its localized message, the friend and
 * OAuth domains, the OAuth realm name, the help root and the projects front-side URL. get()
 * fetches the root services helper on first use and caches it in a field. Several getters read
 * that field and return empty or default values while it is null. Missing data therefore yields
 * defaults instead of failing the whole response.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.services.AbstractLpaService;
import com.ibm.team.lpa.common.services.ILifecycleProjectAdminInitService;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LifecycleProjectAdminInitService extends AbstractLpaService implements ILifecycleProjectAdminInitService {
	private static final ILog logger = LoggingConcerns.CONFIG;

	/**
	 * Set lazily by get() and reused by later requests on this instance. Getters called before
	 * get() see null.
	 */
	private RootServicesUtil fRootServices;

	@Override
	public void get(String relativeUri, HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException {
		// Fetched only while the field is null, so a null result is retried on the next request.
		if (fRootServices == null)
			fRootServices = LpaConfiguration.getJfsRootServicesUtil();

		JSONObject initData = new JSONObject();

		initData.put("JAZZ_GLOBAL_DATA", getJFSUsers());
		initData.put("CONFIGURATION_STATE", getConfigurationState(request));
		initData.put("friendDomains", getFriendDomains());
		initData.put("oauthDomains", getOAuthDomains());
		initData.put("oauthRealmName", getOAuthRealmName());
		initData.put("helpRoot", getHelpRoot());
		initData.put("projectsService", getProjectsService());

		// The status is set before the body is written; an IOException from writing is rethrown as
		// a TeamRepositoryException.
		response.setStatus(HttpServletResponse.SC_OK);
		try {
			writeEntityResponse(response,
					JSONEntity.createJSONEntity(initData));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Returns an object with a single entry, keyed by the fixed string below, only when a users
	 * service URL is known; otherwise the object is empty. Any Throwable is logged rather than
	 * thrown, so the rest of the init data is still sent.
	 */
	public JSONObject getJFSUsers() {
		JSONObject jsonJFSUsers = new JSONObject();
		String usersServiceURL = null;
		try {
			if (fRootServices != null) {
				usersServiceURL = fRootServices.getUsersService();
				if (usersServiceURL != null) {
					jsonJFSUsers.put(
							"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/users",
							usersServiceURL);
				}
			}
		} catch (Throwable t) {
			logger.error(Messages
					.getServerString("LifecycleProjectAdminInitService.UsersUrlError"),
					t);
		}
		return jsonJFSUsers;
	}

	/**
	 * Always holds the current state name. A localized message is added only when one is set,
	 * using the locales of the request.
	 */
	public JSONObject getConfigurationState(HttpServletRequest request) {
		JSONObject configurationState = new JSONObject();

		configurationState.put("currentState",
				ConfigurationState.INSTANCE.getCurrentState().toString());
		if (ConfigurationState.INSTANCE.getCurrentMessage() != null) {
			ConfigurationState.Message message = ConfigurationState.INSTANCE.getCurrentMessage();
			String messageString = null;


			// A message with no bindings is used as looked up; otherwise its placeholders are
			// filled by NLS.bind.
			if (message.getBindings() == null) {
				messageString = ClientMessages.getString(message.getReceiver(), message.getBundleName(), message.getId(), ClientMessages.getLocales(request));
			} else {
				messageString = NLS.bind(ClientMessages.getString(message.getReceiver(), message.getBundleName(), message.getId(), ClientMessages.getLocales(request)), message.getBindings());
			}

			configurationState.put("currentMessage", messageString);
		}

		return configurationState;
	}

	/**
	 * Flattens the OAuth domain URIs of every configured friend into one array, in friend order,
	 * without removing duplicates. With no friends configuration the array is empty.
	 */
	public JSONArray getFriendDomains() {
		JSONArray friendDomains = new JSONArray();
		if (FriendsConfig.getFriendsConfig() != null) {

			for (IFriend friend : FriendsConfig.getFriendsConfig().getFriends()) {
				for (String domain : friend.getOauthDomainURIs()) {
					friendDomains.add(domain);
				}
			}

			return friendDomains;
		} else {
			return friendDomains;
		}
	}

	/**
	 * Copies the root services OAuth domains, or returns an empty array when the helper is not yet
	 * set.
	 */
	public JSONArray getOAuthDomains() {
		JSONArray oauthdomains = new JSONArray();

		if (fRootServices != null) {
			for (String oauthdomain : fRootServices.getOauthDomains()) {
				oauthdomains.add(oauthdomain);
			}
			return oauthdomains;
		} else {
			return oauthdomains;
		}
	}

	public String getOAuthRealmName() {
		String oauthRealmName;

		if (fRootServices != null) {
			oauthRealmName = fRootServices.getOauthRealmName();
		} else {
			// Fallback realm name when the helper is not yet set.
			oauthRealmName = "Unknown";
		}

		return oauthRealmName;
	}

	public String getHelpRoot() {
		String helpRootUrl;

		if (fRootServices != null) {
			helpRootUrl = fRootServices.getInfoCenterRoot();
		} else {
			// An empty help root means no help URL is known.
			helpRootUrl = "";
		}

		return helpRootUrl;
	}

	public String getProjectsService() {
		String projectsServiceUrl;
		try {
			// Any exception, not only a checked one, leaves the URL empty, so the page still loads
			// without it.
			projectsServiceUrl =LpaConfiguration.getProjectFrontsideUrl();
		} catch (Exception e) {
			// dont throw an error, this is to be non critical
			projectsServiceUrl = "";
		}
		return projectsServiceUrl;	
	}
}
