/*
 * Moves trsState, nonmembererror and membererror entries out of the store built from this node's
 * id into the state store of kv_table_lqe, rewriting each key so it is built from the node id. For
 * each kind it searches with a match-all key and reads the parameters back out of each found key.
 * It then builds the new key from the node id plus those parameters, adds the entry with its value
 * and timestamp, and deletes the old one. One work unit is reported once all three kinds succeed.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;

import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Move any state related entries from the node state store of this node to the
 * shared state store, with the node id made part of each key
 */

public class StateStoreNodeIdHandler implements IUpgradeHandler {

	@Override
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider,
			final IMonitor monitor) throws UpgradeException {
		// The node id picks the source store and is also the first argument of every rebuilt key.
		String nodeId  = provider.getNodeId();
		
		IKeyValueStore<NodeState> fromStore = 
				(IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", 
						new NodeState(nodeId));
	
		// Same table and data source as the source store; the two differ only in the store id
		// passed.
		IKeyValueStore<StateStoreId> toStore = 
				(IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", StoreIdFactory.State);
		
		try {
			// trsState keys
			LinkedHashMap<String,String> keyData = new LinkedHashMap<String,String>();
			// '%' in each parameter makes the search match any value; the LinkedHashMap keeps
			// parameters in insertion order within the key.
			keyData.put("trsUrl", "%");
			String searchKey = StorageKeyFactory.createStorageKey("trsState", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				// The trsUrl is read back from the stored key, so the rebuilt key keeps the same
				// URL and gains only the node id.
				String trsUrl = StorageKeyFactory.getParamFromKey(kvp.key, "trsUrl");
				toStore.add(
						new TrsStateCoreKey(nodeId, trsUrl).toString(),  
						kvp.value, kvp.timestamp);
				// The delete comes after the add, so an entry whose add fails is left in the
				// source.
				fromStore.forceDelete(kvp.key);
			}

			// non-member errors 
			keyData = new LinkedHashMap<String,String>();
			keyData.put("trsUrl", "%");
			keyData.put("errorType", "%");
			searchKey = StorageKeyFactory.createStorageKey("nonmembererror", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				String trsUrl = StorageKeyFactory.getParamFromKey(kvp.key, "trsUrl");
				String errorType = StorageKeyFactory.getParamFromKey(kvp.key, "errorType");
				// Example: an old key with trsUrl T and errorType E becomes
				// NonMemberErrorKey(nodeId, T, E).toString().
				toStore.add(new NonMemberErrorKey(nodeId, trsUrl, errorType).toString(), kvp.value, kvp.timestamp);
				fromStore.forceDelete(kvp.key);
			}
			
			// member errors
			keyData = new LinkedHashMap<String,String>();
			keyData.put("trsUrl", "%");
			keyData.put("errorType", "%");
			keyData.put("resourceUrl", "%");
			searchKey = StorageKeyFactory.createStorageKey("membererror", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				String trsUrl = StorageKeyFactory.getParamFromKey(kvp.key, "trsUrl");
				String errorType = StorageKeyFactory.getParamFromKey(kvp.key, "errorType");
				String resourceUrl = StorageKeyFactory.getParamFromKey(kvp.key, "resourceUrl");
				// Example: an old key with trsUrl T, errorType E and resourceUrl R becomes
				// MemberErrorKey(nodeId, T, E, R).toString().
				toStore.add(new MemberErrorKey(nodeId, trsUrl, errorType, resourceUrl).toString(), kvp.value, kvp.timestamp);
				fromStore.forceDelete(kvp.key);
			}
		} catch (KeyValueStoreException e) {
			// Entries moved before the failure stay in the state store, and monitor.worked is
			// skipped.
			throw new UpgradeException(e);
		} catch (KeyAlreadyExistsException e) {
			throw new UpgradeException(e);
		}

		monitor.worked();
	}

	@Override
	public int getTotalWorkUnits() {
		// One unit, matching the single monitor.worked call at the end of doUpgrade.
		return 1;
	}

}
