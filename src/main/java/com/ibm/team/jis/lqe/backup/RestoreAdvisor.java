/*
 * Tells the restore machinery what to clear, what to load and how to rename node ids, in one of
 * two modes fixed by the constructor. With no node ids, whole stores are handled and the config
 * tables are restored through the context's data source. With a backup id and a restore id, only
 * node-keyed entries are handled. The backup node's state and state error entries are loaded. The
 * restore node's state, state error and metrics entries are cleared. The backup id is mapped to
 * the restore id for substitution, and no data source is given. Each method repeats the same null
 * test on both ids to pick its mode.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class RestoreAdvisor implements IRestoreAdvisor {
    
    private final ServletContext sc;
    /**
     * Both ids are null in whole-store mode and both non-null in node mode; the methods test them
     * together to choose the mode.
     */
    private final String restoreNodeId;
    private final String backupNodeId;
    
    /**
     * Whole-store mode: both node ids stay null.
     */
    public RestoreAdvisor(ServletContext sc) {
        if (sc == null)
            throw new IllegalArgumentException("sc must not be null");
        this.sc = sc;    
        this.restoreNodeId = null;
        this.backupNodeId = null;
    }
    
    /**
     * Node mode. The argument order is backup id first, then restore id, and both must be
     * non-empty.
     */
    public RestoreAdvisor(ServletContext sc, String backupNodeId, String restoreNodId) {
        if (sc == null)
            throw new IllegalArgumentException("sc must not be null");
        if (restoreNodId == null || restoreNodId.isEmpty())
            throw new IllegalArgumentException("restoreNodId must not be null or empty");
        if (backupNodeId == null || backupNodeId.isEmpty())
            throw new IllegalArgumentException("backupNodeId must not be null or empty");
        this.sc = sc;
        this.restoreNodeId = restoreNodId;
        this.backupNodeId = backupNodeId;
    }

    @Override
    public Map<IKeyValueStore, List<String>> getStoresToRestore() throws RestoreException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
        // Node mode restores only the backup node's state and state error entries, so the patterns
        // use backupNodeId to match keys as they were saved.
        if (restoreNodeId != null && backupNodeId != null) {
            //Restore the backup node's entries of the state and state error stores
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.<StateStoreId>lookupStoreByName( sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.<StateErrorStoreId>lookupStoreByName( sc, StoreIdFactory.StateError);
            List<String> statePrefixes = new ArrayList<String>();
            statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
            statePrefixes.add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());
            // Both stores share one list of four patterns.
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);
        }
        else {
            //Restore the entire lqe config store
            List<String> allPrefixes = new ArrayList<String>(1);
            allPrefixes.add("%");
            IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.<ConfigStoreId>lookupStoreByName(sc, StoreIdFactory.Config);
            storeMap.put(lqeStore, allPrefixes);
            //Restore the entire state and state error stores
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.<StateStoreId>lookupStoreByName(sc, StoreIdFactory.State);
            storeMap.put(stateKVStore, allPrefixes);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.<StateErrorStoreId>lookupStoreByName(sc, StoreIdFactory.StateError);
            storeMap.put(stateErrorKVStore, allPrefixes);
            //Restore the entire metrics store
            IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.<MetricsStoreId>lookupStoreByName(sc, StoreIdFactory.Metrics);
            storeMap.put(metricsKVStore, allPrefixes);
            //Restore the entire vocabulary store
            IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.<VocabStoreId>lookupStoreByName(sc, StoreIdFactory.Vocab);
            storeMap.put(vocabKVStore, allPrefixes);
        }
        return storeMap;
    }
    
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToClear() throws RestoreException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
        // Clearing in node mode targets restoreNodeId, not backupNodeId, so only the receiving
        // node's own entries are removed.
        if (restoreNodeId != null && backupNodeId != null) {
            //Clear node specific state and state error stores
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.<StateStoreId>lookupStoreByName( sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.<StateErrorStoreId>lookupStoreByName( sc, StoreIdFactory.StateError);
            List<String> statePrefixes = new ArrayList<String>();
            statePrefixes.add(new TrsStateCoreKey(restoreNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(restoreNodeId, "%", "%").toString());
            statePrefixes.add(new MemberErrorKey(restoreNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(restoreNodeId).toString());
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);
            //Clear node specific metrics from the metrics store
            IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.<MetricsStoreId>lookupStoreByName( sc, StoreIdFactory.Metrics);
            List<String> metricsPrefixes = new ArrayList<String>();
            LinkedHashMap<String,String> metricsParams = new LinkedHashMap<String,String>();
            metricsParams.put("nodeId", restoreNodeId);
            // Same two metrics patterns as a node backup, built for the restore node: node id
            // alone, then node id followed by ';' and further parameters. In node mode metrics are
            // cleared here, but getStoresToRestore lists none.
            String metricsPrefix = StorageKeyFactory.createStorageKey( "%", metricsParams);
            metricsPrefixes.add(metricsPrefix);
            metricsPrefixes.add(metricsPrefix + ';' + "%");  //Metrics with additional parameters
            storeMap.put( metricsKVStore, metricsPrefixes);
        }
        else {
            //Clear the entire lqe config store
            List<String> allPrefixes = new ArrayList<String>(1);
            allPrefixes.add("%");
            IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.<ConfigStoreId>lookupStoreByName(sc, StoreIdFactory.Config);
            storeMap.put(lqeStore, allPrefixes);
            //Clear the entire user prefs store
            IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.<UserPrefsStoreId>lookupStoreByName(sc, StoreIdFactory.UserPrefs);
            storeMap.put(userStore, allPrefixes);
            //Clear the entire temp store
            IKeyValueStore<TempStoreId> tempStore = SCUtil.<TempStoreId>lookupStoreByName(sc, StoreIdFactory.Temp);
            storeMap.put(tempStore, allPrefixes);
            //Clear the entire state and state error stores
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.<StateStoreId>lookupStoreByName(sc, StoreIdFactory.State);
            storeMap.put(stateKVStore, allPrefixes);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.<StateErrorStoreId>lookupStoreByName(sc, StoreIdFactory.StateError);
            storeMap.put(stateErrorKVStore, allPrefixes);
            //Clear the entire metrics store
            IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.<MetricsStoreId>lookupStoreByName(sc, StoreIdFactory.Metrics);
            storeMap.put(metricsKVStore, allPrefixes);
            //Clear the entire vocabulary store
            IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.<VocabStoreId>lookupStoreByName(sc, StoreIdFactory.Vocab);
            storeMap.put(vocabKVStore, allPrefixes);
            //Clear the entire cache store
            IKeyValueStore<CacheStoreId> cacheKVStore = SCUtil.<CacheStoreId>lookupStoreByName(sc, StoreIdFactory.Cache);
            storeMap.put(cacheKVStore, allPrefixes);
        }
        return storeMap;
    }

    @Override
    public Map<String, String> getNodeIdsToSubstitute() throws RestoreException {
        // Empty in whole-store mode; in node mode it holds one entry, e.g. backup id "n1" mapped
        // to restore id "n2".
        Map<String, String> map = new HashMap<String, String>();
        if (restoreNodeId != null && backupNodeId != null)
            map.put(backupNodeId, restoreNodeId);
        return map;
    }
    
    @Override
    public Collection<String> getTablesToRestore() {
        // The same two config tables are named in both modes, though getDataSource returns null in
        // node mode.
        String contextPath = sc.getContextPath();
        TableNames tableNames = new TableNames(contextPath);
        List<String> list = new ArrayList<String>(2);
        list.add(tableNames.getConfigSelectionsTable());
        list.add(tableNames.getConfigSelectsTable());
        return list;
    }

    @Override
    public DataSource getDataSource() {
        // Node mode supplies no data source; whole-store mode reads it from the context attribute,
        // which may be null if unset.
        if (restoreNodeId != null && backupNodeId != null)
            return null;
        return (DataSource)sc.getAttribute("lqe.jdbcDataSource");
    }

}
