/*
 * Tells a restore job which key-value stores to restore from a backup, which to clear first, and
 * which node ids to rewrite. A restore onto a different node is chosen when both node ids are set;
 * a plain single-node restore is chosen when they are absent. In the cross-node case, only State
 * keys of the backed-up node are restored. Only the State and Metrics keys of the target node are
 * cleared, and getNodeIdsToSubstitute maps the old id to the new one. In the single-node case,
 * whole stores are listed with the '%' prefix, and the clear list covers more stores than the
 * restore list.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.SelectionsStoreId;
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
 * Class implementing IRestoreAdvisor which provides information necessary to perform a restore.
 *
 */
public class RestoreAdvisor implements IRestoreAdvisor{
    private final ServletContext sc;
    /**
     * Null in single-node mode; otherwise the node whose keys are cleared before restore and whose
     * id replaces backupNodeId.
     */
    private final String restoreNodeId;
    /**
     * Null in single-node mode; otherwise the node whose State keys are read from the backup.
     */
    private final String backupNodeId;


    /**
     * Constructor for a single node backup/restore.
     *
     * @param sc
     */
    public RestoreAdvisor(ServletContext sc) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        this.sc = sc;
        // Both ids left null, which every method below reads as the single-node mode.
        this.restoreNodeId = null;
        this.backupNodeId = null;
    }

    /**
     * Constructor for restoring the backup of one node onto another node.
     *
     * @param sc
     * @param backupNodeId non-null, non-empty node id of node which was backed up
     * @param restoreNodId non-null, non-empty node id of node which is being restored
     */
    public RestoreAdvisor(ServletContext sc, String backupNodeId, String restoreNodId) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        if (restoreNodId == null || restoreNodId.isEmpty()) {
            throw new IllegalArgumentException("restoreNodId must not be null or empty");
        }
        if ( backupNodeId == null || backupNodeId.isEmpty() ) {
            throw new IllegalArgumentException("backupNodeId must not be null or empty");
        }
        this.sc = sc;
        this.restoreNodeId = restoreNodId;
        this.backupNodeId = backupNodeId;

    }

    @Override
    public Map<IKeyValueStore, List<String>> getStoresToRestore() throws RestoreException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        // Cross-node mode needs both ids; the constructors set both or neither, so this is true
        // exactly for the three-argument constructor.
        if ( restoreNodeId != null && backupNodeId != null ){
            final IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>)SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            final List<String> statePrefixes = new ArrayList<String>();
            // Each key is built with '%' in every field except the node id, so the prefix is fixed
            // only by the backed-up node id, e.g. node "n1" selects TRS core, error and vocabulary
            // state keys of n1 alone.
            statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString());
            statePrefixes.add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());
            storeMap.put(stateKVStore, statePrefixes);

            // Returns early so no other store is restored when moving a node's backup to another
            // node.
            return storeMap;
        }

        // One list instance is shared by every store entry below, so a change to one entry's list
        // shows in all of them.
        final List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%");

        // Single-node restore covers Config, State, Metrics, Vocab and Selections; UserPrefs, Temp
        // and Cache are not restored but are cleared in getStoresToClear.
        final IKeyValueStore<ConfigStoreId> lqeStore =
            (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        storeMap.put(lqeStore, allPrefixes);

        final IKeyValueStore<StateStoreId> stateKVStore =
            (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

        storeMap.put(stateKVStore, allPrefixes);

        final IKeyValueStore<MetricsStoreId> metricsKVStore =
            (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

        storeMap.put(metricsKVStore, allPrefixes);

        final IKeyValueStore<VocabStoreId> vocabKVStore =
            (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);

        storeMap.put(vocabKVStore, allPrefixes);

        final IKeyValueStore<SelectionsStoreId> selectionsStore =
            (IKeyValueStore<SelectionsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Selections);

        storeMap.put(selectionsStore, allPrefixes);

        return storeMap;
    }

    @Override
    public Map<IKeyValueStore, List<String>> getStoresToClear() throws RestoreException {
        final Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();
        // Mirrors getStoresToRestore but keys on restoreNodeId, so only the target node's existing
        // state is wiped before the backed-up node's keys are written under its id.
        if ( restoreNodeId != null && backupNodeId != null ){
            final IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>)SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            final List<String> statePrefixes = new ArrayList<String>();
            statePrefixes.add(new TrsStateCoreKey(restoreNodeId, "%").toString());
            statePrefixes.add(new NonMemberErrorKey(restoreNodeId, "%", "%").toString());
            statePrefixes.add(new MemberErrorKey(restoreNodeId, "%", "%", "%").toString());
            statePrefixes.add(new VocabularyStateKey(restoreNodeId).toString());
            storeMap.put(stateKVStore, statePrefixes);


            final IKeyValueStore<MetricsStoreId> metricsKVStore =
                (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

            final List<String> metricsPrefixes = new ArrayList<String>();
            final LinkedHashMap<String, String> metricsParams = new LinkedHashMap<String, String>();
            // A LinkedHashMap keeps parameter insertion order, so the storage key is built from
            // parameters in a fixed order.
            metricsParams.put("nodeId", restoreNodeId);
            final String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams);
            metricsPrefixes.add(metricsPrefix);
            // Both the bare key and the key followed by ';%' are listed, so the clear covers
            // metrics keys that end at the nodeId parameter and keys that carry more after a ';'.
            metricsPrefixes.add(metricsPrefix + ";%");
            storeMap.put(metricsKVStore, metricsPrefixes);
            return storeMap;
        }

        // As in getStoresToRestore, one shared list serves every store entry.
        final List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%");

        final IKeyValueStore<ConfigStoreId> lqeStore =
            (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        storeMap.put(lqeStore, allPrefixes);

        // UserPrefs, Temp and Cache are cleared in single-node mode even though they are never
        // restored, so they come back empty.
        final IKeyValueStore<UserPrefsStoreId> userStore =
            (IKeyValueStore<UserPrefsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);

        storeMap.put(userStore, allPrefixes);

        final IKeyValueStore<TempStoreId> tempStore =
            (IKeyValueStore<TempStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

        storeMap.put(tempStore, allPrefixes);

        final IKeyValueStore<StateStoreId> stateKVStore =
            (IKeyValueStore<StateStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.State);

        storeMap.put(stateKVStore, allPrefixes);

        final IKeyValueStore<MetricsStoreId> metricsKVStore =
            (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

        storeMap.put(metricsKVStore, allPrefixes);

        final IKeyValueStore<VocabStoreId> vocabKVStore =
            (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);

        storeMap.put(vocabKVStore, allPrefixes);

        final IKeyValueStore<CacheStoreId> cacheKVStore =
            (IKeyValueStore<CacheStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);

        storeMap.put(cacheKVStore, allPrefixes);

        final IKeyValueStore<SelectionsStoreId> selectionsKVStore =
            (IKeyValueStore<SelectionsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Selections);

        storeMap.put(selectionsKVStore, allPrefixes);

        return storeMap;
    }
    /**
     * Maps the backed-up node id to the restored node id; empty when no node ids were given.
     */
    @Override
    public Map<String, String> getNodeIdsToSubstitute() throws RestoreException {
        final Map<String, String> map = new HashMap<String, String>();
        // Same mode test as the other two methods, so substitution happens only in the cross-node
        // case.
        if ( restoreNodeId != null && backupNodeId != null ){
            map.put(backupNodeId, restoreNodeId);
        }
        return map;
    }

}
