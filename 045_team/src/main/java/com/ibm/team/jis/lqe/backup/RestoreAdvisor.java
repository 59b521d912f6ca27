/*
 * Tells the restore framework which key value stores to clear and which to reload, which node ids
 * to rewrite, and which tables and data source to use. The mode is fixed at construction. With
 * only a servlet context it runs a full restore: wildcard "%" patterns clear eight stores and
 * reload five, and the JDBC data source comes from the context. With a backup and a restore node
 * id it merges one node: the backup node's state and error keys are reloaded, and the restore
 * node's state, error and metrics keys are cleared. In that mode the backup id is mapped to the
 * restore id and no data source is returned. The table list is the same in both modes.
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
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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
    private final String restoreNodeId;
    /**
     * The two constructors guarantee both ids are null or both are non-empty; every method tests
     * both to choose merge mode.
     */
    private final String backupNodeId;

    /**
     * Full restore mode: both node ids stay null.
     */
    public RestoreAdvisor(final ServletContext sc) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        this.sc = sc;
        this.restoreNodeId = null;
        this.backupNodeId = null;
    }

    /**
     * Merge mode; the restore id is validated before the backup id, so when both are bad the
     * restore id error is the one thrown.
     */
    public RestoreAdvisor(ServletContext sc, String backupNodeId, String restoreNodId) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        if (restoreNodId == null || restoreNodId.isEmpty()) {
            throw new IllegalArgumentException("restoreNodId must not be null or empty");
        }
        if (backupNodeId == null || backupNodeId.isEmpty()) {
            throw new IllegalArgumentException("backupNodeId must not be null or empty");
        }
        this.sc = sc;
        this.restoreNodeId = restoreNodId;
        this.backupNodeId = backupNodeId;
    }

    /**
     * Return all the key value stores used by the application along with keys
     * or key prefixes (represented as SQL query patterns) to restore.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToRestore() throws RestoreException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        // Only the backup node's keys are reloaded: the same four pattern kinds BackupAdvisor
        // builds, shared by the State and StateError stores, while Config, Metrics and Vocab are
        // not reloaded in this mode.
        if (restoreNodeId != null && backupNodeId != null) {
            // merging node
            IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = (IKeyValueStore<StateErrorStoreId>) SCUtil.lookupStoreByName(sc,
                    StoreIdFactory.StateError);
            List<String> statePrefixes = new ArrayList<String>();
            statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
            statePrefixes
                    .add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);
        } else {
            // A full restore reloads Config, State, StateError, Metrics and Vocab with one shared
            // wildcard list; UserPrefs and Temp are not in this list, although getStoresToClear
            // empties them.
            List<String> allPrefixes = new ArrayList<String>(1);
            allPrefixes.add("%");

            IKeyValueStore<ConfigStoreId> lqeStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            storeMap.put(lqeStore, allPrefixes);

            IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            storeMap.put(stateKVStore, allPrefixes);

            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = (IKeyValueStore<StateErrorStoreId>) SCUtil.lookupStoreByName(sc,
                    StoreIdFactory.StateError);
            storeMap.put(stateErrorKVStore, allPrefixes);

            IKeyValueStore<MetricsStoreId> metricsKVStore = (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            storeMap.put(metricsKVStore, allPrefixes);

            IKeyValueStore<VocabStoreId> vocabKVStore = (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
            storeMap.put(vocabKVStore, allPrefixes);
        }

        return storeMap;
    }

    // Gets all the stores to clear, along with the key patterns to clear in
    // each of them.
    @SuppressWarnings("unchecked")
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToClear() throws RestoreException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        // Clear patterns are built from the restore node id, while the reload patterns use the
        // backup node id; getNodeIdsToSubstitute links the two.
        if (restoreNodeId != null && backupNodeId != null) {
            // merging node
            IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = (IKeyValueStore<StateErrorStoreId>) SCUtil.lookupStoreByName(sc,
                    StoreIdFactory.StateError);
            List<String> statePrefixes = new ArrayList<String>();
            statePrefixes.add(new TrsStateCoreKey(restoreNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(restoreNodeId, "%", "%").toString());
            statePrefixes.add(
                    new MemberErrorKey(restoreNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(restoreNodeId).toString());
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);

            IKeyValueStore<MetricsStoreId> metricsKVStore = (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            List<String> metricsPrefixes = new ArrayList<String>();
            LinkedHashMap<String, String> metricsParams = new LinkedHashMap<String, String>();
            metricsParams.put("nodeId", restoreNodeId);
            // This is the same metrics pattern pair as on the backup side but for the restore
            // node: if the factory returned K, the list is [K, K;%]. Metrics are cleared in merge
            // mode but not reloaded.
            String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams);
            metricsPrefixes.add(metricsPrefix);
            metricsPrefixes.add(metricsPrefix + ";%");
            storeMap.put(metricsKVStore, metricsPrefixes);
        } else {
            // A full clear empties eight stores through one shared wildcard list, including the
            // Cache store, which no store list in these advisors backs up or restores.
            List<String> allPrefixes = new ArrayList<String>(1);
            allPrefixes.add("%");

            IKeyValueStore<ConfigStoreId> lqeStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            storeMap.put(lqeStore, allPrefixes);

            IKeyValueStore<UserPrefsStoreId> userStore = (IKeyValueStore<UserPrefsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
            storeMap.put(userStore, allPrefixes);

            IKeyValueStore<TempStoreId> tempStore = (IKeyValueStore<TempStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
            storeMap.put(tempStore, allPrefixes);

            IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            storeMap.put(stateKVStore, allPrefixes);

            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = (IKeyValueStore<StateErrorStoreId>) SCUtil.lookupStoreByName(sc,
                    StoreIdFactory.StateError);
            storeMap.put(stateErrorKVStore, allPrefixes);

            IKeyValueStore<MetricsStoreId> metricsKVStore = (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            storeMap.put(metricsKVStore, allPrefixes);

            IKeyValueStore<VocabStoreId> vocabKVStore = (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
            storeMap.put(vocabKVStore, allPrefixes);

            IKeyValueStore<CacheStoreId> cacheKVStore = (IKeyValueStore<CacheStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
            storeMap.put(cacheKVStore, allPrefixes);
        }

        return storeMap;
    }

    /**
     * Return a map of node ids. The key is the backup node id, value is the
     * node id in the restored deployment.
     */
    @Override
    public Map<String, String> getNodeIdsToSubstitute() throws RestoreException {
        // Example: built with backup id A and restore id B, this returns {A=B}; in full mode it
        // returns an empty map, never null.
        final Map<String, String> map = new HashMap<String, String>();
        if (restoreNodeId != null && backupNodeId != null) {
            // merging node
            map.put(backupNodeId, restoreNodeId);
        }
        return map;
    }

    /**
     * Return a list of tables that the application expects to restore from.
     */
    @Override
    public Collection<String> getTablesToRestore() {
        // Lists the same two tables BackupAdvisor copies, in both modes, with names from
        // TableNames built with the context path.
        String contextPath = sc.getContextPath();
        TableNames tableNames = new TableNames(contextPath);

        List<String> list = new ArrayList<String>(2);
        list.add(tableNames.getConfigSelectionsTable());
        list.add(tableNames.getConfigSelectsTable());

        return list;
    }

    @Override
    public DataSource getDataSource() {
        // Merge mode returns null, so no data source is offered there; full mode reads the context
        // attribute and returns null if it is unset.
        if (restoreNodeId != null && backupNodeId != null) {
            // merging node
            return null;
        } else {
            return (DataSource) sc.getAttribute("lqe.jdbcDataSource");
        }
    }
}
