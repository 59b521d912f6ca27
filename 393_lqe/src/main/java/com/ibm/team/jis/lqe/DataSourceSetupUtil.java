/*
 * Adds discovered preferred TRS providers to the LQE config store as TrsConfig entries and skips
 * any provider whose key is already present. Each new entry carries its label, ACL URL, type and
 * title, plus a requested initial-indexing operation. When pause is set, a pause operation for
 * this node is added as well. Auth properties depend on the inbound auth type: JTS uses
 * friendship-record OAuth data or the server's own JTS consumer and endpoints, and JSA uses single
 * sign-on. Newly added URLs ending in "trsUsers" also get a fixed user group appended to their
 * resource group permissions.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.NodeOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceVersionConflictException;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;
import com.ibm.team.jis.lqe.web.LQEUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Registers the preferred TRS providers found through discovery with the LQE server.
 */
public class DataSourceSetupUtil {

	private static final Log logger = LogFactory
			.getLog(DataSourceSetupUtil.class);

	/**
	 * Note: pause only applies to TRS that are newly added
	 */
	public static int registerPreferredDataSources(final ServletContext sc,
			final IKeyValueStore<ConfigStoreId> lqeConfigStore, boolean pause)
			throws JSONException, IOException {
		// Counts only providers newly written by register; providers already in the store return
		// null and add nothing, so a rerun over the same discovery result returns 0.
		int count = 0;
		final IDiscoveryHelper dh = (IDiscoveryHelper) sc
				.getAttribute("lqe.discoveryHelper");
		@SuppressWarnings("unchecked")
		Map<String,IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>)sc.getAttribute("lqe.httpContextFactoryMap");
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
		// The JTS context factory is looked up under a fixed key; a missing map or a missing entry
		// both yield null.
		IHttpContextFactory jtsHttpContextFactory = httpContextFactoryMap == null ? null : httpContextFactoryMap.get("lqe.httpcontextmap.jts");
		String jtsRootUrl = (String)inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
		// A friends helper exists only when both the JTS root URL and the factory are present.
		// Without one, or without a discovery helper, nothing is registered and 0 is returned.
		JtsFriendsHelper jtsFriendsHelper = (jtsHttpContextFactory == null || jtsRootUrl == null) ? null : new JtsFriendsHelper(jtsRootUrl, jtsHttpContextFactory);
		if (dh != null && jtsFriendsHelper != null) {
			Map<String, TRSProvider> trsProviders = dh
					.getPreferredTrackedResourceSetProviders();
			if (trsProviders.isEmpty()) {
				return count;
			}
			// Iterates the map keys and fetches each provider by key, so each discovered provider
			// is considered exactly once.
			for (String url: trsProviders.keySet()) {
				String trsUrl = register(sc, lqeConfigStore, inboundAuthConfig, dh, jtsFriendsHelper, trsProviders.get(url), pause);
				if (trsUrl != null) {
					++count;
					// Runs only for URLs that register just added, so permissions of an existing
					// user TRS are never rewritten here.
					if (trsUrl.endsWith("trsUsers")) {
						makePublic(sc, trsUrl);
					}
				}
			}
		}
		return count;
	}

	/**
	 * Ensure the User trs is public
	 */
	private static void makePublic(ServletContext sc, String trsUrl) {
		// Fetches the current permissions for the TRS URL. A missing record falls back to default
		// permissions, so a new TRS still gets one. Any other lookup failure is logged and the
		// method gives up without writing.
		final IResourceGroupPermissionsStore rgpStore = (IResourceGroupPermissionsStore) sc
				.getAttribute("lqe.rgpStore");
		IResourceGroupPermissions rgpCurrent = null;
		try {
			rgpCurrent = rgpStore.getPermissions(trsUrl, false);
		} catch (ResourceNotFoundException e) {
			rgpCurrent = RGUtil.getDefaultPermissions(trsUrl);
		} catch (ResourceGroupException e) {
			logger.warn(MessageFormat.format(Messages.getServerString("DataSourceSetupUtil.trs"), trsUrl), e); //$NON-NLS-1$
			return;
		}
		try {
			// Uses a JSON round trip to append the group ID. optJSONArray supplies an empty array
			// when the entity has no groups yet, so the append always has a target.
			JSONObject jsonEntity = rgpCurrent.toJSON(null);
			JSONArray groups = jsonEntity.optJSONArray("authorizedUserGroupIDs", new JSONArray());
			groups.add("588cf039-77bd-35b0-a8d5-1d1fab3f513d");
			jsonEntity.put("authorizedUserGroupIDs", groups);
			// Rebuilds a typed permissions object from the edited JSON so that its inherit flag,
			// users and group IDs can be passed to setPermissions.
			IResourceGroupPermissions rgpUpdate = new ResourceGroupPermissions(jsonEntity, Long.valueOf(rgpCurrent.getVersion()));
			// Writes against the version that was read. If the record changed in between, the
			// store raises ResourceVersionConflictException, which is logged and not retried.
			rgpStore.setPermissions(trsUrl, rgpUpdate.getInheritPermissions(), rgpUpdate.getAuthorizedUsers(), rgpUpdate.getAuthorizedUserGroupIDs(), rgpCurrent.getVersion());
		} catch (JSONException e) {
			logger.warn(MessageFormat.format(Messages.getServerString("DataSourceSetupUtil.trs"), trsUrl), e); //$NON-NLS-1$
		} catch (ResourceVersionConflictException e) {
			logger.warn(MessageFormat.format(Messages.getServerString("DataSourceSetupUtil.trs"), trsUrl), e); //$NON-NLS-1$
		} catch (ResourceGroupException e) {
			logger.warn(MessageFormat.format(Messages.getServerString("DataSourceSetupUtil.trs"), trsUrl), e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the TRS URL when this call added the config, and null when the key already existed
	 * or the add lost a race. The initial get serves only as an existence check: success means the
	 * TRS is already registered.
	 */
	private static String register(ServletContext sc, IKeyValueStore<ConfigStoreId> lqeConfigStore, IInboundAuthConfig inboundAuthConfig,
			IDiscoveryHelper dh, JtsFriendsHelper jtsFriendsHelper, TRSProvider trsProvider, boolean pause) throws IOException,
			JSONException {
		try {
			lqeConfigStore.get(new TrsConfigKey(trsProvider.getTrsUrl())
					.toString());
			return null;
		} catch (KeyNotFoundException e) {
			String dataSourceUrl = trsProvider.getTrsUrl();
			Map<String, String> authProps = getAuthPropsFromJson(sc, inboundAuthConfig, dh, jtsFriendsHelper, dataSourceUrl);
			TrsConfig trsDesc = new TrsConfig();
			trsDesc.setUrl(dataSourceUrl);
			trsDesc.setLabel(trsProvider.getTitle());
			trsDesc.setAuthProperties(authProps);
			trsDesc.setAclUrl(trsProvider.getAclUrl());
			trsDesc.setType(trsProvider.getOriginalType());
			trsDesc.setTitle(trsProvider.getOriginalTitle());
			// Every newly added TRS requests initial indexing; the operation has no extra
			// argument.
			trsDesc.setRequestedOperation(new Operation(IOperation.OpType.INITIAL_INDEXING, null));
			if (pause) {
				// The pause is recorded per node, using this server's node ID and a random
				// operation ID, so only this node's indexing is paused for the new TRS.
				final String nodeId = (String)sc.getAttribute("lqe.node.id");
				trsDesc.setRequestedNodeOperation(nodeId, new NodeOperation(UUID.randomUUID().toString(), INodeOperation.NodeOpType.PAUSE_INDEXING));				
			}
			try {
				// Another writer can add the same key between the get and this add. That case ends
				// in KeyAlreadyExistsException, which is logged, and the method returns null, so
				// the TRS is not counted.
				lqeConfigStore.add(new TrsConfigKey(dataSourceUrl).toString(),
						trsDesc.toBytes());
				return dataSourceUrl;
			} catch (KeyAlreadyExistsException e1) {
				logger.error("", e1);
			}
		}
		return null;
	}

	/**
	 * Builds the auth property map stored in the TrsConfig. Any inbound auth type other than JTS
	 * or JSA throws IllegalStateException. That exception propagates out of
	 * registerPreferredDataSources and ends the loop, but TRS entries added earlier remain in the
	 * store.
	 */
	private static Map<String, String> getAuthPropsFromJson(ServletContext sc,
			IInboundAuthConfig inboundAuthConfig,
			IDiscoveryHelper dh, JtsFriendsHelper jtsFriendsHelper, String dataSourceUrl)
			throws IOException, JSONException {
		final Map<String, String> props = new HashMap<>();
		if (IInboundAuthConfig.AuthType.JTS == inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)) {
			props.put("authType",
					"jts-preconfigured");
			JtsDiscoveryHelper jdh = (JtsDiscoveryHelper)dh;
			// Looks up friendship-record auth properties for this specific TRS URL; a null result
			// means no friendship record applies to it.
			Map<String,String> fhAuthProps = jtsFriendsHelper.getAuthPropertiesForTrs(dataSourceUrl);

			if (fhAuthProps != null) {
				OAuthProviderProperties provider = jdh.getOAuthProviderProperties();
				// Trigger delegation only if the TRS authorization URL is the same as the one used by the LQE server.
				// Otherwise use  oAuth properties specified in the friendship record.
				if (provider.userAuthorizationURL.equals(fhAuthProps.get("oAuth.userAuthorizationURL"))) {
					fhAuthProps.put("oAuth.consumerKey", (String)inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_KEY));
					fhAuthProps.put("oAuth.consumerSecret", (String)inboundAuthConfig.get(InboundAuthConfig.JTS_CONSUMER_SECRET));
				}
				// Copied after the consumer override above, so when the authorization URLs match,
				// the server's key and secret replace the friendship values.
				props.putAll(fhAuthProps);
			} else {
				// With no friendship record, the TRS gets this server's own JTS consumer
				// credentials and OAuth endpoints.
				props.putAll(getJtsOAuthProps(sc, jdh));
				if (!LQEUtil.isAuthDelegatedToJTS(jdh, props, dataSourceUrl)) {
					// A rewrite pattern is added only when LQEUtil reports that auth is not
					// delegated to JTS for this URL.
					String rewritePattern = LQEUtil.getJtsProxyRewritePattern(jdh);
					props.put("rewrite-pattern", rewritePattern);
				}
			}
		} else if (IInboundAuthConfig.AuthType.JSA == inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)) {
			// JSA single sign-on needs no further properties beyond the auth type.
			props.put("authType",
					"jsa-sso");
		} else {
			throw new IllegalStateException("Unknown application auth type in config: " + inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)); //$NON-NLS-1$
		}

		return props;
	}

	/**
	 * Rereads the inbound auth config from the config store rather than reusing the caller's copy.
	 * It then combines the consumer key and secret with the three OAuth endpoint URLs from the
	 * discovery helper, producing a five-entry map.
	 */
	private static Map<String, String> getJtsOAuthProps(
			ServletContext sc, JtsDiscoveryHelper jtsDiscoveryHelper)
			throws IOException, JSONException {
		Map<String, String> oauth = new HashMap<>();
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
		oauth.put("oAuth.consumerKey", (String)inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY));
		oauth.put("oAuth.consumerSecret", (String)inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET));

		OAuthProviderProperties provider = jtsDiscoveryHelper.getOAuthProviderProperties();
		oauth.put("oAuth.requestTokenURL", provider.requestTokenURL);
		oauth.put("oAuth.userAuthorizationURL", provider.userAuthorizationURL);
		oauth.put("oAuth.accessTokenURL", provider.accessTokenURL);
		return oauth;
	}

}
