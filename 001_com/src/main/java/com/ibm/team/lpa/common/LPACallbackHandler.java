package com.ibm.team.lpa.common;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.team.jfs.zazl.rest.callback.DefaultCallbackHandler;
import com.ibm.team.lpa.common.clients.ConfigClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import unnamed.AppException;
import unnamed.BundleContext;
import unnamed.FriendsConfig;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.IFriend;
import unnamed.IJazzServiceGroup;
import unnamed.RootServicesHelper;
import unnamed.RootServicesUtil;
import unnamed.ThreadContext;

/**
 * Contains callback methods that allow the client-side jazz app to connect
 * to the server.
 * 
 * @see com.ibm.team.jfs.zazl.rest.callback.DefaultCallbackHandler
 * 
 */
public class LPACallbackHandler extends DefaultCallbackHandler {

	private static ILog logger = LogUtils.getLog(LPACallbackHandler.class);

	// Callback methods exposed to the client side
	private static String[] callbackNames = { "getConfigMetaData", "getConfigData",
			"getConfigurationState", "getFriendDomains", "getOAuthDomains",
			"getOAuthRealmName", "getHelpRoot", "getProjectsService" };

	/**
	 * Params supply the discovery URL and projects service lookups for each callback.
	 */
	private HttpParams params;
	private ConfigClient configClient;
	private JfsUserClient jfsUserClient;

	/**
	 * Constructor for a request: the configuration and user clients are obtained for the given
	 * HTTP context.
	 */
	public LPACallbackHandler(BundleContext context, HttpServletRequest request, HttpParams params, HttpContext httpContext ) {
		super(context, request, httpContext);
		this.params = params;
		this.configClient = ConfigClient.getInstance(params, httpContext);
		
		this.jfsUserClient = JfsUserClient.getInstance(httpContext);
	}

	/**
	 * Constructor without a request: the superclass gets a null request, and the clients are
	 * obtained without an HTTP context.
	 */
	public LPACallbackHandler(BundleContext context, HttpParams params) {
		super(context, null);
		this.params = params;
		this.configClient = ConfigClient.getInstance(params);

		this.jfsUserClient = JfsUserClient.getInstance();
	}

	@Override
	protected void collectCallbackNames(List<String> callbackNameList) {
		// Superclass names come first, then this class's own. Only names in callbackNames are
		// added, so getJFSUsers is not listed here.
		super.collectCallbackNames(callbackNameList);
		for (String callbackName : LPACallbackHandler.callbackNames) {
			callbackNameList.add(callbackName);
		}
	}

	/**
	 * This method is called from the client-side in order to retrieve the
	 * configuration metadata from the app.
	 */
	public String getConfigMetaData(String json) {
		this.logLocation("getConfigMetaData",
				Level.FINER, "() start");

		// No progress reporting or cancellation is passed to the config client.
		IProgressMonitor monitor = new NullProgressMonitor();
		JSONObject configData = null;
		try {
			configData = this.configClient.getConfigPropertyMetaData(monitor);
			return configData.toString();
		} finally {
			this.logLocation(
					"getConfigMetaData",
					Level.FINER,
					"() return="
							+ ((configData != null) ? configData.toString()
									: "null"));
		}
	}

	/**
	 * This method is called from the client-side in order to retrieve the
	 * app-specific configuration data from the app.
	 */
	public String getConfigData(String json) {
		this.logLocation("getConfigData", Level.FINER,
				"() start");

		JSONObject configData = null;
		try {
			// Uses the shared context from HttpParamsSingleton, not the context given to the
			// constructor.
			configData = (JSONObject) this.configClient
					.getConfigProperties(HttpParamsSingleton.getHttpContext());
			return configData.toString();
		} finally {
			this.logLocation(
					"getConfigData",
					Level.FINER,
					"() return="
							+ ((configData != null) ? configData.toString()
									: "null"));
		}

	}

