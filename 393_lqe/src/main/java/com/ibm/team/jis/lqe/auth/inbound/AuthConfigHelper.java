/*
 * Static helpers that decide whether the inbound authentication settings are complete, fill and
 * persist those settings from request parameters, and rewrite stored TRS configurations when the
 * auth settings change. Two methods call the configured JTS root URL through the admin HTTP client
 * with a client-credentials context. One posts a one-time license assignment and records that it
 * finished under a config-store marker key. The other fetches an XML group-to-role mapping, which
 * a package-private parser turns into a map. A last group keeps temporary auth properties in a
 * file configuration, and its set, get and remove methods all work on keys under the same "JTS"
 * prefix.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.AuthType;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.maintenance.RetryException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class regarding inbound authentication configuration properties
 */
public class AuthConfigHelper {

	private static Log logger = LogFactory.getLog(AuthConfigHelper.class);
	/**
	 * Role name that marks a JSA principal as an administrator in isAdmin.
	 */
	public static final String JAZZ_ADMINS = "JazzAdmins";
	
    /**
     * Returns whether or not inbound authentication is configured.
     */
    public static boolean isAuthConfigured(final IInboundAuthConfig inboundAuthConfig) {
    	// The auth type chooses which group of values must be present: CONTAINER needs none, and a
    	// null or other type yields false.
    	AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
    	if (AuthType.JTS == authType) {
	    	// Configured only when all five JTS values are non-null and non-empty; for example, a
	    	// blank consumer secret alone makes this return false.
	    	return !  (    (   isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY))          )
	    			    || (   isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET))    )
	    			    || (   isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE))  )
	    			    || (   isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_SERVICES))      )
	    			    || (   isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL))           ));
    	}
    	else if (AuthType.JSA == authType) {
    		// JSA needs only the client id, secret and auth server URL; its discovery service and
    		// the root URL are not checked here.
    		return !  (    (    isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID))            )
	    			    || (    isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET))               )
	    			    || (    isEmpty((String) inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL))      ));
    	}
    	else if (AuthType.CONTAINER == authType) {
    		// Container-based auth keeps no credentials of its own, so nothing needs checking.
    		return true;
    	}
    	return false;
    }

    /**
     * Both null and "" count as empty, but a whitespace-only value such as " " does not.
     */
    private static boolean isEmpty(String s) {
    	if ( s == null || s.length() == 0 )
    		return true;
    	return false;
	}

    /**
     * Returns whether or not a user is considered an administrator
     */
    public static boolean isAdmin(final Principal p) {
    	if (p == null) {
    		// A missing principal is never an admin.
    		return false;
    	}
    	else if (p instanceof IJsaPrincipal) {
			final IJsaPrincipal jsaPrincipal = (IJsaPrincipal) p;
			// JSA principals are admins exactly when they hold the JazzAdmins role.
			return jsaPrincipal.isUserInRole(JAZZ_ADMINS);
		} else if (p instanceof IExtendedPrincipal) {
			final IExtendedPrincipal extended = (IExtendedPrincipal) p;
			// Extended principals answer for themselves; any other Principal type falls through to
			// false.
			return extended.isAdmin();
		}
    	else return false;
    		
    }

    /**
     * Re-configure TRS OAuth configurations if the corresponding JTS settings changed
     */
    public static void reconfigureTrsOAuthIfNecessary(final IInboundAuthConfig inboundAuthConfig,
                                               final Map<String, String> params,
                                               final IKeyValueStore <ConfigStoreId> lqeConfigStore) {
    	// In JTS mode, TRS entries are rotated only when the submitted "rooturl" equals the
    	// current root URL. The old key is read from inboundAuthConfig, so this has to run before
    	// saveConfig overwrites that key with params.
    	if ( inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == AuthType.JTS ) {
			String curRoot = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
			if ( curRoot != null && curRoot.equals(params.get("rooturl")) ) {
				String curKey = inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY);
				if ( curKey != null ) {
		            try {
		            	// Lists the stored TRS config entries through a key built from "%", then
		            	// each one is checked against the current consumer key.
		            	List<KeyValuePair> trsConfigDatas = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
		                for ( KeyValuePair trsConfigData : trsConfigDatas ) {
		                	TrsConfig trs = new TrsConfig(trsConfigData.value);
		    	            Map<String, String> oauth = trs.getAuthProperties();
		    	            // Example: with current key "abc", an entry whose oAuth.consumerKey is
		    	            // "abc" gets the new "key" and "secret" from params, and entries with
		    	            // other keys stay unchanged.
		    	            if ( curKey.equals(oauth.get("oAuth.consumerKey") )) {
		    	            	oauth.put("oAuth.consumerKey", params.get("key"));
		    	            	oauth.put("oAuth.consumerSecret", params.get("secret"));
		    	            	trs.setAuthProperties(oauth);
			            		// Writes the changed entry back under the key rebuilt from its own
			            		// TRS URL.
			            		lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
		    	            }
		                }
		            } catch ( IOException e ) {
		        		// An IO or JSON error is only logged and ends the loop there: entries
		        		// already written keep their changes, and nothing is thrown to the caller.
		        		logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e);
		    		} catch (JSONException e) {
		    			logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e);
					}
				}
			}
    	}
    	// In JSA mode, every TRS entry still marked "jts-preconfigured" has its whole auth map
    	// replaced by a single authType "jsa-sso", which drops any stored OAuth key and secret.
    	if ( inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == AuthType.JSA ) {
            try {
            	List<KeyValuePair> trsConfigDatas = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
                for ( KeyValuePair trsConfigData : trsConfigDatas ) {
                	TrsConfig trs = new TrsConfig(trsConfigData.value);
    	            Map<String, String> oauth = trs.getAuthProperties();
    	            if ( "jts-preconfigured".equals(oauth.get("authType") ) ) {
    	            	Map<String,String> jsa = new HashMap<String,String>(1);
    	            	jsa.put("authType", "jsa-sso");
    	            	trs.setAuthProperties(jsa);;
	            		lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
    	            }
                }
            } catch ( IOException e ) {
        		logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e);
    		} catch (JSONException e) {
    			logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e);
			}
    	}
    }

    /**
     * Fills the config from params and then persists all of it under InboundAuthConfig.KEY; store
     * and JSON errors reach the caller.
     */
    public static void saveConfig(IInboundAuthConfig inboundAuthConfig, Map<String, String> params, IKeyValueStore <ConfigStoreId> lqeStore) throws KeyValueStoreException, JSONException {
    	populateConfig(inboundAuthConfig, params);
		lqeStore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toStorageBytes());    	
    }

    /**
     * Marker key: once it exists in the config store, license assignment counts as done, whatever
     * the server answered.
     */
    private static final String ASSIGN_LICENSES_KEY = StorageKeyFactory.createStorageKey("assignTrsLicenseComplete", null);
	
    /**
     * Prefix for temporary auth properties in the file configuration, which are stored as
     * "JTS.<param>".
     */
    private static final String AUTH_PREFIX = "JTS";
    
    /**
     * Tries to assign trs licenses to the system user and the lqe user. Once the request has been answered, this method writes
     * the assigned licenses config key in the lqe config store. If the request fails with an exception, it throws a RetryException.
     * If the server rejects the request, it logs why it failed and still writes the key.
     * 
     * @param inboundAuthConfig contains config info (including the JTS root url for authentication)
     * @param lqeConfigStore the lqe config store
     * @param httpCtxFactory the http context factory
     * @throws RetryException if there's an exception trying to assign the licenses
     */
    public static void assignLicenses(IInboundAuthConfig inboundAuthConfig, IKeyValueStore <ConfigStoreId> lqeConfigStore, IHttpContextFactory httpCtxFactory) throws RetryException {
      
    	// Missing arguments make this a silent no-op rather than a retry.
    	if (inboundAuthConfig == null || lqeConfigStore == null || httpCtxFactory == null) {
    		return;
    	}
    	
    	// A successful get means the marker exists, so there is nothing to do;
    	// KeyNotFoundException is the normal path onward.
    	try {
    		lqeConfigStore.get(ASSIGN_LICENSES_KEY);
    		return; //have already assigned licenses
    	} catch (KeyNotFoundException e) {
    		//licenses have not been assigned yet
    	} catch (KeyValueStoreException e1) {
    		// If the store can't be read, the error is logged and no RetryException is raised, so
    		// assignment waits for a later call.
    		logger.error("", e1); //$NON-NLS-1$
    		return; //unable to determine if licenses were assigned, so return
    	}
    	
    	String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
    	
    	// Without a root URL nothing is sent and no marker is written, so a call made after JTS is
    	// configured will still try.
    	if (jtsUrl == null) {
    		return; //no configure jts url
    	}
    	
    	// The service path is appended directly to the configured root URL.
    	String url = jtsUrl + "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignLicenseMultiple"; //$NON-NLS-1$
    	HttpClient httpClient = HttpClientManager.getAdminHttpClient();
    	HttpPost post = new HttpPost(url);
    	
    	post.addHeader("context", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
    	post.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	// Form fields: a JSON array naming the two user ids, and the license id to assign to both.
    	List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
      nameValuePairs.add(new BasicNameValuePair("jsonUserIds", "[\"lqe_user\",\"jts_user\"]")); //$NON-NLS-1$ //$NON-NLS-2$
      nameValuePairs.add(new BasicNameValuePair("licenseId", "com.ibm.team.jis.trs.system")); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	HttpResponse response = null;
    	
    	try {
    		// The request runs in the client-credentials user context that the factory builds.
    		HttpContext httpCtx = httpCtxFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
    		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		response = httpClient.execute(post, httpCtx);
    		
    		// A non-200 answer is logged as three warnings, plus the body at trace level, but it
    		// counts as final: execution goes on to write the marker, so no retry follows.
    		if (response.getStatusLine().getStatusCode() != 200) {
      		logger.warn(Messages.getServerString("AuthConfigHelper.license")); //$NON-NLS-1$
      		logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.license.explanation"), response.getStatusLine().getStatusCode())); //$NON-NLS-1$
      		logger.warn(Messages.getServerString("AuthConfigHelper.license.useraction")); //$NON-NLS-1$
    			if (logger.isTraceEnabled()) {
    				HttpEntity entity = response.getEntity();
    				InputStream is = entity.getContent();
    				logger.trace(IOUtils.toString(is));
    			}
    			//we do not throw a RetryException here
    		}
    		
    		// The stored value is "true", but only the marker's presence is checked by the get
    		// above.
    		lqeConfigStore.forceSet(ASSIGN_LICENSES_KEY, Boolean.TRUE.toString().getBytes());
    		
    	} catch (Exception e) {
    		logger.warn(Messages.getServerString("AuthConfigHelper.license.retry")); //$NON-NLS-1$
    		logger.debug("", e); //$NON-NLS-1$
    		throw new RetryException();
    	} finally {
    		// The finally block consumes the response body on every path, retry included; a
    		// failure to consume is only logged.
    		if (response != null && response.getEntity() != null) {
    			try {
    				EntityUtils.consume(response.getEntity());
    			} catch (IOException e) {
    				logger.error("", e); //$NON-NLS-1$
    			}
    		}
    	}
    		
    }


    /**
     * With missing arguments or no root URL, this returns an empty map without sending a request.
     * Otherwise, unlike assignLicenses, a non-200 answer counts as a failure and the call ends in
     * a RetryException.
     */
    public static Map <String, String[]> getGroupRoleMapping(IInboundAuthConfig inboundAuthConfig, IHttpContextFactory httpCtxFactory, ServletContext servletContext) throws RetryException {
    	
    	if (inboundAuthConfig == null || httpCtxFactory == null) {
    		return Collections.emptyMap();
    	}
    	
    	String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
    	
    	if (jtsUrl == null) {
    		return Collections.emptyMap();
    	}
    	
    	String url = jtsUrl + "/service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/externalUserRegistryConfiguration"; //$NON-NLS-1$
    	HttpClient httpClient = HttpClientManager.getAdminHttpClient();
    	HttpGet get = new HttpGet(url);
    	
    	get.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	
    	HttpResponse response = null;
    	
    	try {
    		HttpContext httpCtx = httpCtxFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
    		response = httpClient.execute(get, httpCtx);
    		
    		if (response.getStatusLine().getStatusCode() != 200) {
      		// The warning names the application title taken from servletContext together with the
      		// status code.
      		logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldap"), SCUtil.getAppTitle(servletContext), response.getStatusLine().getStatusCode()));  //$NON-NLS-1$
    			if (logger.isTraceEnabled()) {
    				HttpEntity entity = response.getEntity();
    				InputStream is = entity.getContent();
    				logger.trace(IOUtils.toString(is));
    			}
    			throw new RetryException();
    		}
    		
    		HttpEntity entity = response.getEntity();
    		// The return value is computed before the finally block runs, so the body is fully
    		// parsed before it is consumed.
    		return getGroupRoleMapping(entity.getContent()); //throws exceptions
    		
    	} catch (Exception e) {
    		logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldapException"), SCUtil.getAppTitle(servletContext) )); //$NON-NLS-1$
    		logger.debug("", e); //$NON-NLS-1$
    		throw new RetryException();
    	} finally {
    		if (response != null && response.getEntity() != null) {
    			try {
    				EntityUtils.consume(response.getEntity());
    			} catch (IOException e) {
    				logger.error("", e); //$NON-NLS-1$
    			}
    		}
    	}
    }
    
    /**
     * For each groupToRoleMapping element with exactly one groupName descendant, this collects the
     * text of all its roles descendants, in document order. Groups with no name, several names or
     * no roles are skipped, and a repeated group name replaces the earlier entry. Example: a
     * mapping with groupName "devs" and roles "r1" and "r2" yields "devs" -> ["r1", "r2"].
     * getElementsByTagName searches all descendants, not only direct children.
     */
    static Map <String, String[]> getGroupRoleMapping(InputStream is) throws ParserConfigurationException, SAXException, IOException {
    	Map <String, String[]> map = new HashMap<String, String[]>();
    	
    	Document doc = XmlUtil.parse(is);
    	
    	NodeList groupNodes = doc.getElementsByTagName("groupToRoleMapping"); //$NON-NLS-1$
    	for (int i = 0; i < groupNodes.getLength(); i++) {
    		Element groupElem = (Element)groupNodes.item(i);
    		NodeList names = groupElem.getElementsByTagName("groupName");
    		if (names.getLength() == 1) {
    			String name = names.item(0).getTextContent();
        	NodeList rolesNodes = groupElem.getElementsByTagName("roles"); //$NON-NLS-1$
        	int numRoles = rolesNodes.getLength();
        	if (numRoles > 0) {
        		String[] roles = new String[numRoles];
        		for (int j = 0; j < numRoles; j++) {
        			roles[j] = rolesNodes.item(j).getTextContent();
        		}
        		map.put(name, roles);
        	}
    		}
    	}
    	

    	return map;

    }

    /**
     * Populates the data in an incognito opaque inboundAuthConfig object using params.  
     */
    public static void populateConfig (final IInboundAuthConfig inboundAuthConfig, final Map<String, String> params) {
    	// The presence of the "authServerUrl" key, even with a null value, selects JSA; otherwise
    	// JTS is chosen. Absent parameters are stored as null. In both modes the root services and
    	// root URL go to the shared JTS keys. Values stored for the other auth type are not
    	// cleared.
    	if ( params.containsKey("authServerUrl")) {
    		inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, AuthType.JSA);
    		inboundAuthConfig.set(IInboundAuthConfig.JSA_AUTHSERVER_URL, params.get("authServerUrl"));
    		inboundAuthConfig.set(IInboundAuthConfig.JSA_CLIENT_ID, params.get("key"));
    		inboundAuthConfig.set(IInboundAuthConfig.JSA_SECRET, params.get("secret"));
    		// In JSA mode the discovery service goes to the JSA-specific key, not to
    		// JTS_DISCOVERY_SERVICE.
    		inboundAuthConfig.set(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE, params.get("discoveryService"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl"));
    	}
    	else {
    		inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, AuthType.JTS);
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_KEY, params.get("key"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_SECRET, params.get("secret"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_DISCOVERY_SERVICE, params.get("discoveryService"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices"));
    		inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl"));
    	}
    }
    
    /**
     * Retrieves the temporary authentication properties
     */
    @SuppressWarnings("unchecked")
		public static Map<String, String> getTempAuthProperties(FileConfiguration fileConfig) {

    	// A null configuration yields an empty immutable map.
    	if (fileConfig == null) {
    		return Collections.emptyMap();
    	}

    	final Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
    	final Map<String, String> map = new HashMap<String, String>(10);
    	while (itr.hasNext()) {
    		String key = (String) itr.next();
    		// Removes the prefix and its dot, so "JTS.rooturl" comes back as "rooturl", the same
    		// key setTempAuthProperties was given.
    		String originalKey = key.substring(AUTH_PREFIX.length() + 1);
    		map.put(originalKey, fileConfig.getString(key));
    	}
    	return map;
    	
    }
    
    /**
     * Removes the temporary authentication properties
     */
    @SuppressWarnings("unchecked")
    public static void removeTempAuthProperties(FileConfiguration fileConfig) {
    	if (fileConfig == null) {
    		return;
    	}

    	// Clears each key under the "JTS" prefix, then saves the file.
    	final Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
    	while (itr.hasNext()) {
    		String key = (String) itr.next();
    		fileConfig.clearProperty(key);
    	}
    	try {
	    	fileConfig.save();
    	} catch(ConfigurationException e) {
    		// A failed save is only logged, so the keys are gone in memory but may still be in the
    		// file.
    		logger.warn(Messages.getServerString("AuthConfigHelper.tmp.warn"), e); //$NON-NLS-1$
    	}
    }
    
    
    /**
     * Sets any temporary authentication properties.
     */
    public static void setTempAuthProperties(FileConfiguration fileConfig, Map<String, String> params) throws ConfigurationException {
    	// A null configuration is a no-op, and params is not read in that case.
    	if (fileConfig == null) {
    		return;
    	}
    	
		for (String key : params.keySet()) {
			// Example: the param "rooturl" is stored as "JTS.rooturl".
			String newKey = AUTH_PREFIX + "." + key; //$NON-NLS-1$
			fileConfig.setProperty(newKey, params.get(key));
		}
		// Unlike removeTempAuthProperties, a save failure here reaches the caller.
		fileConfig.save(); //will throw ConfigurationException which should be handled
    }
    
}
