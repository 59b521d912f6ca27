/*
 * Holds the inbound authentication settings for two providers, a JTS OAuth consumer and a JSA
 * registry and authorization server, and converts them to and from a flat JSON object encoded as
 * UTF-8 bytes. The byte-array constructor parses that JSON and reads each key through ConfigUtil
 * with a null fallback, or false for the registry flag. constructByteArray writes the same keys
 * back, and toBytes and toStorageBytes differ only in the addDefault flag they pass to it. The
 * static validateJSONKeys checks raw JSON without needing an instance.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class InboundAuthConfig implements IInboundAuthConfig {

	/**
	 * Storage key for this configuration, built once at class load from a fixed name and an empty
	 * parameter map.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey("inboundauthconfig", new LinkedHashMap<String, String>());

	/**
	 * Each key is one flat JSON property whose name contains dots, not a path into nested objects,
	 * so JSON holding authProvider: {type: ...} would not match.
	 */
	public static final String KEY_AUTH_TYPE = "authProvider.type";

	public static final String KEY_JTS_CONSUMER_KEY = "authProvider.jts.OAuthConsumerKey";
	public static final String KEY_JTS_CONSUMER_SECRET = "authProvider.jts.OAuthConsumerSecret";
	public static final String KEY_JTS_DISCOVERY_SERVICE = "authProvider.jts.discoveryServiceUrl";
	public static final String KEY_JTS_ROOT_SERVICES = "authProvider.jts.rootServicesUrl";
	public static final String KEY_JTS_ROOT_URL = "authProvider.jts.rootUrl";

	public static final String KEY_USE_JSA_REGISTRY = "authProvider.jsa.registryEnabled";
	public static final String KEY_JSA_AUTH_TYPE = "authProvider.jsa.authType";
	public static final String KEY_JSA_REGISTRY_URL = "authProvider.jsa.registryUrl";
	public static final String KEY_JSA_AUTH_SERVER_DISCOVERY_URL = "authProvider.jsa.authServerDiscoveryUrl";
	public static final String KEY_JSA_AUTH_SERVER_CLIENT_ID = "authProvider.jsa.authServerClientId";
	public static final String KEY_JSA_AUTH_SERVER_CLIENT_SECRET = "authProvider.jsa.authServerClientSecret";
	/**
	 * The key text ends in authServerRealName; stored JSON is read and written under that exact
	 * string, so editing it would leave values already stored under the old text unread.
	 */
	public static final String KEY_JSA_AUTH_SERVER_REALM_NAME = "authProvider.jsa.authServerRealName";


	/**
	 * Permitted key list passed to ConfigUtil.validateJSONKeys; it holds every key constant
	 * declared above, so a new key belongs here as well as in the byte-array constructor and
	 * constructByteArray, which otherwise will not read or write it.
	 */
	private static final List<String> allowedKeys = Arrays.asList(KEY_AUTH_TYPE,
			KEY_JTS_CONSUMER_KEY, KEY_JTS_CONSUMER_SECRET, KEY_JTS_DISCOVERY_SERVICE, KEY_JTS_ROOT_SERVICES, KEY_JTS_ROOT_URL,
			KEY_USE_JSA_REGISTRY, KEY_JSA_AUTH_TYPE, KEY_JSA_REGISTRY_URL, KEY_JSA_AUTH_SERVER_DISCOVERY_URL,
			KEY_JSA_AUTH_SERVER_CLIENT_ID, KEY_JSA_AUTH_SERVER_CLIENT_SECRET, KEY_JSA_AUTH_SERVER_REALM_NAME);

	/**
	 * Stays null until set or read from JSON; constructByteArray then passes null to
	 * ConfigUtil.put for it.
	 */
	private AuthType authType;

	private String jtsConsumerKey;
	private String jtsConsumerSecret;
	private String jtsDiscoveryService;
	private String jtsRootServices;
	private String jtsRootUrl;

	/**
	 * The only field with a non-null starting value: both constructors make it false when nothing
	 * says otherwise, though setUseJsaRegistry can still store null.
	 */
	private Boolean useJsaRegistry;
	private JsaAuthType jsaAuthType;
	private String jsaRegistryUrl;
	private String jsaAuthServerDiscoveryUrl;
	private String jsaAuthServerClientId;
	private String jsaAuthServerClientSecret;
	private String jsaAuthServerRealmName;

	/**
	 * Leaves every other field null, so a new instance names no provider until the setters are
	 * called.
	 */
	public InboundAuthConfig() {
		useJsaRegistry = false;
	}

	/**
	 * Parses bytes such as those from toBytes or toStorageBytes; null is rejected with
	 * IllegalArgumentException before parsing, malformed JSON surfaces as JSONException, and keys
	 * are not checked against allowedKeys here, so validation has to be done separately with
	 * validateJSONKeys.
	 */
	public InboundAuthConfig(byte[] serialized) throws JSONException {
		if(serialized == null) {
			throw new IllegalArgumentException("serialized must not be null");
		}

		JSONObject jsonObject = new JSONObject(new ByteArrayInputStream(serialized));

		authType = ConfigUtil.getAuthType(jsonObject, KEY_AUTH_TYPE, null);

		jtsConsumerKey = ConfigUtil.getString(jsonObject, KEY_JTS_CONSUMER_KEY, null);
		jtsConsumerSecret = ConfigUtil.getString(jsonObject, KEY_JTS_CONSUMER_SECRET, null);
		jtsDiscoveryService = ConfigUtil.getString(jsonObject, KEY_JTS_DISCOVERY_SERVICE, null);
		jtsRootServices = ConfigUtil.getString(jsonObject, KEY_JTS_ROOT_SERVICES, null);
		jtsRootUrl = ConfigUtil.getString(jsonObject, KEY_JTS_ROOT_URL, null);

		// With the false fallback, a missing registry flag yields Boolean.FALSE rather than null,
		// matching the no-arg constructor.
		useJsaRegistry = ConfigUtil.getBoolean(jsonObject, KEY_USE_JSA_REGISTRY, false);
		jsaAuthType = ConfigUtil.getJsaAuthType(jsonObject, KEY_JSA_AUTH_TYPE, null);
		jsaRegistryUrl = ConfigUtil.getString(jsonObject, KEY_JSA_REGISTRY_URL, null);
		jsaAuthServerDiscoveryUrl = ConfigUtil.getString(jsonObject, KEY_JSA_AUTH_SERVER_DISCOVERY_URL, null);
		jsaAuthServerClientId = ConfigUtil.getString(jsonObject, KEY_JSA_AUTH_SERVER_CLIENT_ID, null);
		jsaAuthServerClientSecret = ConfigUtil.getString(jsonObject, KEY_JSA_AUTH_SERVER_CLIENT_SECRET, null);
		jsaAuthServerRealmName = ConfigUtil.getString(jsonObject, KEY_JSA_AUTH_SERVER_REALM_NAME, null);
	}

	/**
	 * Runs ConfigUtil's shared key checks with allowedKeys and the requireAllFields flag, then
	 * requires authProvider.type to be present whatever that flag says.
	 */
	public static void validateJSONKeys(JSONObject jsonObject, boolean requireAllFields) throws JSONException {
		// Common key validation
		ConfigUtil.validateJSONKeys(jsonObject, allowedKeys, requireAllFields);

		// Check for any relationships required across the keys.
		if (!jsonObject.containsKey(KEY_AUTH_TYPE)) {
			// The message is the localized JSONKey.empty text with the key name substituted as its
			// first argument.
			throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), new Object[] { KEY_AUTH_TYPE }));
		} else {
			if (jsonObject.get(KEY_AUTH_TYPE).equals(AuthType.JTS)) {
				if (jsonObject.containsKey(KEY_JTS_CONSUMER_KEY) || jsonObject.containsKey(KEY_JTS_CONSUMER_SECRET)
						|| jsonObject.containsKey(KEY_JTS_ROOT_URL) || jsonObject.containsKey(KEY_JTS_ROOT_SERVICES)
						|| jsonObject.containsKey(KEY_JTS_DISCOVERY_SERVICE)) {
					throw new JSONException(Messages.getServerString("JSONKey.validation.incompleteJTSParams"));
				}
			} else if (jsonObject.get(KEY_AUTH_TYPE).equals(AuthType.JSA)) {
				if (jsonObject.containsKey(KEY_JSA_REGISTRY_URL) || jsonObject.containsKey(KEY_JSA_AUTH_SERVER_DISCOVERY_URL)
						|| jsonObject.containsKey(KEY_JSA_AUTH_SERVER_CLIENT_ID) || jsonObject.containsKey(KEY_JSA_AUTH_SERVER_CLIENT_SECRET)
						|| jsonObject.containsKey(KEY_JSA_AUTH_SERVER_REALM_NAME)) {
					throw new JSONException(Messages.getServerString("JSONKey.validation.incompleteJSAParams"));
				}
			}
		}
	}

	/**
	 * Both serializers call constructByteArray; this one passes addDefault true, toStorageBytes
	 * passes false, and every put there uses a null default value.
	 */
	public byte[] toBytes() throws JSONException {
		return constructByteArray(true);
	}

	public byte[] toStorageBytes() throws JSONException {
		return constructByteArray(false);
	}

	/**
	 * Writes all thirteen keys, one per field; enums go out as their name() string, or null when
	 * unset, and the result is the JSON text encoded as UTF-8.
	 */
	protected byte[] constructByteArray(boolean addDefault) throws JSONException {
		JSONObject jsonObject = new JSONObject();

		ConfigUtil.put(jsonObject, KEY_AUTH_TYPE, authType == null ? null : authType.name(), null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JTS_CONSUMER_KEY, jtsConsumerKey, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JTS_CONSUMER_SECRET, jtsConsumerSecret, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JTS_DISCOVERY_SERVICE, jtsDiscoveryService, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JTS_ROOT_SERVICES, jtsRootServices, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JTS_ROOT_URL, jtsRootUrl, null, addDefault);

		ConfigUtil.put(jsonObject, KEY_USE_JSA_REGISTRY, useJsaRegistry, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_AUTH_TYPE, jsaAuthType == null ? null : jsaAuthType.name(), null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_REGISTRY_URL, jsaRegistryUrl, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_AUTH_SERVER_DISCOVERY_URL, jsaAuthServerDiscoveryUrl, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_AUTH_SERVER_CLIENT_ID, jsaAuthServerClientId, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_AUTH_SERVER_CLIENT_SECRET, jsaAuthServerClientSecret, null, addDefault);
		ConfigUtil.put(jsonObject, KEY_JSA_AUTH_SERVER_REALM_NAME, jsaAuthServerRealmName, null, addDefault);

		// UTF-8 is fixed here rather than the platform charset, so the bytes come out the same on
		// every server.
		return jsonObject.toString().getBytes(Consts.UTF_8);
	}

	/**
	 * Accessors below only read or assign the backing field, with no validation, copying or
	 * cross-field checks.
	 */
	@Override
	public AuthType getAuthType() { return authType; }

	@Override
	public String getJtsConsumerKey() { return jtsConsumerKey;	}

	@Override
	public String getJtsConsumerSecret() { return jtsConsumerSecret; }

	@Override
	public String getJtsDiscoveryService() { return jtsDiscoveryService; }

	@Override
	public String getJtsRootServices() { return jtsRootServices; }

	@Override
	public String getJtsRootUrl() { return jtsRootUrl; }

	@Override
	public Boolean useJsaRegistry() { return useJsaRegistry; }

	@Override
	public JsaAuthType getJsaAuthType() { return jsaAuthType; }

	@Override
	public String getJsaRegistryUrl() { return jsaRegistryUrl; }

	@Override
	public String getJsaAuthServerDiscoveryUrl() { return jsaAuthServerDiscoveryUrl; }

	@Override
	public String getJsaAuthServerClientId() { return jsaAuthServerClientId; }

	@Override
	public String getJsaAuthServerClientSecret() { return jsaAuthServerClientSecret; }

	@Override
	public String getJsaAuthServerRealmName() { return jsaAuthServerRealmName; }

	@Override
	public void setAuthType(AuthType authType) { this.authType = authType; }

	@Override
	public void setJtsConsumerKey(String jtsConsumerKey) { this.jtsConsumerKey = jtsConsumerKey;	}

	@Override
	public void setJtsConsumerSecret(String jtsConsumerSecret) { this.jtsConsumerSecret = jtsConsumerSecret; }

	@Override
	public void setJtsDiscoveryService(String jtsDiscoveryService) { this.jtsDiscoveryService = jtsDiscoveryService; }

	@Override
	public void setJtsRootServices(String jtsRootServices) { this.jtsRootServices = jtsRootServices; }

	@Override
	public void setJtsRootUrl(String jtsRootUrl) { this.jtsRootUrl = jtsRootUrl; }

	/**
	 * Passing null here replaces the false default, and constructByteArray then hands null to
	 * ConfigUtil.put for this key.
	 */
	@Override
	public void setUseJsaRegistry(Boolean useJsaRegistry) { this.useJsaRegistry = useJsaRegistry; }

	@Override
	public void setJsaAuthType(JsaAuthType jsaAuthType) { this.jsaAuthType = jsaAuthType; }

	@Override
	public void setJsaRegistryUrl(String jsaRegistryUrl) { this.jsaRegistryUrl = jsaRegistryUrl; }

	@Override
	public void setJsaAuthServerDiscoveryUrl(String jsaAuthServerDiscoveryUrl) { this.jsaAuthServerDiscoveryUrl = jsaAuthServerDiscoveryUrl; }

	@Override
	public void setJsaAuthServerClientId(String jsaAuthServerClientId) { this.jsaAuthServerClientId = jsaAuthServerClientId; }

	@Override
	public void setJsaAuthServerClientSecret(String jsaAuthServerClientSecret) { this.jsaAuthServerClientSecret = jsaAuthServerClientSecret; }

	@Override
	public void setJsaAuthServerRealmName(String jsaAuthServerRealmName) { this.jsaAuthServerRealmName = jsaAuthServerRealmName; }
}
