/*
 * When inbound authentication is JTS, this step refreshes the auth properties of every stored TRS
 * data source config. It builds an OAuth HTTP context from the JTS root URL and consumer key and
 * secret held in the inbound auth config. A JtsFriendsHelper uses that context, and
 * DataSourceConfigUtil.populateAuthProperties updates each config record with it. Each record is
 * then saved back under its original key. With any other auth type the store is not touched.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.IOAuthAccessTokenProvider;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.IAccessToken;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.OAuthAccessToken;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.discovery.jts.JtsFriendsHelper;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.rest.DataSourceConfigUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.List;
import java.util.Properties;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

@SuppressWarnings("restriction")
public class RemoveProxy60M10Handler implements IUpgradeHandler {
	
	/**
	 * Supplies the access token to the OAuth context factory; for every principal it returns an
	 * OAuthAccessToken built from two empty strings.
	 */
	private static class JtsFunctionalUserAccessTokenProvider implements IOAuthAccessTokenProvider {
		@Override
		public IAccessToken getToken(Principal p) throws IOException {
			return new OAuthAccessToken("", "");
		}
	}

	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("RemoveProxy60M10Handler.title")); //$NON-NLS-1$
		
		try {
			InboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(provider.findReader(StoreIdFactory.Config));
			
			// Only JTS-mode servers are changed; any other auth type goes straight to
			// monitor.worked.
			if (IInboundAuthConfig.AuthType.JTS == inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE)) {
				IKeyValueStore<ConfigStoreId> configStore = provider.findStore(StoreIdFactory.Config);
				
				String jtsRoot = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
				OAuthConsumerProperties jtsOAuthProps = new OAuthConsumerProperties(inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY),	inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_SECRET));

				// The third argument is passed as null.
				IHttpContextFactory jtsHttpContextFactory = new OAuthHttpContextFactory(jtsOAuthProps, new JtsFunctionalUserAccessTokenProvider(), null);
				
				JtsFriendsHelper jfh = new JtsFriendsHelper(jtsRoot, jtsHttpContextFactory);
				
				// The "%" in the key matches every stored TRS config.
				List<KeyValuePair> configList = configStore.find(new TrsConfigKey("%").toString(), null, null);
				
				for (KeyValuePair kvp : configList) {
					JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
					// Changes the parsed JSON in place, so the object written next holds the
					// refreshed auth properties.
					DataSourceConfigUtil.populateAuthProperties(json, configStore, jfh);
					// The record is overwritten under its original key with UTF-8 JSON.
					configStore.forceSet(kvp.key, json.toString().getBytes(Consts.UTF_8));
				}
			}
			
		} catch (KeyValueStoreException e) {
			// Store, missing-key, I/O and JSON failures are each wrapped without a message, and
			// any of them stops the loop at the current record.
			throw new UpgradeException(e);
		} catch (KeyNotFoundException e) {
			throw new UpgradeException(e);
		} catch (IOException e) {
			throw new UpgradeException(e);
		} catch (JSONException e) {
			throw new UpgradeException(e);
		}

		// One call matches the single unit reported by getTotalWorkUnits.
		monitor.worked();		
	}

	@Override
	public int getTotalWorkUnits() {
		return 1;
	}
}
