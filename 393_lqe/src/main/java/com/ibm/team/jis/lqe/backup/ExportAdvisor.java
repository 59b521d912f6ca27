/*
 * Lists what a full export copies: seven key-value stores, each looked up by name through SCUtil
 * and mapped to the single "%" pattern, which the code's comments treat as the whole store. Unlike
 * a node backup, no node id narrows the state, state error or metrics entries. No datasets, tables
 * or data source are supplied.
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
    
    /**
     * Set once by the constructor, which rejects null.
     */
    private ServletContext sc = null;
    
    public ExportAdvisor(ServletContext sc) {
        if (sc == null)
            throw new IllegalArgumentException("sc must not be null");
        this.sc = sc;    
    }
    
    /**
     * Raw IKeyValueStore types are used throughout, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
        //Back up the entire lqe config store
        List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%");
        IKeyValueStore lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);
        //Back up the entire user prefs store
        IKeyValueStore userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
        storeMap.put(userStore, allPrefixes);
        //Back up the entire temp store
        IKeyValueStore tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
        storeMap.put(tempStore, allPrefixes);
        //Back up the entire state and state error stores
        IKeyValueStore stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, allPrefixes);
        IKeyValueStore stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        storeMap.put(stateErrorKVStore, allPrefixes);
        //Back up the entire metrics store
        IKeyValueStore metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, allPrefixes);
        //Back up the entire vocabulary store
        IKeyValueStore vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);
        return storeMap;
    }

    @Override
    public Collection<IDatasetProvider> getDatasetsToBackup() {
        // Nothing dataset-based is exported.
        return Collections.emptySet();
    }

    @Override
    public Map<String, String[]> getTablesToBackup() {
        // No tables are exported: this returns null, not an empty map, just as getDataSource
        // returns null for the data source.
        return null;
    }

    @Override
    public DataSource getDataSource() {
        return null;
    }

}
