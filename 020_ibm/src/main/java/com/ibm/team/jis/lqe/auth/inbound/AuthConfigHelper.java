package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.Encrypter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.maintenance.RetryException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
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
 * Helper class for configuring authentication settings.
 */
public class AuthConfigHelper {

	/**
	 * Admin status is decided only by membership of this role name.
	 */
	private static Log	logger	= LogFactory.getLog(AuthConfigHelper.class);
	public static final String JAZZ_ADMINS = "JazzAdmins";

	/**
	 * Returns whether inbound auth is configured.
	 *
	 * @param inboundAuthConfig
	 * @return true only if the inbound auth is fully configured
	 */
	public static boolean isAuthConfigured(IInboundAuthConfig inboundAuthConfig) {
		// A null or unrecognised auth type falls through to false.
		IInboundAuthConfig.AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
		if (IInboundAuthConfig.AuthType.JTS == authType) {
			// JTS counts as configured only if all five values are non-null and non-empty.
			if (isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY)) || isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET))
					|| isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE)) || isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_SERVICES))
					|| isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL))) {
				return false;
			}
			return true;
		} else if (IInboundAuthConfig.AuthType.JSA == authType) {
			// For JSA only these three values are checked. The discovery service and root services
			// may be absent.
			if (isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_CLIENT_ID)) || isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_SECRET))
					|| isEmpty(inboundAuthConfig.get(IInboundAuthConfig.JSA_AUTHSERVER_URL))) {
				return false;
			}
			return true;
		} else if (IInboundAuthConfig.AuthType.CONTAINER == authType) {
			// Container auth needs no stored values and is always considered configured.
			return true;
		}

		return false;
	}

	/**
	 * Check whether a string is null or empty.
	 *
	 * @param value
	 * @return true iff value is null or empty
	 */
	private static boolean isEmpty(String value) {
		// A whitespace-only string counts as non-empty.
		if (value == null || value.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether a user (Principal) is a member of the admins group.
	 *
	 * @param p
	 * @return true iff the given user is a member of Jazz Admins
	 */
	public static boolean isAdmin(Principal p) {
		if (p == null) {
			return false;
		}
		// A JSA principal is checked by role name. An IExtendedPrincipal decides for itself. Any
		// other principal type is never an admin.
		if (p instanceof IJsaPrincipal) {
			return ((IJsaPrincipal) p).isUserInRole(JAZZ_ADMINS);
		} else if (p instanceof IExtendedPrincipal) {
			return ((IExtendedPrincipal) p).isAdmin();
		} else {
			return false;
		}
	}

	/**
	 * Reconfigures the TRS auth configuration in the store, if necessary. Called when JTS is reconfigured.
	 *
	 * @param inboundAuthConfig
	 * @param params
	 * @param lqeConfigStore
	 */
	public static void reconfigureTrsOAuthIfNecessary(IInboundAuthConfig inboundAuthConfig, Map<String, String> params,
			IKeyValueStore<ConfigStoreId> lqeConfigStore) {
		// The two blocks below test the same stored type, so at most one of them runs.
		if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JTS) {
			String curRoot = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
			String newRoot = params.get("rooturl");
			// A missing "rooturl" parameter never equals curRoot, so the method returns without
			// changes.
			if (curRoot == null || !(curRoot.equals(newRoot))) {
				// root has changed or is unknown - not reconfiguring values for consumer & secret
				return;
			}
			String curKey = inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY);
			if (curKey == null) {
				// nothing needs to be changed
				return;
			}
			try {
				// Scans the TRS config entries matched by the "%" key pattern.
				Iterator<KeyValuePair> iter = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null).iterator();
				while (iter.hasNext()) {
					KeyValuePair kvp = iter.next();
					TrsConfig trs = new TrsConfig(kvp.value);
					Map<String, String> oauth = trs.getAuthProperties();
					final String existingKey = oauth.get("oAuth.consumerKey");
					// Only entries still holding the current consumer key get the new key and
					// secret. Entries with other credentials are left as they are.
					if (curKey.equals(existingKey)) {
						// A missing "key" or "secret" parameter yields null, and that value is
						// stored as it is.
						oauth.put("oAuth.consumerKey", params.get("key"));
						oauth.put("oAuth.consumerSecret", params.get("secret"));
						trs.setAuthProperties(oauth);
						lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
					}
				}
			} catch (IOException e) {
				// An IO or JSON failure stops the scan. Entries already rewritten stay rewritten,
				// and later ones are not visited.
				logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e); //$NON-NLS-1$
			} catch (JSONException e) {
				logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e); //$NON-NLS-1$
			}
		}
		// Moves every TRS entry marked "jts-preconfigured" over to JSA single sign-on.
		if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA) {
			try {
				Iterator<KeyValuePair> iter = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null).iterator();
				while (iter.hasNext()) {
					KeyValuePair kvp = iter.next();
					TrsConfig trs = new TrsConfig(kvp.value);
					Map<String, String> oauth = trs.getAuthProperties();
					String at = oauth.get("authType");
					if ("jts-preconfigured".equals(at)) {
						// Replaces the whole property map, so the old consumer key and secret are
						// dropped.
						Map<String, String> jsa = new HashMap<>(1);
						jsa.put("authType", "jsa-sso");
						trs.setAuthProperties(jsa);
						lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
					}
				}
			} catch (IOException e) {
				logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e); //$NON-NLS-1$
			} catch (JSONException e) {
				logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Saves the inbound auth configuration to the key value store.
	 *
	 * @param inboundAuthConfig
	 * @param params
	 *            Configurable parameters of the inbound auth config
	 * @param lqeStore
	 *            Key value store to store the configuration
	 * @throws KeyValueStoreException
	 * @throws JSONException
	 */
	public static void saveConfig(IInboundAuthConfig inboundAuthConfig, Map<String, String> params, IKeyValueStore<ConfigStoreId> lqeStore)
			throws KeyValueStoreException, JSONException {
		// Mutates the caller's config first, then overwrites the stored copy unconditionally.
		populateConfig(inboundAuthConfig, params);
		lqeStore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toStorageBytes());
	}

	/**
	 * Once this key exists, the license assignment is never attempted again.
	 */
	private static final String ASSIGN_LICENSES_KEY = StorageKeyFactory.createStorageKey("assignTrsLicenseComplete", null); //$NON-NLS-1$
	private static final String AUTH_PREFIX = "JTS"; //$NON-NLS-1$

	/**
	 * One-shot license assignment for the TRS system users. A null argument or an unset JTS root
	 * URL makes it return silently.
	 */
	public static void assignLicenses(IInboundAuthConfig inboundAuthConfig, IKeyValueStore<ConfigStoreId> lqeConfigStore,
			IHttpContextFactory httpContextFactory) throws RetryException {
		if (inboundAuthConfig == null || lqeConfigStore == null || httpContextFactory == null) {
			return;
		}
		// A successful read means the key exists and the work is already done. Only
		// KeyNotFoundException lets the method continue.
		try {
			// if we have a successful access to the assign licenses complete key, then the licenses have already been assigned so we can quit
			lqeConfigStore.get(ASSIGN_LICENSES_KEY);
			return;
		} catch (KeyNotFoundException e) { // NOSONAR: we expect this exception the first time we try to assign this license
			// do nothing as this is the intended use here
		} catch (KeyValueStoreException e) {
			// Any other store error abandons the attempt without a RetryException.
			logger.error("", e); //$NON-NLS-1$
			return;
		}
		String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
		if (jtsUrl == null) {
			// not configured to access JTS so can't do this operation
			return;
		}
		String licenseUrl = jtsUrl + "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignLicenseMultiple"; //$NON-NLS-1$
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		HttpPost post = new HttpPost(licenseUrl);
		post.addHeader("context", "application/x-www-form-urlencoded"); //$NON-NLS-1$
		post.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$
		List<NameValuePair> nameValuePairs = new ArrayList<>(1);
		// The user ids go as a JSON array inside a form field.
		nameValuePairs.add(new BasicNameValuePair("jsonUserIds", "[\"lqe_user\",\"jts_user\"]")); //$NON-NLS-1$
		nameValuePairs.add(new BasicNameValuePair("licenseId", "com.ibm.team.jis.trs.system")); //$NON-NLS-1$
		HttpResponse response = null;
		try {
			HttpContext context = httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpClient.execute(post, context);
			// A non-200 status is logged with manual steps for the user. It then falls through to
			// write the marker, so it is not retried.
			if (response.getStatusLine().getStatusCode() != 200) {
				logger.warn(Messages.getServerString("AuthConfigHelper.license")); //$NON-NLS-1$
				logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.license.explanation"), //$NON-NLS-1$
						response.getStatusLine().getStatusCode()));
				logger.warn(Messages.getServerString("AuthConfigHelper.license.useraction")); //$NON-NLS-1$
				// The response body is read and logged only when trace is enabled.
				if (logger.isTraceEnabled()) {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					logger.trace(IOUtils.toString(stream));
				}
			}
			// operation is complete when we get 200
			// for any other code, the log messages above tell the user to perform this step manually
			// in any case, the attempt is recorded and will not be made again
			lqeConfigStore.forceSet(ASSIGN_LICENSES_KEY, Boolean.TRUE.toString().getBytes());
		} catch (Exception e) {
			// Any exception, including a failure to write the marker, surfaces as RetryException.
			// The marker stays unwritten, so the next call tries again.
			logger.warn(Messages.getServerString("AuthConfigHelper.license.retry")); //$NON-NLS-1$
			logger.debug("", e); //$NON-NLS-1$
			throw new RetryException();
		} finally {
			// Consuming the entity releases the connection on every path.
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
	 * Fetches group-to-role mappings from JTS. An unconfigured JTS gives an empty map. Any non-200
	 * status or failure gives a RetryException.
	 */
	public static Map<String, String[]> getGroupRoleMapping(IInboundAuthConfig inboundAuthConfig, IHttpContextFactory httpContextFactory,
			ServletContext sc) throws RetryException {
		if (inboundAuthConfig == null || httpContextFactory == null) {
			return Collections.emptyMap();
		}
		String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
		if (jtsUrl == null) {
			// not configured to access JTS so can't do this operation
			return Collections.emptyMap();
		}
		String licenseUrl = jtsUrl + "/service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService/externalUserRegistryConfiguration"; //$NON-NLS-1$
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		HttpGet get = new HttpGet(licenseUrl);
		get.addHeader("X-Jazz-CSRF-Prevent", "1"); //$NON-NLS-1$
		HttpResponse response = null;
		try {
			HttpContext context = httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
			response = httpClient.execute(get, context);
			if (response.getStatusLine().getStatusCode() != 200) {
				logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldap"), SCUtil.getAppTitle(sc), response //$NON-NLS-1$
						.getStatusLine().getStatusCode()));
				if (logger.isTraceEnabled()) {
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					logger.trace(IOUtils.toString(stream));
				}
				// Thrown inside the try block, so the catch below also logs the generic warning
				// and throws a fresh RetryException.
				throw new RetryException();
			}
			HttpEntity entity = response.getEntity();
			// The stream is fully parsed before the finally block consumes the entity.
			return getGroupRoleMapping(entity.getContent());
		} catch (Exception e) {
			logger.warn(MessageFormat.format(Messages.getServerString("AuthConfigHelper.ldapException"), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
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
	 * Parse through a stream that might contain group to role mapping info
	 *
	 * @param stream
	 * @return the mapping of group to roles
	 */
	static Map<String, String[]> getGroupRoleMapping(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		// getElementsByTagName also matches nested descendants. For example, a mapping with
		// groupName "g" and roles "a" and "b" maps "g" to ["a","b"].
		Map<String, String[]> map = new HashMap<>();
		Document doc = XmlUtil.parse(stream);
		NodeList groupNodes = doc.getElementsByTagName("groupToRoleMapping"); //$NON-NLS-1$
		for (int i = 0; i < groupNodes.getLength(); i++) {
			Element groupElem = (Element) groupNodes.item(i);
			NodeList names = groupElem.getElementsByTagName("groupName"); //$NON-NLS-1$
			// A mapping with zero groupName elements, or more than one, is skipped.
			if (names.getLength() != 1) {
				continue;
			}
			String name = names.item(0).getTextContent();
			NodeList rolesNodes = groupElem.getElementsByTagName("roles"); //$NON-NLS-1$
			int numRoles = rolesNodes.getLength();
			// A group with no roles is left out of the map rather than mapped to an empty array.
			if (numRoles <= 0) {
				continue;
			}
			String[] roles = new String[numRoles];
			for (int j = 0; j < numRoles; j++) {
				roles[j] = rolesNodes.item(j).getTextContent();
			}
			// If a group name repeats, the later mapping replaces the earlier one.
			map.put(name, roles);
		}
		return map;
	}

	/**
	 * Reads the inbound auth config from the servlet form parameters.
	 *
	 * @param inboundAuthConfig
	 * @param params
	 */
	public static void populateConfig(IInboundAuthConfig inboundAuthConfig, Map<String, String> params) {
		// The presence of the "authServerUrl" key selects JSA, even when its value is null. Values
		// belonging to the other auth type are not cleared.
		if (params.containsKey("authServerUrl")) { //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, IInboundAuthConfig.AuthType.JSA);
			inboundAuthConfig.set(IInboundAuthConfig.JSA_AUTHSERVER_URL, params.get("authServerUrl")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JSA_CLIENT_ID, params.get("key")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JSA_SECRET, params.get("secret")); //$NON-NLS-1$
			// JSA stores the discovery service under its own key. The root services and root URL
			// share the JTS keys.
			inboundAuthConfig.set(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE, params.get("discoveryService")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl")); //$NON-NLS-1$
		} else {
			// Any missing parameter is stored as null. That makes isAuthConfigured return false
			// for JTS.
			inboundAuthConfig.set(IInboundAuthConfig.LQE_AUTH_TYPE, IInboundAuthConfig.AuthType.JTS);
			inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_KEY, params.get("key")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_CONSUMER_SECRET, params.get("secret")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_DISCOVERY_SERVICE, params.get("discoveryService")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_SERVICES, params.get("rootservices")); //$NON-NLS-1$
			inboundAuthConfig.set(IInboundAuthConfig.JTS_ROOT_URL, params.get("rooturl")); //$NON-NLS-1$
		}
	}


	/**
	 * Reads the temporary auth properties from the file configuration and returns them as a map.
	 * @param fileConfig
	 * @return the decrypted temporary auth properties, keyed without the prefix
	 * @throws UnsupportedEncodingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static Map<String, String> getTempAuthProperties(FileConfiguration fileConfig)
			throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		if (fileConfig == null) {
			return Collections.emptyMap();
		}
		// Selects only keys written by setTempAuthProperties under the "JTS." prefix.
		Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
		Map<String, String> map = new HashMap<>(10);
		String key;
		while (itr.hasNext()) {
			key = (String) itr.next();
			// Strips the prefix and its dot. For example, "JTS.secret" becomes "secret".
			String originalKey = key.substring(AUTH_PREFIX.length() + 1);
			// A decryption failure propagates, and the partly built map is discarded.
			map.put(originalKey, Encrypter.decrypt(fileConfig.getString(key)));
		}
		return map;
	}

	/**
	 * Removes any temporary authentication property field from the file configuration.
	 * @param fileConfig
	 */
	public static void removeTempAuthProperties(FileConfiguration fileConfig) {
		if (fileConfig == null) {
			return;
		}
		Iterator<?> itr = fileConfig.getKeys(AUTH_PREFIX);
		while (itr.hasNext()) {
			String key = (String) itr.next();
			fileConfig.clearProperty(key);
		}

		try {
			// A failed save is only logged. The properties are then gone in memory but remain in
			// the file.
			fileConfig.save();
		} catch (ConfigurationException e) {
			logger.warn(Messages.getServerString("AuthConfigHelper.tmp.warn"), e); //$NON-NLS-1$
		}
	}


	/**
	 * Adds the temporary auth properties, encrypted, to the file configuration.
	 * @param fileConfig
	 * @param params
	 * @throws ConfigurationException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws UnsupportedEncodingException
	 */
	public static void setTempAuthProperties(FileConfiguration fileConfig, Map<String, String> params)
			throws ConfigurationException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		if (fileConfig == null) {
			return;
		}
		// Each parameter is stored encrypted under "JTS.<name>". For example, "key" becomes
		// "JTS.key". Existing "JTS." entries not in params are kept.
		for (String key : params.keySet()) {
			String newKey = new StringBuilder(AUTH_PREFIX).append(".").append(key).toString(); //$NON-NLS-1$
			fileConfig.setProperty(newKey, Encrypter.encrypt(params.get(key)));
		}
		// A save failure propagates to the caller, unlike in removeTempAuthProperties.
		fileConfig.save();
	}

}
