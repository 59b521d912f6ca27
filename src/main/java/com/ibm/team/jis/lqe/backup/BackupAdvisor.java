/*
 * Tells a backup run what to copy for one node: the index dataset providers published in the
 * servlet context, each key-value store paired with SQL LIKE patterns that select its keys, two
 * configuration-selection tables with the columns to copy, and the JDBC data source held in the
 * context. Stores with shared data are matched in full with "%". The state, state-error and
 * metrics stores are narrowed to keys built from the node id given at construction. Every lookup
 * goes through the servlet context, so it must already hold these stores and attributes when the
 * methods run.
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
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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
    private final ServletContext sc;
    /**
     * Node whose state, error and metrics keys are selected; it must be non-empty because every
     * node-scoped pattern embeds it.
     */
    private final String backupNodeId;

    public BackupAdvisor(ServletContext sc, String backupNodeId) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        if (backupNodeId == null || backupNodeId.isEmpty()) {
            throw new IllegalArgumentException("backupNodeId must not be null or empty");
        }
        this.sc = sc;
        this.backupNodeId = backupNodeId;
    }

    @Override
    public Collection<IDatasetProvider> getDatasetsToBackup() {
        @SuppressWarnings("unchecked")
        Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc
                .getAttribute("lqe.indexDatasetProviders");
        // Returns the live values view of the context's map, so later changes to that map show
        // through; a missing attribute yields an empty set rather than null.
        return datasetProviders == null ? Collections.emptySet() : datasetProviders.values();
    }

    /**
     * Return all the key value stores used by the application along with keys
     * or key prefixes (represented as SQL query patterns) to backup.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        // One list instance is shared by the Config, UserPrefs, Temp and Vocab stores, so changing
        // it for one store changes it for all four.
        List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%");

        IKeyValueStore<ConfigStoreId> lqeStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);

        IKeyValueStore<UserPrefsStoreId> userStore = (IKeyValueStore<UserPrefsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
        storeMap.put(userStore, allPrefixes);

        IKeyValueStore<TempStoreId> tempStore = (IKeyValueStore<TempStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
        storeMap.put(tempStore, allPrefixes);

        List<String> statePrefixes = new ArrayList<String>();
        // Each key object is built with "%" in its variable parts, so its string form becomes a
        // LIKE pattern that fixes only the node id.
        statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
        statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
        statePrefixes
                .add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
        // VocabularyStateKey takes only the node id, so no wildcard is passed to it.
        statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());

        IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, statePrefixes);

        IKeyValueStore<StateErrorStoreId> stateErrorKVStore = (IKeyValueStore<StateErrorStoreId>) SCUtil.lookupStoreByName(sc,
                StoreIdFactory.StateError);
        // The error store gets the same list instance as the state store, so both are scanned with
        // all four node patterns.
        storeMap.put(stateErrorKVStore, statePrefixes);

        List<String> metricsPrefixes = new ArrayList<String>();
        LinkedHashMap<String, String> metricsParams = new LinkedHashMap<String, String>();
        metricsParams.put("nodeId", backupNodeId);
        // The metrics pattern is a storage key with "%" as its base and the node id as its only
        // parameter.
        String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams);
        metricsPrefixes.add(metricsPrefix);
        // The first entry matches the key exactly as built; the second also matches keys that
        // continue past it after a ';'.
        metricsPrefixes.add(metricsPrefix + ";%");

        IKeyValueStore<MetricsStoreId> metricsKVStore = (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, metricsPrefixes);

        IKeyValueStore<VocabStoreId> vocabKVStore = (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);

        // The map is keyed by store instance, so iteration order is not fixed; if two lookups
        // returned the same store, the later put would replace the earlier list.
        return storeMap;
    }

    @Override
    public Map<String, String[]> getTablesToBackup() {

        String contextPath = sc.getContextPath();
        // Table names are derived from the web context path, so each deployment path selects its
        // own pair of tables.
        TableNames tableNames = new TableNames(contextPath);

        // Maps each table name to the columns to copy; the capacity of 2 matches the two entries.
        Map<String, String[]> list = new HashMap<String, String[]>(2);
        list.put(tableNames.getConfigSelectionsTable(), new String[] { "SELECTIONS_HASH", "SELECTIONS",
                "ETAG", "TRS_HASH" });
        list.put(tableNames.getConfigSelectsTable(),
                new String[] { "SELECTIONS_HASH", "SELECTS_HASH", "SELECTS" });

        return list;

    }

    @Override
    public DataSource getDataSource() {
        // Null when the attribute is unset; a value of another type fails the cast with
        // ClassCastException.
        return (DataSource) sc.getAttribute("lqe.jdbcDataSource");
    }
}
