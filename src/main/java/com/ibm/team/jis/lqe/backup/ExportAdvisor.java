/*
 * Describes an export of the full content of every key-value store with no node filtering: each of
 * the seven stores looked up from the servlet context is paired with the single pattern "%", which
 * matches all keys. No datasets, tables or data source are supplied. The dataset method returns an
 * empty set, and the table and data source methods return null, so the store map is the only thing
 * an export run receives.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class ExportAdvisor implements IBackupAdvisor {
    private ServletContext sc = null;

    public ExportAdvisor(ServletContext sc) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        this.sc = sc;
    }

    /**
     * Return all the key value stores used by the application along with keys
     * or key prefixes (represented as SQL query patterns) to backup.
     */
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        List<String> allPrefixes = new ArrayList<String>(1);
        // All seven stores share this one list, so a change to it affects every entry.
        allPrefixes.add("%");

        // Raw IKeyValueStore types are used here, so no unchecked casts are needed.
        IKeyValueStore lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);

        IKeyValueStore userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
        storeMap.put(userStore, allPrefixes);

        IKeyValueStore tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
        storeMap.put(tempStore, allPrefixes);

        IKeyValueStore stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, allPrefixes);

        IKeyValueStore stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        storeMap.put(stateErrorKVStore, allPrefixes);

        IKeyValueStore metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, allPrefixes);

        IKeyValueStore vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);

        return storeMap;
    }

    @Override
    public Collection<IDatasetProvider> getDatasetsToBackup() {
        return Collections.emptySet();
    }

    @Override
    public Map<String, String[]> getTablesToBackup() {
        // Returns null rather than an empty map, so tables are left out of an export.
        return null;
    }

    @Override
    public DataSource getDataSource() {
        // Returns null; no data source is offered for an export.
        return null;
    }
}
