/*
 * Answers client-model callbacks with JSON strings: configuration property metadata and values,
 * the configuration state and its localized message, friend and OAuth domains, the OAuth realm
 * name, and help, users and projects service URLs. Each callback method shown here ignores its
 * json argument and serializes a fresh JSONObject or JSONArray with toString(false). The URL and
 * domain lookups read the root services URL from the HttpParams given at construction. The config
 * callbacks and the admin check use clients that only the four-argument constructor creates. The
 * callback names are added to the framework's list through collectCallbackNames.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.zazl.rest.callback.DefaultCallbackHandler;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.clients.ConfigClient;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.registry.IConfigPropertyDescriptor;
import com.ibm.team.lpa.common.resources.ConfigProperty;
import com.ibm.team.lpa.common.resources.ConfigPropertyType;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.osgi.framework.BundleContext;

/**
 * handler for client model callbacks
 */
public class LPACallbackHandler extends DefaultCallbackHandler {

	/**
	 * Shared logger for the errors caught in getConfigData, getJFSUsers and requireJazzAdmin.
	 */
	private static final ILog logger = LoggingConcerns.CONFIG;
	
	/* If you are adding a new method, make sure you add the name of that method here as well */
	private static final String callbackNames[] = {
		"getErrorList", 
		"getConfigData", 
		"getConfigMetaData",
		"getJFSUsers",
		"getConfigurationState",
		"getFriendDomains",
		"getOAuthDomains",
		"getOAuthRealmName",
		"getHelpRoot",
		"getProjectsService"
		};	

	/**
	 * Set by both constructors, so the root-services lookups work with either one.
	 */
	private HttpParams params = null;
	/**
	 * Stays null when the two-argument constructor is used, so getConfigMetaData and getConfigData
	 * need a handler built with the request.
	 */
	private ConfigClient configClient = null;
	/**
	 * Stays null with the two-argument constructor, so requireJazzAdmin needs a handler built with
	 * the request.
	 */
	private JfsUserClient jfsUserClient = null;
	
	public LPACallbackHandler(BundleContext bundleContext, HttpServletRequest request, HttpParams params, HttpContext context) {
		// The request goes to the base handler, whose request field getConfigurationState reads to
		// pick message locales.
		super(request);
		this.params = params;
		configClient = new ConfigClient(params, context);
		jfsUserClient = new JfsUserClient();
	}

	/**
	 * Sets only params: no request is passed to the base handler and no clients are created.
	 */
	public LPACallbackHandler(BundleContext bundleContext, HttpParams params) {
		this.params = params;
	}
	
	@Override
	protected void collectCallbackNames(List<String> callbackNameList) {
		// The inherited callbacks come first, and this class's names are appended after them.
		super.collectCallbackNames(callbackNameList); // adds the inherited callbacks
		for(String callbackName : callbackNames) {
			callbackNameList.add(callbackName); // add our callbacks to the list
		}
	}
	
	public String getConfigMetaData(String json) {
		JSONArray jsonProps = new JSONArray();
		
		Collection<IConfigPropertyDescriptor> propCollection = configClient.getConfigPropertyDescriptors();
		IConfigPropertyDescriptor[] propArray = propCollection.toArray(new IConfigPropertyDescriptor[propCollection.size()]);
		// Sorts descriptors that have an order attribute first, in ascending numeric order, and
		// puts those without one after them. Orders "10", null and "2" come out as 2, 10, null.
		// Arrays.sort on objects is stable, so unordered descriptors keep their collection order.
		// An order that is not numeric makes Integer.parseInt throw.
		Arrays.sort(propArray, new Comparator<IConfigPropertyDescriptor>(){
			@Override
			public int compare(IConfigPropertyDescriptor o1,
					IConfigPropertyDescriptor o2) {
				
				String o1Order = o1.getOrderAttribute();
				String o2Order = o2.getOrderAttribute();
				if (o1Order != null && o2Order != null) {
					// Orders "3" and "7" give -4, so "3" sorts first.
					return Integer.parseInt(o1Order) - Integer.parseInt(o2Order);
				} else if (o1Order != null) {
					return -1; // o1 before o2
				} else if (o2Order != null) {
					return 1; // o1 after o2
				} else {
					return 0;
				}
			}});
		
		for(IConfigPropertyDescriptor curProp : propArray) {
			JSONObject curJson = new JSONObject();
			String extensionContributor = curProp.getExtensionContributor();
			String name = curProp.getNameAttribute();
			String type = curProp.getTypeAttribute();
			String description = curProp.getDescriptionAttribute();
			// Null attributes become empty strings, so every entry carries all four keys.
			curJson.put("extensionContributor", (null == extensionContributor ? "" : extensionContributor));
			curJson.put("name", (null == name ? "" : name));
			curJson.put("type", (null == type ? "" : type));
			curJson.put("description", (null == description ? "" : description));
			jsonProps.add(curJson);
		}
		
		return jsonProps.toString(false);
	}
	