	/**
	 * This method is called from the client-side in order to retireve the JFS
	 * Users from the server
	 * 
	 * @param json
	 *            ignored
	 * @return String
	 */
	public String getJFSUsers(String json) {
		String discoveryUrl = (String) this.params
				.getParameter(LpaPNames.JTS_DISCOVERY_URL);

		RootServicesUtil rsu = new RootServicesUtil(discoveryUrl);
		try {
			// On HttpException or IOException the stack trace is printed and null is returned.
			return this.jfsUserClient.getJfsUsersPropertyData();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getConfigurationState(String json) {
		this.logLocation("getConfigData", Level.FINER,
				"() start");

		JSONObject configData = null;
		try {
			return this.configClient.getConfigurationState().toString();
		} finally {
			this.logLocation(
					"getConfigData",
					Level.FINER,
					"() return="
							+ ((configData != null) ? configData.toString()
									: "null"));
		}
	}

	/**
	 * This method is called from the client-side in order to retrieve a list of
	 * friend domains from the server.
	 */
	public String getFriendDomains(String json) {
		this.logLocation("getFriendDomains",
				Level.FINER, "() start");

		// The array is created before the try. If listing friends fails partway, the domains
		// collected so far are returned, or "[]" when none were.
		JSONArray domainList = new JSONArray();

		try {
			IFriend[] friends = FriendsConfig.getFriends();
			for (IFriend friend : friends) {
				JSONObject domain = new JSONObject();
				domain.put("name", friend.getName());
				domain.put("description", friend.getDescription());
				domainList.add(domain);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return domainList.toString();
	}

	/**
	 * This method is called from the client-side in order to retrieve the list
	 * of OAuth domains from the server.
	 */
	public String getOAuthDomains(String json) {
		this.logLocation("getOAuthDomains",
				Level.FINER, "() start");

		String discoveryUrl = (String) this.params
				.getParameter(LpaPNames.JTS_DISCOVERY_URL);

		// A fresh RootServicesUtil is built from the discovery URL on every call. HTTP and IO
		// failures yield null instead of an exception.
		RootServicesUtil rsu = new RootServicesUtil(discoveryUrl);
		try {
			// XXX: need to move this to ConfigClient
			JSONArray domainList = rsu.getRegisteredAuthorizationDomains();
			return domainList.toString();

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This method is called from the client-side in order to retrieve the OAuth
	 * Realm Name from the server.
	 */
	public String getOAuthRealmName(String json) {
		this.logLocation("getOAuthRealmName",
				Level.FINER, "() start");

		String discoveryUrl = (String) this.params
				.getParameter(LpaPNames.JTS_DISCOVERY_URL);

		RootServicesUtil rsu = new RootServicesUtil(discoveryUrl);
		try {
			return rsu.getAuthorizationRealmName();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This method is called from the client-side in order to retrieve the Help
	 * root from the server.
	 */
	public String getHelpRoot(String json) {
		this.logLocation("getHelpRoot",
				Level.FINER, "() start");

		String discoveryUrl = (String) this.params
				.getParameter(LpaPNames.JTS_DISCOVERY_URL);

		RootServicesUtil rsu = new RootServicesUtil(discoveryUrl);
		try {
			return rsu.getRootServicesElementServiceURI(
					RootServicesHelper.ROOT_CATALOG_DOMAIN,
					RootServicesHelper.ELEMENT_ID_HELP_ROOT);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This method is called from the client-side in order to retrieve the
	 * Projects Service URL on the server.
	 */
	public String getProjectsService(String json) {
		this.logLocation("getProjectsService",
				Level.FINER, "() start");

		// Returned as stored in params, and null when the projects parameter is not set.
		return (String) this.params.getParameter(IJazzServiceGroup.PROJECTS);

	}

	/**
	 * Checks whether the user is a Jazz Administrator
	 *
	 * @throws AppException
	 *             if this user is not a Jazz Administrator
	 */
	@SuppressWarnings("unused")
	protected void requireJazzAdmin() {

		// Roles come from the session HttpContext held in ThreadContext. If no context is stored
		// there, getAttribute is called on null and a NullPointerException is thrown.
		@SuppressWarnings("unchecked")
		List<String> contributorsRoles = (List<String>) ((HttpContext) ThreadContext
				.get(com.ibm.team.lpa.common.CallbackConstants.CTX_SESSION_CONTEXT))
				.getAttribute(com.ibm.team.lpa.common.LPAHelper.HTTP_USER_ROLES_KEY);

		// A null or empty role list falls through to the AppException. Role IDs are compared
		// exactly, with case counted.
		if (contributorsRoles != null && contributorsRoles.size() > 0) {
			for (String role : contributorsRoles) {
				if (role.equals(LPAHelper.JAZZ_ADMIN_ROLE_ID)) {
					return;
				}
			}
		}

		throw new AppException(400, "The user must be a Jazz Administrator.",
				500, "The user must be a Jazz Administrator.");
	}
}
