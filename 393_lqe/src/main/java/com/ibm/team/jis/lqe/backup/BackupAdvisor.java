/*
 * Tells the backup machinery what to save for one node. It supplies the dataset providers
 * published in the servlet context, the two config tables with their columns, and the JDBC data
 * source. It also supplies each key-value store, looked up by name through SCUtil, with the key
 * patterns to copy. Config, user prefs, temp and vocab use the single "%" pattern, which the
 * code's comments treat as the entire store. State, state error and metrics are narrowed to keys
 * built around the backup node id. The methods share only the context and node id fixed at
 * construction, so they can be called in any order.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyStateKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class BackupAdvisor implements IBackupAdvisor {
    
    /**
     * Every method reads stores, providers, table names and the data source through this context.
     */
    private final ServletContext sc;
    /**
     * Non-empty id that every state, state error and metrics pattern is built around.
     */
    private final String backupNodeId;
    
    public BackupAdvisor(ServletContext sc, String backupNodeId) {
        if (sc == null)
            throw new IllegalArgumentException("sc must not be null");
        if (backupNodeId == null || backupNodeId.isEmpty())
            throw new IllegalArgumentException("backupNodeId must not be null or empty");
        this.sc = sc;    
        this.backupNodeId = backupNodeId;
    }
    
    @Override
    public Collection<IDatasetProvider> getDatasetsToBackup() {
        @SuppressWarnings("unchecked")
        Map<String,IDatasetProvider> datasetProviders = (Map<String,IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
        // Map.values() is a view backed by the map, so later changes to the published map show
        // through in the returned collection.
        return datasetProviders == null ? Collections.<IDatasetProvider>emptySet() : datasetProviders.values();
    }

    @Override
    public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
        //Back up the entire config store
        List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%");
        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.<ConfigStoreId>lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);
        //Back up the entire user prefs store
        IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.<UserPrefsStoreId>lookupStoreByName(sc, StoreIdFactory.UserPrefs);
        storeMap.put(userStore, allPrefixes);
        //Back up the entire temp store
        IKeyValueStore<TempStoreId> tempStore = SCUtil.<TempStoreId>lookupStoreByName(sc, StoreIdFactory.Temp);
        storeMap.put(tempStore, allPrefixes);
        //Back up node specific entries for the state and state error stores
        List<String> statePrefixes = new ArrayList<String>();
        // Each key class gets the node id and "%" in its remaining slots, giving one pattern per
        // key kind for all entries of that node.
        statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
        statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
        statePrefixes.add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
        statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());
        IKeyValueStore<StateStoreId> stateKVStore = SCUtil.<StateStoreId>lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, statePrefixes);
        IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.<StateErrorStoreId>lookupStoreByName(sc, StoreIdFactory.StateError);
        // The state error store receives the same list as the state store, so both are filtered by
        // all four node patterns.
        storeMap.put(stateErrorKVStore, statePrefixes);
        //Back up the metrics for the specified node id
        List<String> metricsPrefixes = new ArrayList<String>();
        LinkedHashMap<String,String> metricsParams = new LinkedHashMap<String,String>();
        metricsParams.put("nodeId", backupNodeId);
        // The first pattern matches metrics keys whose only parameter is the node id; the second
        // appends ';' and "%" to match keys carrying further parameters after it.
        String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams);
        metricsPrefixes.add(metricsPrefix);
        metricsPrefixes.add(metricsPrefix + ';' + "%");  //Metrics with additional parameters
        IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.<MetricsStoreId>lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, metricsPrefixes);
        //Back up the entire vocabulary store
        IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.<VocabStoreId>lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);
        return storeMap;
    }

    @Override
    public Map<String, String[]> getTablesToBackup() {
        String contextPath = sc.getContextPath();
        // Table names are derived from the servlet context path.
        TableNames tableNames = new TableNames(contextPath);
        Map<String, String[]> list = new HashMap<String, String[]>(2);
        // Each table name maps to the columns copied from it; the map holds exactly these two
        // tables.
        String[] selectionColumns = new String[] {"SELECTIONS_HASH", "SELECTIONS", "ETAG", "TRS_HASH"};
        list.put(tableNames.getConfigSelectionsTable(), selectionColumns);
        String[] selectColumns = new String[] {"SELECTIONS_HASH", "SELECTS_HASH", "SELECTS"};
        list.put(tableNames.getConfigSelectsTable(), selectColumns);
        return list;
    }

    @Override
    public DataSource getDataSource() {
        // Returns null when the attribute is absent, and throws ClassCastException if the
        // attribute holds some other type.
        return (DataSource)sc.getAttribute("lqe.jdbcDataSource");
    }

}
