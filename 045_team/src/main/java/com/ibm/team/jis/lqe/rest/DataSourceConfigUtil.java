/*
 * Fills in and normalizes fields of a data source's JSON before the servlet stores it, changing
 * the passed JSONObject in place. populateAuthProperties completes the authProperties of a
 * "jts-preconfigured" source using the stored inbound auth config, JTS discovery and the friends
 * helper. validateRefreshRate raises refreshRate to a configured minimum.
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceConfigUtil {
	private static final Log _logger = LogFactory.getLog(DataSourceConfigUtil.class);

	/*
	 * Retrieve auth properties for this data source from the JTS's Friends Functionality
	 */
	public static void populateAuthProperties(JSONObject json, IKeyValueStore<ConfigStoreId> configKvStore, JtsFriendsHelper friendsHelper)
			throws JSONException, IOException, KeyNotFoundException {

		// Callers pass JSON that contains authProperties, and the auth type is checked again here
		// so the method does nothing for other types.
		JSONObject authProps = json.optJSONObject("authProperties");
		if (authProps.containsKey("authType") && "jts-preconfigured".equals(authProps.getString("authType"))) {
			// A missing inbound auth config record throws KeyNotFoundException to the caller; the
			// servlet maps it to 404.
			KeyValuePair kv = configKvStore.get(InboundAuthConfig.KEY);
			IInboundAuthConfig inboundAuthConfig = new InboundAuthConfig(kv.value);
	
			if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JTS) {
				
				String trsUrl = json.getString("url");
				JtsDiscoveryHelper dh = new JtsDiscoveryHelper(inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE));
				OAuthProviderProperties provider = dh.getOAuthProviderProperties();
	
				Map<String, String> fhAuthProps = null;
				// A failed friends lookup is only logged; fhAuthProps stays null and the
				// discovery-based branch below is used instead.
				try {
					fhAuthProps = friendsHelper.getAuthPropertiesForTrs(trsUrl);
				} catch (IOException e) {
					_logger.warn(Messages.getServerString("DataSourceConfigUtil.friendsHelperError"), e); //$NON-NLS-1$
				}
	
				if (fhAuthProps != null) {
					//remove any rewrite-pattern 
					authProps.remove("rewrite-pattern");
	
					// The friend's properties are used as given unless its authorization URL
					// equals this JTS's. In that case the consumer key and secret are swapped for
					// the configured JTS ones before the merge.
					if (provider.userAuthorizationURL.equals(fhAuthProps.get("oAuth.userAuthorizationURL"))) {
						// the friend uses this JTS as OAuth provider, so use the configured JTS consumer key/secret
						fhAuthProps.put("oAuth.consumerKey", inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_KEY));
						fhAuthProps.put("oAuth.consumerSecret", inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_SECRET));
					}
	
					// putAll overwrites any keys the request already had with the friend's values.
					authProps.putAll(fhAuthProps);
				} else {
					// With no friends data, the JTS consumer credentials and the provider
					// endpoints come from discovery.
					authProps.put("oAuth.consumerKey", inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY));
					authProps.put("oAuth.consumerSecret", inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET));
	
					authProps.put("oAuth.requestTokenURL", provider.requestTokenURL);
					authProps.put("oAuth.accessTokenURL", provider.accessTokenURL);
					authProps.put("oAuth.userAuthorizationURL", provider.userAuthorizationURL);
	
					// add a rewrite-pattern unless authentication is delegated to the JTS
					if (! LQEUtil.isAuthDelegatedToJTS(dh, authProps, json.getString("url"))) {
						authProps.put("rewrite-pattern", LQEUtil.getJtsProxyRewritePattern(dh));
					}
				}
			}
			// This runs after the JTS branch and matches a different auth type, so at most one of
			// the two branches changes authProperties. A value of "jsa-sso" also means the
			// servlet's later oauth10a check does not apply.
			if (inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA) {
				authProps.put("authType", "jsa-sso");
			}
		}
	}

	/*
	 * Validate refresh rate and raise it to the configured minimum if it is lower.
	 */
	public static void validateRefreshRate(JSONObject json, ServletContext sc) throws JSONException {
		Object objRefreshRate = json.get("refreshRate");
		
		// refreshRate may be a numeric string or an Integer; a value of any other type fails the
		// cast and the method does not complete.
		Long refreshRate = (objRefreshRate instanceof String) ?
							Long.parseLong((String)objRefreshRate) :
							((Integer)objRefreshRate).longValue();
		
		FileConfiguration fileConfig = (FileConfiguration)sc.getAttribute("lqe.fileconfig");
		// The minimum defaults to 60 when there is no file configuration or the property is unset.
		// For example, with minimum 60, refreshRate "30" is replaced by the number 60, while 90 is
		// left as it was, keeping its original type.
		Long minRefreshRate = (fileConfig == null) ? 60 : fileConfig.getLong("lqe.minimum.trs.refresh.rate", 60);
		if (refreshRate < minRefreshRate) {
			json.put("refreshRate", minRefreshRate);
		}
	}
}
