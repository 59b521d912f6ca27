/*
 * Renders the service documents this application serves (rootservices, server-rename status,
 * rename URL provider, rename verification, the scr catalog, application-about, home menu and an
 * auth redirect page). Each getter fills a map of named attributes and passes it, with a template
 * name, to the inherited getTemplateString. loadServiceStore hands the store directory to the
 * inherited loadTemplateStore under the fixed name serviceStore. URLs come either from the caller
 * or from AppConfiguration. getRootServices also asks JTS discovery for an OAuth service, and that
 * answer decides between a short and a full rootservices template.
 */
package com.ibm.team.integration.reporting.common.stores;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameStatus;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Singleton class. This class gets the string of service catalog
 * 
 */
public class ServiceStore extends TemplateStore
{
	private static Logger logger = Logger.getLogger(ServiceStore.class.getName());

	public static final String STORE_DIRECTORY = "WEB-INF/servicesStore";

	/**
	 * Created lazily by the first getInstance call and null until then.
	 */
	private static ServiceStore instance = null;
	/**
	 * Fair read-write lock; in this class it is only the monitor object that getInstance
	 * synchronizes on, and its lock methods are never called here.
	 */
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);


	/**
	 * constructor - private for singleton
	 */
	private ServiceStore()
	{

	}

	/**
	 * get instance of ServiceStore singleton
	 * 
	 * @return the ServiceStore object
	 */
	public static ServiceStore getInstance()
	{
		// The null check and the assignment sit under one monitor, so concurrent first callers get
		// a single shared instance.
		synchronized(_lock)
		{
			if (instance == null)
			{
				instance = new ServiceStore();
			}
		}
		return instance;
	}
	
	/**
	 * Delegates to the inherited loader with the fixed store name serviceStore and the caller's
	 * directory.
	 */
	public void loadServiceStore(String storeDir)
	{
		super.loadTemplateStore("serviceStore", storeDir);
	}

	/**
	 * @throws ModelHandleException 
	 * @throws IOException 
	 * 
	 */
	public String getRootServices(String sparqlGatewayRootServicesURL, String sparqlGatewayappRootURL, String sparqlGatewayApplicationAboutURL, String serverRenameStatusURL) throws IOException, ModelHandleException
	{
		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		// add rootservices url as attribute
		attributesMap.put("SPARQLGateway_rootservices_URL", sparqlGatewayRootServicesURL);
		// add sgs application about url
		attributesMap.put("SPARQLGateway_applicationabout_URL", sparqlGatewayApplicationAboutURL);
		// add serverRenameStaus url as attribute
		attributesMap.put("SPARQLGateway_ServerRenameStatus_URL", serverRenameStatusURL);
		//get widget catalog URL
		AppConfiguration appConfiguration = AppConfiguration.getInstance();
		String widgetCatalog_rootURL = appConfiguration.getAppURL() + "reportdefinition" + "/" + "widget_catalog";
		attributesMap.put("SPARQLGateway_widgetcatalog_URL", widgetCatalog_rootURL);
		
		String jtsDiscoveryURL =  appConfiguration.getJts_discovery();
		// This short template stays in use when no discovery URL is configured, no discovery
		// helper is returned, or no OAuth service is advertised.
		String templateName = "rootservices_short";
		// the full template is used only when the JTS offers an OAuth service
		if (jtsDiscoveryURL != null){
			IServiceResource oauthservice = null;
			IDiscoveryHelper helper = Discovery.getHelper(jtsDiscoveryURL);
			if (helper != null) {								
				// The second argument is passed as null; a null result leaves the short template
				// selected.
				oauthservice =helper.getService("http://galbenia.net/xmlns/foundation/1.0/OAuth", null); // OAUTH service		                	                
			}
            if (oauthservice!=null){
            	// support oauth.
            	templateName="rootservices";
            	String jtsServerURLString = appConfiguration.getJTSRootURL();
            	if (jtsServerURLString.endsWith("/")){
                    jtsServerURLString = jtsServerURLString.substring(0, jtsServerURLString.length() - 1);                    	
                }
            	if (sparqlGatewayappRootURL.endsWith("/")){
            		sparqlGatewayappRootURL = sparqlGatewayappRootURL.substring(0, sparqlGatewayappRootURL.length() - 1);                    	
                }
            	//domain=sg_url, jts_url
            	attributesMap.put("oauthDomain", sparqlGatewayappRootURL + "," + jtsServerURLString);
		        	            	
            	// add the access token url if available
            	IServiceResourceProperty accessTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthAccessTokenUrl");
            	// Each OAuth endpoint attribute is added only when both the property and its
            	// resource URI are non-null, so the template sees a missing key rather than a null
            	// value; the same pattern repeats for the three properties below.
            	if(accessTokenProp != null){
            		String oauth_access_token_url = accessTokenProp.getResourceURI();
            		if(oauth_access_token_url != null){
            			attributesMap.put("oauth_access_token_url", oauth_access_token_url);
            		}
            	}

            	// add the request consumer key url if available
            	IServiceResourceProperty requestConsumerKeyProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestConsumerKeyUrl");
            	if(requestConsumerKeyProp != null){
            		String oauth_request_consumer_url = requestConsumerKeyProp.getResourceURI();
            		if(oauth_request_consumer_url != null){
            			attributesMap.put("oauth_request_consumer_url", oauth_request_consumer_url);
            		}
            	}

            	// add the request token url if available
            	IServiceResourceProperty requestTokenProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthRequestTokenUrl");
            	if(requestTokenProp != null){
            		String oauth_request_token_url = requestTokenProp.getResourceURI();
            		if(oauth_request_token_url != null){
            			attributesMap.put("oauth_request_token_url", oauth_request_token_url);
            		}
            	}
 
            	// add the user authorization url if available
            	IServiceResourceProperty userAuthorizationProp = oauthservice.getProperty("http://galbenia.net/xmlns/foundation/1.0/oauthUserAuthorizationUrl");
            	if(userAuthorizationProp != null){
            		String oauth_authorize_url = userAuthorizationProp.getResourceURI();
            		if(oauth_authorize_url != null){
            			attributesMap.put("oauth_authorize_url", oauth_authorize_url);
            		}
            	}

            }
		}
		// templateName is rootservices only when the OAuth service was found, and the map then
		// also holds oauthDomain and whichever OAuth URLs were present.
		return super.getTemplateString(templateName, attributesMap);
	}
	
	/**
	 * @throws ModelHandleException 
	 * 
	 */
	public String getServerRenameStatus() throws ModelHandleException
	{
		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();

		// add the serverRenameStatus as attribute
		attributesMap.put("serverRenameStatus", ServerRenameStatus.getInstance());
		
		// The map holds a reference to the shared ServerRenameStatus object itself rather than a
		// string.
		return super.getTemplateString("serverRenameStatus", attributesMap);
	}
	
	/**
	 * @throws ModelHandleException 
	 * 
	 */
	public String getRenameURLProvider() throws ModelHandleException
	{
		// get the JTS server URL
		String jtsServerURLString = AppConfiguration.getInstance().getJTSRootURL();
		// Stays empty when no JTS root URL is configured, so the attribute is never null.
		String jtsRootServicesURLString = "";
		if (jtsServerURLString!=null) {
			URI jtsServerURL = URI.create(jtsServerURLString);
	
			// resolve rootservices
			jtsRootServicesURLString = jtsServerURL.resolve("rootservices").toString();
		}
		
		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		
		// add the server url as attribute
		attributesMap.put("SPARQLGateway_ContextRoot", AppConfiguration.getInstance().getAppURL());
		
		// add the jts rootservices url as attribute
		attributesMap.put("JTS_RootServices", jtsRootServicesURLString);

		return super.getTemplateString("renameURLProvider", attributesMap);
	}
	
	/**
	 * @throws ModelHandleException 
	 * 
	 */
	public String getrenameVerification() throws ModelHandleException
	{
	
		// get the JTS server URL
		String jtsServerURLString = AppConfiguration.getInstance().getJTSRootURL();

		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		
		// add the server url as attribute
		attributesMap.put("SPARQLGateway_ContextRoot", AppConfiguration.getInstance().getAppURL());

		// add the JTS url as attribute
		attributesMap.put("JTS_URL", jtsServerURLString);

		// JTS_URL is put exactly as getJTSRootURL returns it, including null, since this method
		// does no check.
		return super.getTemplateString("renameVerification", attributesMap);
	}
	
	/**
	 * @throws ModelHandleException
	 * 
	 */
	public String getScr(String appRootUrl) throws ModelHandleException
	{
		String sparqlGatewayContextRoot = appRootUrl;
		// Every derived URL defaults to an empty string and keeps it when appRootUrl is null.
		String sparqlGatewayJtsRegistration = "";
		String sparqlGatewayApplicationAboutURL = "";
		String serverRenameStatusURL = "";
		String renameURLProviderURL = "";
		String renameVerificationURL = "";
		String homeMenuURL = "";
				
		if (appRootUrl != null) {
			URI baseUri = URI.create(appRootUrl);
			// resolve jts-registration
			sparqlGatewayJtsRegistration = baseUri.resolve("jts-registration").toString();
			
			//resolve application-about
			sparqlGatewayApplicationAboutURL = baseUri.resolve("application-about").toString();

			// resolve appServerRenameStatus
			serverRenameStatusURL = baseUri.resolve("appServerRenameStatus").toString();

			// resolve renameURLProvider
			renameURLProviderURL = baseUri.resolve("renameURLProvider").toString();

			// resolve renameVerification
			renameVerificationURL = baseUri.resolve("renameVerification").toString();
			
			//resolve home-menu
			homeMenuURL = baseUri.resolve("home-menu").toString();
		}
		
		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();

		// add the server url
		if(sparqlGatewayContextRoot != null && sparqlGatewayContextRoot.endsWith("/")){
			// The slash is stripped only for the context-root attribute; the URLs above were
			// resolved from the unstripped value, which their result depends on.
			sparqlGatewayContextRoot = sparqlGatewayContextRoot.substring(0, sparqlGatewayContextRoot.length() - 1);
		}
		attributesMap.put("SPARQLGateway_jtsRegistration",sparqlGatewayJtsRegistration);
		attributesMap.put("SPARQLGateway_ContextRoot", sparqlGatewayContextRoot);
		
		//add SPARQLGateway_applicationabout_URL
		attributesMap.put("SPARQLGateway_applicationabout_URL", sparqlGatewayApplicationAboutURL);
		
		//add SPARQLGateway_ServerRenameStatus_URL
		attributesMap.put("SPARQLGateway_ServerRenameStatus_URL", serverRenameStatusURL);
		
		//add SPARQLGateway_RenameURLProvider_URL
		attributesMap.put("SPARQLGateway_RenameURLProvider_URL", renameURLProviderURL);

		//add SPARQLGateway_RenameVerification_URL
		attributesMap.put("SPARQLGateway_RenameVerification_URL", renameVerificationURL);
		
		//add SPARQLGateway_homeMenu_URL
		attributesMap.put("SPARQLGateway_homeMenu_URL", homeMenuURL);

		return super.getTemplateString("scr", attributesMap);
	}
	
	public String getApplicationAbout(String sparqlGatewayApplicationAboutURL, String sparqlGatewayVersion, HttpServletRequest request) throws ModelHandleException
	{

		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		// Exact, case-sensitive match on the configured name; any other name, or null, takes the
		// generic message key.
		if ("SPARQL_Gateway".equals(AppConfiguration.getInstance().getAppName()))
			attributesMap.put("SG_NAME",SGSMessages.getClientString("WebUI_SPARQL_Gateway", request));
		else
			attributesMap.put("SG_NAME",SGSMessages.getClientString("WebUI_App_Name", request));
		attributesMap.put("SG_DES",SGSMessages.getClientString("WebUI_App_Description", request));
		//add SPARQLGateway_applicationabout_URL
		attributesMap.put("SPARQLGateway_applicationabout_URL", sparqlGatewayApplicationAboutURL);
		//add SAPARQLGateway_version
		attributesMap.put("SAPARQLGateway_version", sparqlGatewayVersion);
	
		return super.getTemplateString("application-about", attributesMap);
	}

	public String getHomeMenu(HttpServletRequest request) throws ModelHandleException
	{

		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		
		String appURL = AppConfiguration.getInstance().getAppURL();
		String jrs_Reports_URL = appURL + "reports";
		//add JRS_Reports_URL
		attributesMap.put("JRS_Reports_URL", jrs_Reports_URL);
		//add JRS_Reports_Title
		String jrs_Reports_Title = SGSMessages.getClientString(SGSMessages.WebUI_ReportDefinitions, request);
		attributesMap.put("JRS_Reports_Title", jrs_Reports_Title);
		//add JRS_Reports_Icon
		String jrs_Reports_Icon = appURL + "graphics/reports_obj.gif";
		attributesMap.put("JRS_Reports_Icon", jrs_Reports_Icon);
	
		return super.getTemplateString("home-menu", attributesMap);
	}
	
	/**
	 * Each argument goes into the map exactly as given, with no null check or encoding in this
	 * method.
	 */
	public String getAuthRedirectHtml(String appName, String action, String clientID, String state, String redirectURL, String code)  throws ModelHandleException
	{
		// create attributes for template
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		//add APP_NAME
		attributesMap.put("APP_NAME", appName);
		//add ACTION
		attributesMap.put("ACTION", action);
		//add CLIENT_ID
		attributesMap.put("CLIENT_ID", clientID);
		//add STATE
		attributesMap.put("STATE", state);
		//add REDIRECT_URL
		attributesMap.put("REDIRECT_URL", redirectURL);
		//add CODE
		attributesMap.put("CODE", code);
		
		return super.getTemplateString("authRedirectHtml", attributesMap);		
	}
}
