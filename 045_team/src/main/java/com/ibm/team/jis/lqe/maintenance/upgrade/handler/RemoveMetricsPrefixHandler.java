package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

@SuppressWarnings("restriction")
public class RemoveMetricsPrefixHandler implements IUpgradeHandler {
	private final String TYPE = "type"; //$NON-NLS-1$
	private final String PREFIX_WILDCARD = "metric%";  //$NON-NLS-1$
	
	@Override
	public int getTotalWorkUnits() {
		return 1;
	}

	@Override
	public void doUpgrade(Properties upgradeProperties,  IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("RemoveMetricsPrefixHandler.title")); //$NON-NLS-1$
		
		IKeyValueStore<MetricsStoreId> kvStore = new KeyValueStore<MetricsStoreId>(provider.getJDBCDataSource(), provider.getTableNames().getMetricsTable(), StoreIdFactory.Metrics);
		try {
			List<KeyValuePair> metrics = kvStore.find(PREFIX_WILDCARD, null, null);
			int size = metrics.size();
			int i = 0;
			for(KeyValuePair metric: metrics) {
				
				monitor.setMessage(MessageFormat.format(Messages.getServerString("RemoveMetricsPrefixHandler.status"), i, size)); //$NON-NLS-1$
				LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(metric.key);
				
				String key = metric.key;
				
				//Set new key, only if has a type attribute.
				if(params.containsKey(TYPE)) {
					//Get the type
					String type = params.get(TYPE);
					//Remove from the set so it doesn't impact the key
					params.remove(TYPE);
					//Create a new key with the type as the prefix.
					key = StorageKeyFactory.createStorageKey(type, params);
				}
				
				//Move metric over with renamed prefix. Assume if it exists its the same. Skip over and delete old.
				try {
					kvStore.add(key, metric.value, metric.timestamp);
				} catch(KeyAlreadyExistsException e) {
					//ignore and delete old
				}
				i++;
			}
			//Batch delete. Remove all metrics with prefix.
			kvStore.deleteAll(PREFIX_WILDCARD, 0);
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("RemoveMetricsPrefixHandler.error.storage"), e);
		}
		monitor.worked();
	}
}
