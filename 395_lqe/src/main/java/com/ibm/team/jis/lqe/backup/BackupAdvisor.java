/*
 * Tells the backup process what to copy for one node. getDatasetToBackup hands back the dataset
 * provider given at construction. getStoresToBackup looks up six key-value stores in the servlet
 * context and pairs each with the key patterns to include. The config, user preferences, temp and
 * vocabulary stores are taken whole with the "%" pattern, while the state and metrics stores are
 * limited to patterns built from backupNodeId. All three fields are set once in the constructor,
 * which rejects a null context, a null provider and a null or empty node id.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyStateKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Common backup advisor.
 */
public class BackupAdvisor implements IBackupAdvisor {
	private final ServletContext sc;
	private final IDatasetProvider provider;
	/**
	 * Node id placed in each state and metrics pattern built in getStoresToBackup.
	 */
	private final String backupNodeId;

	public BackupAdvisor(final ServletContext sc, final String backupNodeId, final IDatasetProvider provider) {
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}
		if (provider == null) {
			throw new IllegalArgumentException("Provider can not be null");
		}
		if ((backupNodeId == null) || backupNodeId.isEmpty()) {
			throw new IllegalArgumentException("backupNodeId must not be null or empty");
		}
		this.sc = sc;
		this.provider = provider;
		this.backupNodeId = backupNodeId;
	}

	@Override
	public IDatasetProvider getDatasetToBackup() {
		return provider;
	}

	@Override
	public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
		final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
		// This one list instance is the value for all four whole-store entries, so changing it
		// after return would change every one of them.
		final List<String> allPrefixes = new ArrayList<String>(1);
		allPrefixes.add("%");

		// add config store, all values
		final IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		storeMap.put(lqeStore, allPrefixes);

		// add user prefs store, all values
		final IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
		storeMap.put(userStore, allPrefixes);

		// add temp store, all values
		final IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		storeMap.put(tempStore, allPrefixes);

		// add state store, only keys of current server
		final List<String> statePrefixes = new ArrayList<String>();
		// Each key is built from the node id with "%" for its remaining arguments, and its string
		// form is used as a pattern; the vocabulary state key takes only the node id.
		statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
		statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
		statePrefixes.add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
		statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());

		final IKeyValueStore<StateStoreId> stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		storeMap.put(stateKVStore, statePrefixes);

		// add metrics store, only keys of current server
		final List<String> metricsPrefixes = new ArrayList<String>();
		// Insertion order is kept, so the parameters reach the key factory in the order they are
		// put.
		final LinkedHashMap<String, String> metricsParams = new LinkedHashMap<String, String>();
		metricsParams.put("nodeId", backupNodeId);
		final String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams);
		metricsPrefixes.add(metricsPrefix);
		// Two patterns are added for the node key P: P itself and "P;%", which also matches keys
		// that carry a ';' suffix after P.
		metricsPrefixes.add(metricsPrefix + ";%"); // match keys with suffix

		final IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		storeMap.put(metricsKVStore, metricsPrefixes);

		// add vocab store, all values
		final IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
		storeMap.put(vocabKVStore, allPrefixes);

		return storeMap;
	}
}
