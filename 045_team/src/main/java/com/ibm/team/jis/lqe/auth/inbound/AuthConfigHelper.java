/*
 * Maintains LQE's inbound authentication settings: it checks whether a stored config is complete,
 * fills and saves a config from registration parameters, and tells whether a principal is an
 * admin. It also rewrites the auth properties of stored TRS configs after re-registration. Two JTS
 * REST calls run through the admin HTTP client: a one-time license assignment, tracked by a marker
 * key in the config store, and a fetch of group-to-role mappings that a package-level overload
 * parses from XML. Registration parameters can be parked in a file configuration under a "JTS."
 * prefix and read back or removed later.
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
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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
 * Class with simple methods that help with LQE's authentication configuration.
 */
public class AuthConfigHelper
{
	/**
	 * Shared by every static method; several failures below are only logged here rather than
	 * passed to the caller.
	 */
	private static Log logger = LogFactory.getLog(AuthConfigHelper.class);

	/**
	 * Role name that a JSA principal must hold for isAdmin to return true.
	 */
	public static final String JAZZ_ADMINS = "JazzAdmins"; //$NON-NLS-1$
	
	/**
	 * Checks whether LQE inbound authentication is properly configured within the supplied config.
	 * 
	 */
	public static boolean isAuthConfigured(IInboundAuthConfig inboundAuthConfig) {
		// A null or unknown auth type falls through all three branches and ends at the final
		// return false.
		AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
		// For JTS, all five values must be non-empty; one missing or empty value makes the config
		// count as unconfigured.
		if (AuthType.JTS == authType) {
			// check consumer properties
			if (!isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY)) 
				&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET))
				&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE))
				&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_SERVICES))
				&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL)))
			{
				return true;
			}
			return false;
		} else if (AuthType.JSA == authType) {
			// check client properties
			if (!isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID)) 
					&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET))
					&& !isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL)))
				{
					return true;
				}			
			return false;
		} else if (AuthType.CONTAINER == authType) {
			// Container authentication needs no stored properties, so this type is always treated
			// as configured.
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the String is null or empty
	 */
	private static boolean isEmpty(String str) {
		// Only null and zero length count as empty; a string of spaces counts as a set value.
		return str == null || str.length() == 0;
	}

	/**
	 * Only two principal kinds can be admins: JSA principals holding the JazzAdmins role, and
	 * extended principals whose isAdmin() is true. Any other Principal implementation yields
	 * false.
	 */
	public static boolean isAdmin(Principal principal) {
		if (principal == null) {
			// not authenticated - cannot be an admin
			return false;
		}
		if (principal instanceof IJsaPrincipal) {
			return ((IJsaPrincipal)principal).isUserInRole(JAZZ_ADMINS);
		} else if (principal instanceof IExtendedPrincipal) {
			return ((IExtendedPrincipal)principal).isAdmin();
		}
		return false;
	}


	/**
	 * If the user re-registers LQE with the same RTC server as before and with the preconfigured keys,
	 * then update the keys on all the TrsConfig objects.
	 * 
	 * @param inboundAuthConfig
	 * @param params
	 * @param lqeConfigStore
	 */
	public static void reconfigureTrsOAuthIfNecessary(IInboundAuthConfig inboundAuthConfig, Map<String,String> params, IKeyValueStore<ConfigStoreId> lqeConfigStore) {
		if(inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == AuthType.JTS) {
			// First, check whether this is the same RTC server
			String curRoot = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
			if (curRoot == null || !curRoot.equals(params.get("rooturl"))) {
				// This return leaves the whole method; the JSA block below would not run anyway,
				// because the type here is JTS.
				return;
			}

			// Then, check that the keys were already configured
			String curKey = inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY);
			// curKey is the key still held in inboundAuthConfig, and TRS configs are matched
			// against it. If the config were repopulated from params first, curKey would already
			// be the new key.
			if (curKey != null) {
				try {
					// Search all the existing trs configs and replace the keys
					for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
						TrsConfig trs = new TrsConfig(kvp.value);
						Map<String, String> oauth = trs.getAuthProperties();
						String oauthKey = oauth.get("oAuth.consumerKey");
						// curKey is non-null, so a TRS with no stored consumer key simply fails
						// the match. TRS configs registered with a different key are left alone.
						if (curKey.equals(oauthKey)) {
							oauth.put("oAuth.consumerKey", params.get("key"));
							oauth.put("oAuth.consumerSecret", params.get("secret"));
							trs.setAuthProperties(oauth);
							// Each matching entry is written back at once under the key built from
							// its URL. If an exception hits partway, the entries already written
							// stay rewritten, and the error is only logged.
							lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
						}
					}
				} catch (IOException e) {
					logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e); //$NON-NLS-1$
				} catch (JSONException e) {
					logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e);  //$NON-NLS-1$
				}
			}
		}

		// This is a separate check, not an else. For JSA no root URL match is required, and every
		// preconfigured JTS TRS entry is switched.
		if(inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == AuthType.JSA) {
			// Search all the existing trs configs and switch preconfigured JTS auth to JSA SSO
			try {
				for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
					TrsConfig trs = new TrsConfig(kvp.value);
					Map<String, String> oauth = trs.getAuthProperties();
					String authTypeProp = oauth.get("authType"); //$NON-NLS-1$
					if ("jts-preconfigured".equals(authTypeProp)) { //$NON-NLS-1$
						// The whole auth property map is replaced by this single entry, so the
						// stored consumer key and secret of that TRS are dropped.
						Map<String, String> jsa = new HashMap<String, String>(1);
						jsa.put("authType", "jsa-sso"); //$NON-NLS-1$ //$NON-NLS-2$
						trs.setAuthProperties(jsa);
						lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
					}
				}
			} catch (IOException e) {
				logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e); //$NON-NLS-1$
			} catch (JSONException e) {
				logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e);  //$NON-NLS-1$
			}
		}



	}

	/**
	 * Populates the supplied inbound auth config from the supplied map and stores it in the supplied store.
	 * @param inboundAuthConfig
	 * @param params
	 * @param lqeStore
	 * @throws KeyValueStoreException
	 */
	public static void saveConfig(IInboundAuthConfig inboundAuthConfig, Map<String, String> params, IKeyValueStore<ConfigStoreId> lqeStore) 
			throws KeyValueStoreException, JSONException {
		// The caller's config object is changed in place before it is serialized, so it matches
		// what gets stored.
		populateConfig(inboundAuthConfig, params);
		// The config is stored under one fixed key, and any earlier inbound auth config is
		// overwritten.
		lqeStore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toStorageBytes());
	}

	/**
	 * Marker key: once it exists, license assignment counts as done. Its value is written but
	 * never read here.
	 */
	private static final String ASSIGN_LICENSES_KEY = StorageKeyFactory.createStorageKey("assignTrsLicenseComplete", null); //$NON-NLS-1$
	/**
	 * Prefix for the temporary file properties, joined with a dot, so the param "key" is stored as
	 * "JTS.key".
	 */
	private static final String AUTH_PREFIX = "JTS"; //$NON-NLS-1$
	
	/**
	 * Runs the license assignment at most once successfully. A non-200 reply is only logged and
	 * still sets the marker, while an exception leaves the marker unset and throws RetryException
	 * so the caller can try again.
	 */
	public static void assignLicenses(IInboundAuthConfig inboundAuthConfig, IKeyValueStore<ConfigStoreId> lqeConfigStore,
			IHttpContextFactory httpContextFactory) throws RetryException {
		// Null inputs return quietly without setting the marker, so a later call with real inputs
		// still runs the assignment.
		if (inboundAuthConfig == null || lqeConfigStore == null || httpContextFactory == null) {
			return;
		}
		try {
			// get is used only as an existence test; KeyNotFoundException is the path that goes on
			// to do the work.
			lqeConfigStore.get(ASSIGN_LICENSES_KEY);
			// already done
			return;
		} catch (KeyNotFoundException e1) {
			// not done yet
		} catch (KeyValueStoreException e1) {
			// Other store errors give up without a RetryException and without setting the marker.
			logger.error("", e1); //$NON-NLS-1$
			return;
		}
		String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
		// With no JTS root URL there is nothing to post to; the marker stays unset.
		if (jtsUrl == null) {
			return;
		}
		String licenseUrl = jtsUrl + "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignLicenseMultiple"; //$NON-NLS-1$
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		HttpPost post = new HttpPost(licenseUrl);
		post.addHeader("context", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
		post.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("jsonUserIds", "[\"lqe_user\",\"jts_user\"]"));  //$NON-NLS-1$//$NON-NLS-2$
		nameValuePairs.add(new BasicNameValuePair("licenseId", "com.ibm.team.jis.trs.system"));  //$NON-NLS-1$//$NON-NLS-2$
		HttpResponse response = null;
		try {
			// The request runs with a context from the factory for the client-credentials user.
			HttpContext context = httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpClient.execute(post, context);
			// A non-200 status logs three warnings and, with trace on, the response body. It does
			// not stop the marker from being written below.
			if (response.getStatusLine().getStatusCode() != 200) {
				logger.warn(Messages.getServerString("AuthConfigHelper.license")); //$NON-NLS-1$
				logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.license.explanation"), response.getStatusLine().getStatusCode())); //$NON-NLS-1$
				logger.warn(Messages.getServerString("AuthConfigHelper.license.useraction")); //$NON-NLS-1$
				if (logger.isTraceEnabled()) {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					logger.trace(IOUtils.toString(stream));
				}
			}
			// Reached for any status code, so a rejected assignment is not retried.
			lqeConfigStore.forceSet(ASSIGN_LICENSES_KEY, Boolean.TRUE.toString().getBytes());
		} catch (Exception e1) {
			// try again later
			logger.warn(Messages.getServerString("AuthConfigHelper.license.retry")); //$NON-NLS-1$
			logger.debug("", e1); //$NON-NLS-1$
			// This covers failures in creating the context, encoding the form, executing the
			// request, reading a trace body, and writing the marker.
			throw new RetryException();
		} finally {
			// Consuming the entity releases the connection. This runs on success, on non-200, and
			// when an exception is thrown.
			if (response != null && response.getEntity() != null) {
				try {
					EntityUtils.consume(response.getEntity());
				} catch (IOException e1) {
					logger.error("", e1); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Fetches the user registry configuration from JTS and parses its group mappings. Null inputs
	 * or a missing root URL give an empty immutable map. The servlet context is used only for the
	 * app title in warnings.
	 */
	public static Map<String, String[]> getGroupRoleMapping(IInboundAuthConfig inboundAuthConfig,
			IHttpContextFactory httpContextFactory, ServletContext sc) throws RetryException {
		if (inboundAuthConfig == null || httpContextFactory == null) {
			return Collections.emptyMap();
		}
		String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
		if (jtsUrl == null) {
			return Collections.emptyMap();
		}
		String licenseUrl = jtsUrl + "/service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/externalUserRegistryConfiguration"; //$NON-NLS-1$
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		HttpGet get = new HttpGet(licenseUrl);
		get.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		HttpResponse response = null;
		try {
			HttpContext context = httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
			response = httpClient.execute(get, context);
			if (response.getStatusLine().getStatusCode() != 200) {
				logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldap"), SCUtil.getAppTitle(sc), response.getStatusLine().getStatusCode())); //$NON-NLS-1$
				if (logger.isTraceEnabled()) {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					logger.trace(IOUtils.toString(stream));
				}
				// Thrown inside the try, so the catch below catches it, logs the ldapException
				// warning as well, and throws a new RetryException.
				throw new RetryException();
			}
			HttpEntity entity = response.getEntity();
			// The stream is parsed fully before the finally block consumes the entity.
			return getGroupRoleMapping(entity.getContent());
		} catch (Exception e1) {
			// try again later
			logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldapException"), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
			logger.debug("", e1); //$NON-NLS-1$
			throw new RetryException();
		} finally {
			if (response != null && response.getEntity() != null) {
				try {
					EntityUtils.consume(response.getEntity());
				} catch (IOException e1) {
					logger.error("", e1); //$NON-NLS-1$
				}
			}
		}
	}
	
	// Parses the group-to-role mappings from the user registry configuration XML
	static Map<String, String[]> getGroupRoleMapping(InputStream stream)
			throws ParserConfigurationException, SAXException, IOException {
		// Keyed by group name; if the same group name appears twice, the later mapping replaces
		// the earlier one.
		Map<String, String[]> map = new HashMap<String, String[]>();

		Document doc = XmlUtil.parse(stream);
		// Matches these elements at any depth, in document order.
		NodeList groupNodes = doc.getElementsByTagName("groupToRoleMapping");  //$NON-NLS-1$
		for (int i = 0; i < groupNodes.getLength(); i ++) {
			Element groupElem = (Element)groupNodes.item(i);
			NodeList names = groupElem.getElementsByTagName("groupName"); //$NON-NLS-1$
			// A mapping with no groupName, or with more than one, is skipped. Any nested groupName
			// element also counts toward this total.
			if (names.getLength() == 1) {
				String name = names.item(0).getTextContent();
				NodeList rolesNodes = groupElem.getElementsByTagName("roles"); //$NON-NLS-1$
				int numRoles = rolesNodes.getLength();
				// A group with no roles elements is left out of the map rather than mapped to an
				// empty array. For example, groupName "devs" with roles "a" and "b" gives {"devs":
				// ["a", "b"]}.
				if (numRoles > 0) {
					String[] roles = new String[numRoles];
					for (int j = 0; j < numRoles; j ++) {
						roles[j] = rolesNodes.item(j).getTextContent();
					}
					map.put(name, roles);
				}
			}
		}
		return map;
	}

	/**
	 * Populates an IInboundAuthConfig from a Map.
	 * 
	 * @param inboundAuthConfig
	 * @param params
	 */
	public static void populateConfig(IInboundAuthConfig inboundAuthConfig, Map<String, String> params) {
		// The presence of the authServerUrl key alone picks JSA, even if its value is null. "key"
		// and "secret" become the client ID and secret for JSA, and the consumer key and secret
		// for JTS. An absent param is set as null.
		if (params.containsKey("authServerUrl")) { //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, AuthType.JSA);
			inboundAuthConfig.set(IInboundAuthConfig.JSA_AUTHSERVER_URL, params.get("authServerUrl")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JSA_CLIENT_ID, params.get("key")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JSA_SECRET, params.get("secret")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE, params.get("discoveryService")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl")); //$NON-NLS-1$
		} else {
			// This branch does not touch JSA-only fields set earlier, and the JSA branch does not
			// touch the JTS consumer fields.
			inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, AuthType.JTS);
			inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_KEY, params.get("key")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_SECRET, params.get("secret")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_DISCOVERY_SERVICE, params.get("discoveryService")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl")); //$NON-NLS-1$
		}
	}

	/**
	 * Reverses setTempAuthProperties by removing the prefix from each key, so "JTS.rooturl" comes
	 * back as "rooturl". A null config gives an empty immutable map.
	 */
	public static Map<String, String> getTempAuthProperties(FileConfiguration fileConfig) {
		if (fileConfig == null) {
			return Collections.emptyMap();
		}
		// Get the fileConfig.getKeys("JTS") iterator
		Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
		Map<String, String> map = new HashMap<String, String>(10);
		while(itr.hasNext()) {
			String key = (String)itr.next();
			// strip the "JTS." prefix
			String originalKey = key.substring(AUTH_PREFIX.length()+1);
			// A value read back is in the string form the file configuration returns for that key.
			map.put(originalKey, fileConfig.getString(key));
		}
		return map;
	}

	/**
	 * Clears every prefixed property and saves the file. A save failure is only logged, so the
	 * file may still hold the values after the in-memory config drops them.
	 */
	public static void removeTempAuthProperties(FileConfiguration fileConfig) {
		if (fileConfig == null) {
			return;
		}
		Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
		while(itr.hasNext()) {
			String key = (String)itr.next();
			fileConfig.clearProperty(key);
		}
		try {
			fileConfig.save();
		} catch (ConfigurationException e) {
			logger.warn(Messages.getServerString("AuthConfigHelper.tmp.warn"), e); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Prefixes each param and saves, passing save failures up to the caller. Prefixed keys not
	 * present in params are kept and will come back from getTempAuthProperties.
	 */
	public static void setTempAuthProperties(FileConfiguration fileConfig, Map<String, String> params)
		throws ConfigurationException {
		if (fileConfig == null) {
			return;
		}
		for (String key: params.keySet()) {
			String newKey = AUTH_PREFIX + "." + key; //$NON-NLS-1$
			fileConfig.setProperty(newKey, params.get(key));
		}
		fileConfig.save();		
	}

}