	public String getConfigData(String json) {
		JSONArray jsonProps = new JSONArray(); 
		try {
			// Any exception is logged below, and the properties added before the failure are still
			// returned. A failure on the third property returns the first two.
			Iterable<ConfigProperty> props = configClient.getConfigProperties(null);
			for(ConfigProperty curProp : props) {
				JSONObject prop = new JSONObject();
				String name = curProp.getName();
				String value = curProp.getValue();
				prop.put("name", (null == name ? "" : name));
				// Password-type properties report a fixed mask instead of their stored value.
				if (ConfigPropertyType.PASSWORD.equals(curProp.getType())) { // don't reveal the password itself
					prop.put("value","********");
				} else
					prop.put("value", (null == value ? "" : value));
				jsonProps.add(prop);
			}
		}catch (Exception e) {
			logger.error(Messages.getServerString("LPACallbackHandler.ConfigPropError"), e); //$NON-NLS-1$
		}
			
		return jsonProps.toString(false); 
	}
	
	
	public String getJFSUsers(String json) {
		
		JSONObject jsonJFSUsers = new JSONObject();
		String usersServiceURL = null;
		
		try {
			// If this parameter is missing or empty, the result is "{}".
			String rootServicesURL = (String)params.getParameter("com.ibm.team.jfs.app.context.jfs.rootservices.url");
			if (rootServicesURL != null && !rootServicesURL.equals("")) {
				usersServiceURL = RootServicesUtil.instance(rootServicesURL).getUsersService();
				if (usersServiceURL != null) {
					// The stored value includes literal double quotes around the URL.
					jsonJFSUsers.put("url","\"" + usersServiceURL + "\"");
				}
			}
		} catch (Throwable t) {
			logger.error(Messages.getServerString("LPACallbackHandler.UsersUrlError"), t); //$NON-NLS-1$
		}
		
		return jsonJFSUsers.toString(false); 
	}

	public String getConfigurationState(String json){
		JSONObject configurationState = new JSONObject(); 
		
		// currentState is always present; currentMessage is added only when a message is set.
		configurationState.put("currentState", ConfigurationState.INSTANCE.getCurrentState().toString());
		
		if(ConfigurationState.INSTANCE.getCurrentMessage()!=null){
			ConfigurationState.Message message = ConfigurationState.INSTANCE.getCurrentMessage();
			String messageString=null;
			
			// Without bindings, the localized string is used as is. With bindings, NLS.bind
			// substitutes them into it.
			if(message.getBindings()==null){
				messageString = ClientMessages.getString(message.getReceiver(), message.getBundleName(), message.getId(), ClientMessages.getLocales(request));
			}
			else{
				messageString = NLS.bind (ClientMessages.getString(message.getReceiver(), message.getBundleName(), message.getId(), ClientMessages.getLocales(request)), message.getBindings());
			}
			
			configurationState.put("currentMessage", messageString);
		}
		
		return configurationState.toString(false);
	}
	
	public String getFriendDomains(String json){
		JSONArray friendDomains = new JSONArray();
	
		// If there is no friends config, the result is "[]". The domains of all friends are
		// flattened in order, and duplicates are kept.
		if(FriendsConfig.getFriendsConfig() != null){
			for(IFriend friend : FriendsConfig.getFriendsConfig().getFriends()){
				for(String domain : friend.getOauthDomainURIs()){
					friendDomains.add(domain);
				}
			}
		}
		
		
		return friendDomains.toString(false);
	}
	
	public String getOAuthDomains(String json){
		JSONArray oauthdomains = new JSONArray();
		// There is no try block here, so exceptions from RootServicesUtil reach the caller.
		String rootServicesURL = (String)params.getParameter("com.ibm.team.jfs.app.context.jfs.rootservices.url");
		if (rootServicesURL != null && !rootServicesURL.equals("")) {
			for(String oauthdomain : RootServicesUtil.instance(rootServicesURL).getOauthDomains()){
				oauthdomains.add(oauthdomain);
			}
		}
		
		return oauthdomains.toString(false);
	}
	
	public String getOAuthRealmName(String json){
		JSONObject oauthRealmName = new JSONObject();
		String rootServicesURL = (String)params.getParameter("com.ibm.team.jfs.app.context.jfs.rootservices.url");
		if (rootServicesURL != null && !rootServicesURL.equals("")) {
			oauthRealmName.put("name", RootServicesUtil.instance(rootServicesURL).getOauthRealmName());
		}else{
			// "Unknown" is reported when no root services URL is configured.
			oauthRealmName.put("name", "Unknown");
		}
		
		
		return oauthRealmName.toString(false);
	}

	public String getHelpRoot(String json){
		JSONObject helpRootUrl = new JSONObject();
		String rootServicesURL = (String)params.getParameter("com.ibm.team.jfs.app.context.jfs.rootservices.url");
		if (rootServicesURL != null && !rootServicesURL.equals("")) {
			helpRootUrl.put("url", RootServicesUtil.instance(rootServicesURL).getInfoCenterRoot());
		}else{
			// An empty URL is returned when no root services URL is configured.
			helpRootUrl.put("url", "");
		}
		
		
		return helpRootUrl.toString(false);
	}
	
	public String getProjectsService(String json){
		JSONObject projectsServiceUrl = new JSONObject();
		try{
			String frontsideUrl = LpaPropertiesClient.instance().getLpaProperties().getProperty("com.ibm.team.jfs.app.context.frontside.url");
			// Any exception while reading the LPA properties yields an empty url instead.
			projectsServiceUrl.put("url", frontsideUrl+"/projects");
		}
		catch(Exception e){
			projectsServiceUrl.put("url", "");
		}
		

		return projectsServiceUrl.toString(false);
	}
	
	/**
	 * Returns normally only when a thread-bound HttpContext exists and the current user is an
	 * admin. Otherwise it throws IllegalStateException, and lookup failures are logged and wrapped
	 * as the cause.
	 */
	protected void requireJazzAdmin() {
		try {
			HttpContext httpContext = ThreadContext.get();
			if (httpContext != null) {
				boolean userHasJazzAdmins = jfsUserClient.isCurrentUserAdmin(httpContext);
				if (userHasJazzAdmins)
					return;
			}
		} catch (Exception e) {
			logger.error("Error fetching user roles.", e);
			throw new IllegalStateException("Error fetching user roles.", e);
		}
		// Reached when there is no thread context or the user is not an admin.
		throw new IllegalStateException("Method requires JazzAdmins role.");
	}

}
