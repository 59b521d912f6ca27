/*
 * Rewrites every config-store entry whose key contains trsUrl. One fixed map renames the top-level
 * JSON property names, and a second map renames the names inside a nested authProperties object.
 * Each entry is rebuilt the same way RenameAppConfigKeysHandler rebuilds one. It is then written
 * back with set, under a key built from the entry's url property, along with the version that find
 * returned. The first failure stops the loop, so entries handled before it stay rewritten.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Handler which renames keys in TRS Descriptions space to conform to the new naming style
 */

public class RenameTrsDescriptionKeyHandler implements IUpgradeHandler {

	@Override
	public int getTotalWorkUnits() {
		// One unit for the whole run, however many entries match.
		return 1;
	}

	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
			throws UpgradeException {
		// Reuses the title and error messages of RenameAppConfigKeysHandler.
		monitor.setTitle(Messages.getServerString("RenameAppConfigKeyHandler.title"));
		final IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
		try {
			// Matches keys containing trsUrl anywhere; with no match the loop is skipped and only
			// the work unit is reported.
			List<KeyValuePair> trsDescriptions = kvStore.find("%trsUrl%",null, null);
			for (KeyValuePair kvp : trsDescriptions) {			
				// Load the property information into a new JSONObject
				final JSONObject oldJSONObject = new JSONObject(new ByteArrayInputStream(kvp.value));
				final JSONObject newJSONObject = new JSONObject();

				// Iterate over the JSON object with the old values and 'remap' them to the new values
				for (Iterator<?> iterator = oldJSONObject.keySet().iterator(); iterator.hasNext();) {
					String oldKey = (String) iterator.next();
					// Top-level names only; for example, {"maxThreadsBase":4,"url":"u"} becomes
					// {"maxBaseIndexingThreads":4,"url":"u"}.
					if (s10TrsDescriptionKeyChange.containsKey(oldKey)) {
						String newKey = s10TrsDescriptionKeyChange.get(oldKey);
						newJSONObject.put(newKey, oldJSONObject.get(oldKey));
					} else {
						newJSONObject.put(oldKey, oldJSONObject.get(oldKey));
					}
				}
				
				// Modify the properties keys
				if (oldJSONObject.containsKey("authProperties")) {
					// The nested value is cast to a Map of strings and edited by the loop below,
					// then put into the new object under authProperties.
					Map<String,String> authProperties = (Map<String,String>) oldJSONObject.get("authProperties");
					// The loop walks the rename map, not authProperties, so the map being edited
					// is never iterated. Each old name that is present is copied to its new name
					// and then removed; for example, "auth-type":"x" ends as "authType":"x".
					for (Iterator<?> iterator1 = s10TrsAuthPropertyKeyChange.keySet().iterator(); iterator1.hasNext();) {
						String key = (String) iterator1.next();
						if (authProperties.containsKey(key)) {
							authProperties.put(s10TrsAuthPropertyKeyChange.get(key),authProperties.get(key));
							authProperties.remove(key);
						}
					}
					newJSONObject.put("authProperties", authProperties);
				}								
				// The key is rebuilt from the value's url property through TrsConfigKey rather
				// than taken from kvp.key, and the version read by find goes with the write.
				kvStore.set(new TrsConfigKey(oldJSONObject.getString("url")).toString(), newJSONObject.toString(false).getBytes(), kvp.version);			
			}
			
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.storage"), e);
		} catch (KeyNotFoundException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e);
		} catch (VersionMismatchException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e);
		} catch (JSONException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.serialization"), e);
		}
		
		// Reported only after every matched entry is rewritten.
		monitor.worked();
	}
	
	public static Map<String,String> s10TrsDescriptionKeyChange = new HashMap<String,String>() {{
		put("maxThreadsBase", "maxBaseIndexingThreads");
		put("maxThreadsChangeLog", "maxIncrementalIndexingThreads");
		put("continueWithUpdate", "continueWithIncrementalUpdate");
		put("aclUrl", "accessControlListUrl");
	}};
	
	public static Map<String,String> s10TrsAuthPropertyKeyChange = new HashMap<String,String>() {{
		put("auth-type", "authType");
		put("oauth-consumer-key", "oAuth.consumerKey");
		put("oauth-consumer-secret", "oAuth.consumerSecret");
		put("oauth-request-token-url", "oAuth.requestTokenURL");
		put("oauth-user-authorization-url", "oAuth.userAuthorizationURL");
		put("oauth-access-token-url", "oAuth.accessTokenURL");
	}};

}
