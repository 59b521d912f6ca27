/*
 * Names the same six key-value stores for export, each looked up from the servlet context. Unlike
 * BackupAdvisor, it applies the "%" pattern to every store, including state and metrics, so
 * entries are not narrowed to a single node. It supplies no dataset provider.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Export and backup advisor.
 */
public class ExportAdvisor implements IBackupAdvisor {
	/**
	 * Set once in the constructor, which rejects null.
	 */
	private ServletContext sc = null;

	public ExportAdvisor(final ServletContext sc) {
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}
		this.sc = sc;
	}

	@Override
	public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
		final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
		// This single list is the value for all six stores.
		final List<String> allPrefixes = new ArrayList<String>(1);
		allPrefixes.add("%");

		final IKeyValueStore lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		storeMap.put(lqeStore, allPrefixes);

		final IKeyValueStore userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
		storeMap.put(userStore, allPrefixes);

		final IKeyValueStore tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		storeMap.put(tempStore, allPrefixes);

		final IKeyValueStore stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		storeMap.put(stateKVStore, allPrefixes);

		final IKeyValueStore metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		storeMap.put(metricsKVStore, allPrefixes);

		final IKeyValueStore vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
		storeMap.put(vocabKVStore, allPrefixes);
		return storeMap;
	}

	@Override
	public IDatasetProvider getDatasetToBackup() {
		// Returns null instead of a provider, so this advisor names only key-value stores.
		return null;
	}
}
