/*
 * Renders service documents by filling named templates loaded through loadServiceStore: root
 * services, scr, application about, home menu, server-rename status and verification, and
 * auth-redirect HTML. getInstance lazily creates one shared store. Each getter builds a fresh
 * attribute map from its arguments and AppConfiguration, then hands it to the inherited
 * getTemplateString, which throws ModelHandleException when the named template is missing.
 * loadServiceStore must run before any getter, because the template group is created only there.
 */
package com.ibm.team.integration.reporting.common.stores;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * manage service responses
 */
public class ServiceStore extends TemplateStore {
	private static Logger logger = Logger.getLogger(ServiceStore.class.getName());
	public static final String STORE_DIRECTORY = "WEB-INF/servicesStore";

	/**
	 * Created on the first getInstance call and reused by every later one.
	 */
	private static ServiceStore instance = null;
	// A fair reentrant read-write lock, used as the monitor for creating the singleton
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);

	/**
	 * Private, so getInstance is the only way to obtain a store.
	 */
	private ServiceStore() {
	}

	/**
	 * 
	 * @return the shared service store
	 */
	public static ServiceStore getInstance(){
		// Synchronizes on the lock object's own monitor, not its read or write lock, so concurrent
		// first calls still create a single instance.
		synchronized (_lock) {
			if(instance == null){
				instance = new ServiceStore();
			}
		}
		return instance;
	}
	
    /**
     * Load the service templates into the store.
     * @param storeDir  is the directory holding the templates
     */
	public void loadServiceStore(String storeDir){
		// Each call replaces the template group with a new one named serviceStore, and later
		// getters read templates from storeDir.
		loadTemplateStore("serviceStore", storeDir);
	}
	
	/**
	 * Chooses between two templates. The full rootservices template is used only when a discovery
	 * URL is configured and OAuth provider properties exist. Otherwise it falls back to
	 * rootservices_short.
	 */
	public String getRootServices (String _sgRootServicesUrl,  String jrsAppRootURL, String prefix, String serverRenamestatus, String logoutURL, String setupWizardDescriptorURL) throws IOException , ModelHandleException{
		
        // The trailing slash is dropped so the URLs joined below get exactly one separator; for
        // example /jrs/ becomes /jrs.
        if (jrsAppRootURL.endsWith("/")) 
        	jrsAppRootURL = jrsAppRootURL.substring(0, jrsAppRootURL.length() - 1);      
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("SPARQLGateway_rootservices_URL", _sgRootServicesUrl);
		attributesMap.put("SPARQLGateway_applicationabout_URL", prefix);
		attributesMap.put("SPARQLGateway_ServerRenameStatus_URL", serverRenamestatus);
		attributesMap.put("SPARQLGateway_Logout_URL", logoutURL);
		attributesMap.put("SPARQLGateway_SetupWizardDescriptor_URL", setupWizardDescriptorURL);
	    
		// With a root of /jrs/ this yields /jrs/reportdefinition/widget_catalog.
		String widgetCatalogURL = jrsAppRootURL + "/"+ "reportdefinition" + "/" + "widget_catalog";
	    
		attributesMap.put("SPARQLGateway_widgetcatalog_URL", widgetCatalogURL);
		
		String discoveryURL = AppConfiguration.getInstance().getJts_discovery();
		String rootServiceTemplateName = "rootservices_short";
		// When no discovery URL is configured, the short template gets no oauthDomain attribute at
		// all.
		if(discoveryURL != null) {
			AuthenticationUtil.OAuthProviderPropertiesRB oauthProvider = AuthenticationUtil.getOAuthProviderProperties(AppConfiguration.getInstance());
			if (oauthProvider == null) {
				//No oauth domain is provided when auth type is other than oauth
				attributesMap.put("oauthDomain", jrsAppRootURL);
			} else {
				// Only this branch switches to the full template, which also receives the four
				// OAuth endpoint URLs below.
				rootServiceTemplateName = "rootservices";

				String jtsServerURL = AppConfiguration.getInstance().getJTSRootURL();
	          if (jtsServerURL.endsWith("/")) {
	            jtsServerURL = jtsServerURL.substring(0, jtsServerURL.length() - 1);
	          }
	          // The domain is both roots joined by a comma, each without a trailing slash.
	          attributesMap.put("oauthDomain", jrsAppRootURL + "," + jtsServerURL);
	          
	          attributesMap.put("oauth_access_token_url", oauthProvider.accessTokenURL);
	          attributesMap.put("oauth_request_token_url", oauthProvider.requestTokenURL);
	          attributesMap.put("oauth_authorize_url", oauthProvider.userAuthorizationURL);
	          attributesMap.put("oauth_request_consumer_url", oauthProvider.requestConsumerKeyUrl);
	        }
		}
		 
		return getTemplateString(rootServiceTemplateName, attributesMap);
	}
	
	public String getServerRenameStatus() throws ModelHandleException {
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		// Passes the shared rename-status object itself rather than a string, so the template
		// renders from that object.
		attributesMap.put("serverRenameStatus", ServerRenameStatus.getInstance());
		return getTemplateString("serverRenameStatus", attributesMap);
	}
	
	public String getRenameURLProvider(String _affectedUrl) throws ModelHandleException {
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		// The application URL is passed as it stands, without removing any trailing slash.
		attributesMap.put("RB_ContextRoot", AppConfiguration.getInstance().getAppURL());
		attributesMap.put("AFFECTED_URLS", _affectedUrl);
		
		return getTemplateString("renameURLProvider", attributesMap);
	}
	
	public String getrenameVerification() throws ModelHandleException{
		
		String jtsServerURL = AppConfiguration.getInstance().getJTSRootURL();
		
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("SPARQLGateway_ContextRoot", AppConfiguration.getInstance().getAppURL());
		attributesMap.put("JTS_URL", jtsServerURL);
		
		return getTemplateString("renameVerification", attributesMap);
	}
	
	/**
	 * Builds the scr document with the service URLs resolved against the application root.
	 * @param appRootUrl
	 * @return
	 * @throws ModelHandleException 
	 */
	public String getScr (String appRootUrl) throws ModelHandleException {
		String _contextRoot = appRootUrl;
		String jtsRegistration = "";
		String applicationabout = "";
		
		String ServerRenameStatus = "";
		String logout = "";
		String RootURLProvider = "";
		String RootURLConsumer = "";
		String
		homeMenu = "";
		
		
		if (appRootUrl != null) {
			// URI.resolve depends on the trailing slash. With a base of /jrs/, logout resolves to
			// /jrs/logout, but with /jrs it resolves to /logout.
			URI baseUri = URI.create(appRootUrl);
			jtsRegistration = baseUri.resolve("jts-registration").toString();
			applicationabout = baseUri.resolve("application-about").toString();
			ServerRenameStatus = baseUri.resolve("appServerRenameStatus").toString();
			logout = baseUri.resolve("logout").toString();
			
			RootURLProvider = baseUri.resolve("renameURLProvider").toString();
			RootURLConsumer = baseUri.resolve("renameVerification").toString();
			homeMenu = baseUri.resolve("home-menu").toString();
		}
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		// The slash is stripped only after the resolve calls above, which need it to keep the last
		// path segment.
		if (_contextRoot.endsWith("/")) {
			_contextRoot = _contextRoot.substring(0, _contextRoot.length() - 1);
		}
		attributesMap.put("SPARQLGateway_jtsRegistration", jtsRegistration);
		attributesMap.put("SPARQLGateway_ContextRoot", _contextRoot);
		attributesMap.put("SPARQLGateway_applicationabout_URL", applicationabout);
		attributesMap.put("SPARQLGateway_ServerRenameStatus_URL", ServerRenameStatus);
		attributesMap.put("SPARQLGateway_Logout_URL", logout);
		attributesMap.put("SPARQLGateway_RenameURLProvider_URL", RootURLProvider);
		attributesMap.put("SPARQLGateway_RenameVerification_URL", RootURLConsumer);
		attributesMap.put("SPARQLGateway_homeMenu_URL", homeMenu);
		
		return getTemplateString("scr", attributesMap);
	}

	public String getApplicationAbout(String _sgRootServicesUrl, String version, HttpServletRequest request)
			throws ModelHandleException {
		
		String appURL = AppConfiguration.getInstance().getAppURL();

		Map<String, Object> attributesMap = new HashMap<String, Object>();
		
		// The display name key depends on the configured application name. Only SPARQL_Gateway
		// gets its own string, and every other name uses WebUI_App_Name.
		if ("SPARQL_Gateway".equals(AppConfiguration.getInstance().getAppName())) {
			attributesMap.put("SG_NAME", SGSMessages.getClientString("WebUI_SPARQL_Gateway", request));
		} else {
			attributesMap.put("SG_NAME", SGSMessages.getClientString("WebUI_App_Name", request));
		}
		attributesMap.put("SG_DES", SGSMessages.getClientString("WebUI_App_Description", request));
		attributesMap.put("SPARQLGateway_applicationabout_URL", _sgRootServicesUrl);
		attributesMap.put("SAPARQLGateway_version", version);
		
        // The icon path is appended straight to the app URL with no separator, the same way as in
        // getHomeMenu.
        attributesMap.put("JRS_Reports_Icon", appURL + "graphics/ReportBuilder.png");

		return getTemplateString("application-about", attributesMap);
	}
	
	/**
	 * Builds the home menu entry for the reports page.
	 * @param request
	 * @return
	 * @throws ModelHandleException
	 */
	public String getHomeMenu(HttpServletRequest request) throws ModelHandleException {
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		String appURL = AppConfiguration.getInstance().getAppURL();
		// The reports page URL is the app URL with reports appended directly.
		String reportsURL =  appURL + "reports";
		attributesMap.put("JRS_Reports_URL", reportsURL);
		attributesMap.put("JRS_Reports_Title", SGSMessages.getClientString(SGSMessages.WebUI_ReportDefinitions, request));
        attributesMap.put("JRS_Reports_Icon", appURL + "graphics/ReportBuilder.png");

		
		return getTemplateString("home-menu", attributesMap);
	}
	
	
	/**
	 * Form the RB embedded window html for authentication
	 * @param appName
	 * @param action
	 * @param clientID
	 * @param state
	 * @param redirectURL
	 * @param code
	 * @return
	 * @throws ModelHandleException
	 */
	public String getAuthRedirectHtml (String appName, String action, String clientID, String state, String redirectURL, String code) throws ModelHandleException  {
		
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("APP_NAME", appName);
		attributesMap.put("ACTION", action);
		attributesMap.put("CLIENT_ID", clientID);
		attributesMap.put("STATE", state);
		attributesMap.put("REDIRECT_URL", redirectURL);
		attributesMap.put("CODE", code);

		// Each argument goes into the template exactly as given, including any null.
		return getTemplateString("authRedirectHtml", attributesMap);
	}
}
