/*
 * Moves state entries of three kinds (trsState, nonmembererror and membererror) from the config
 * store to the store built from this node's id, both held in the kv_table_lqe table. For each kind
 * it builds a match-all search key, copies each found entry with its key, value and timestamp
 * unchanged, then deletes it from the source. One work unit is reported after all three kinds
 * move.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;

import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Move any state related entries from the config store in kv_table_lqe to the
 * node state store of this node
 */

public class StateStoreMoveHandler implements IUpgradeHandler {

	@Override
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider,
			final IMonitor monitor) throws UpgradeException {
		
		// Both stores use the same table and data source; only the store id given as the third
		// argument tells them apart.
		IKeyValueStore<ConfigStoreId> fromStore = 
				(IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", StoreIdFactory.Config);
		
		IKeyValueStore<NodeState> toStore = 
				(IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe", 
						new NodeState(provider.getNodeId()));
		try {
			// trsState keys
			LinkedHashMap<String,String> keyData = new LinkedHashMap<String,String>();
			// Each parameter is '%' so the key matches any value; LinkedHashMap keeps insertion
			// order, which fixes the order of parameters in the built key.
			keyData.put("trsUrl", "%");
			String searchKey = StorageKeyFactory.createStorageKey("trsState", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				// The add runs before the delete, so an entry whose add throws stays in the
				// source; a key already in the target raises KeyAlreadyExistsException.
				toStore.add(kvp.key, kvp.value, kvp.timestamp);
				fromStore.forceDelete(kvp.key);
			}

			// non-member errors 
			keyData = new LinkedHashMap<String,String>();
			keyData.put("trsUrl", "%");
			keyData.put("errorType", "%");
			searchKey = StorageKeyFactory.createStorageKey("nonmembererror", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				toStore.add(kvp.key, kvp.value, kvp.timestamp);
				fromStore.forceDelete(kvp.key);
			}
			
			// member errors
			keyData = new LinkedHashMap<String,String>();
			keyData.put("trsUrl", "%");
			keyData.put("errorType", "%");
			keyData.put("resourceUrl", "%");
			searchKey = StorageKeyFactory.createStorageKey("membererror", keyData);
			for ( KeyValuePair kvp : fromStore.find(searchKey, null, null)) {
				toStore.add(kvp.key, kvp.value, kvp.timestamp);
				fromStore.forceDelete(kvp.key);
			}
		} catch (KeyValueStoreException e) {
			// Entries moved before a failure stay moved, and monitor.worked is not reached.
			throw new UpgradeException(e);
		} catch (KeyAlreadyExistsException e) {
			throw new UpgradeException(e);
		}

		monitor.worked();
	}

	@Override
	public int getTotalWorkUnits() {
		// Matches the single monitor.worked call made at the end of doUpgrade.
		return 1;
	}

}
