/*
 * Prepares a data-source JSON object before use by filling in authentication properties and
 * enforcing a minimum refresh rate, changing the object in place. When the auth type is
 * "jts-preconfigured", populateAuthProperties reads the stored inbound auth configuration. For the
 * JTS type it takes OAuth settings from the friends helper for the TRS URL, falling back to the
 * discovery service's provider. For the JSA type it switches to JSA SSO. validateRefreshRate
 * rejects non-numeric string rates and raises rates below a configurable floor.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.LQEUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceConfigUtil {

	private static final Log _logger = LogFactory.getLog(DataSourceConfigUtil.class); 
	
	public static void populateAuthProperties(JSONObject json, IKeyValueStore<ConfigStoreId> configKvStore,
			JtsFriendsHelper friendsHelper) throws JSONException, IOException, KeyNotFoundException {
		// The nested authProperties object is edited in place, so every put or remove below shows
		// up in the caller's json.
		JSONObject authProps = json.optJSONObject("authProperties");
		if (authProps.containsKey("authType") && 
				"jts-preconfigured".equals(authProps.getString("authType"))) {
			// A KeyNotFoundException from the store is not caught here and reaches the caller.
			KeyValuePair kv = configKvStore.get(InboundAuthConfig.KEY);
			IInboundAuthConfig inboundAuthConfig = new InboundAuthConfig(kv.value);
			if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JTS) {				
			
				String trsUrl = json.getString("url");
				// retrieve the data needed from JTS
				JtsDiscoveryHelper dh = new JtsDiscoveryHelper(inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE));
				
				// The discovery provider is fetched before the friends lookup because both
				// branches need it, one for the URL comparison and one for the fallback values.
				OAuthProviderProperties provider = dh.getOAuthProviderProperties();
				Map<String, String> fhAuthProps = null;
				// An IOException here is only logged; fhAuthProps stays null, so the code takes
				// the fallback branch built from the discovery provider.
				try {
					// override the data with that from the JTS hosting the given URL
					fhAuthProps = friendsHelper.getAuthPropertiesForTrs(trsUrl);
				} catch (IOException e) {
					_logger.warn(Messages.getServerString("DataSourceConfigUtil.friendsHelperError"), e);
				}
				
				if (fhAuthProps != null) {
					// the hosting JTS props are used as they are, without a rewrite pattern
					authProps.remove("rewrite-pattern");
					
					// replace consumerKey and secret with values in IInboundAuthConfig
					if (provider.userAuthorizationURL.equals(fhAuthProps.get("oAuth.userAuthorizationURL"))) {
						fhAuthProps.put("oAuth.consumerKey", 
								inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_KEY));
						fhAuthProps.put("oAuth.consumerSecret", 
								inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_SECRET));
					}

					// putAll overwrites any keys already present in authProps with the friend's
					// values.
					authProps.putAll(fhAuthProps);
				} else {
					authProps.put("oAuth.consumerKey", 
							(Object) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY));
					authProps.put("oAuth.consumerSecret",
							(Object) inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET));
					authProps.put("oAuth.requestTokenURL", provider.requestTokenURL);
					authProps.put("oAuth.accessTokenURL", provider.accessTokenURL);
					authProps.put("oAuth.userAuthorizationURL", provider.userAuthorizationURL);
					// The proxy rewrite pattern is added only when authentication for this URL is
					// not delegated to JTS.
					if (!LQEUtil.isAuthDelegatedToJTS(dh, authProps, json.getString("url"))) {
						authProps.put("rewrite-pattern", LQEUtil.getJtsProxyRewritePattern(dh));
					}
				}
			}
			
			// This is checked separately from the JTS case, so a JSA type leaves the OAuth keys
			// untouched and only rewrites authType.
			if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA) {
				// if JSA, switch the auth type to JSA SSO
				authProps.put("authType", "jsa-sso");
			}
		}
	}
	
	public static void validateRefreshRate(JSONObject json, ServletContext sc)
			throws JSONException {
		Object objRefreshRate = json.get("refreshRate");
		if ((objRefreshRate != null)
				&& (objRefreshRate instanceof String)
				&& (!NumberUtils.isNumber((String) objRefreshRate))) {
			// throw an exception to notify the user the refresh rate needs to
			// be an integer
			throw new JSONException(
					Messages.getServerString("TrsConfigServlet.invalidRefresh"));
		}
		
		Long refreshRate; 
		// A string that passed the check is parsed, e.g. "120" becomes 120L; otherwise the value
		// is treated as an Integer, e.g. 30 becomes 30L.
		if (objRefreshRate instanceof String) {
			refreshRate = Long.parseLong((String) objRefreshRate);
		} else {
			refreshRate = ((Integer) objRefreshRate).longValue();
		}
		
		FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig");
		// The floor is 60 when the servlet context holds no file configuration or the key is
		// absent.
		Long minRefreshRate = (fileConfig == null) ? 60L 
				: fileConfig.getLong("lqe.minimum.trs.refresh.rate", 60L);
		
		// Rates below the floor are replaced in the json, e.g. 30 with the default floor becomes
		// 60. Rates at or above it are left exactly as given, so a string value stays a string.
		if (refreshRate < minRefreshRate) {
			// Maintaining functionality where if refresh rate is less than
			// minimum refresh rate (set to 60 by default), set it to the
			// minimum refresh rate.
			json.put("refreshRate",
					minRefreshRate
			);
		}	
	}
}
