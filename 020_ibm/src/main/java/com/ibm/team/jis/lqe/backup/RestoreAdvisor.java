/*
 * Tells a key-value store restore which stores, key patterns, SQL tables, data source and datasets
 * to use, looking each store up through the servlet context the advisor holds. The mode is fixed
 * at construction. In a full restore most stores are paired with the single pattern '%'. In a
 * node-id substitution only the backup node's state and state-error keys are read, and the restore
 * node's state, state-error and metrics keys are cleared. In substitution mode
 * getNodeIdsToSubstitute maps the backup id to the restore id and getDataSource returns null. The
 * dataset methods read partition configs from the config store and normalize them against the app
 * data directory.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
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
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGKey;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyStateKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.wink.json4j.JSONException;

public class RestoreAdvisor implements IRestoreAdvisor {

    /**
     * Source of every store lookup and of the context path and the JDBC data source and app data
     * directory attributes; never null after construction.
     */
    private final ServletContext sc;

    /**
     * The nodeId of the restore LQE. This value is null if this instance of LQE is not to be used for substituting nodeIds.
     */
    private final String          restoreNodeId;
    
    /**
     * The nodeId of the backup LQE. This value is null if this instance of LQE is not to be used for substituting nodeIds.
     */
    private final String          backupNodeId;

    /**
     * Builds an advisor for a full restore; both node ids stay null, so every method takes its
     * non-substitution path.
     */
    public RestoreAdvisor(ServletContext sc) {
        if(sc == null) {
            throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
        }
        this.sc = sc;
        this.restoreNodeId = null;
        this.backupNodeId = null;
    }

    /**
     * Builds a substitution advisor; both ids must be non-empty, so across both constructors the
     * two ids are either both set or both null.
     */
    public RestoreAdvisor(ServletContext sc, String backupNodeId, String restoreNodId) {
        if(sc == null) {
            throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
        }
        if(restoreNodId == null || restoreNodId.isEmpty()) {
            throw new IllegalArgumentException("restoreNodId must not be null or empty"); //$NON-NLS-1$
        }
        if(backupNodeId == null || backupNodeId.isEmpty()) {
            throw new IllegalArgumentException("backupNodeId must not be null or empty"); //$NON-NLS-1$
        }
        this.sc = sc;
        this.restoreNodeId = restoreNodId;
        this.backupNodeId = backupNodeId;
    }

    /**
     * Maps each store to the key patterns to restore. Substitution mode takes only the backup
     * node's state core, non-member error, member error and vocabulary state keys, from the State
     * and StateError stores. Full mode takes everything from Config, State, StateError, Metrics
     * and Vocab, and only access-context resource group keys from Cache.
     */
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToRestore() throws RestoreException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        if(restoreNodeId != null && backupNodeId != null) {
            /*
             * Substitute Node Ids
             */
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
            
            List<String> statePrefixes = new ArrayList<String>();
            // Each key is built with the backup node id and '%' in its other parts, so it matches
            // that node's entries of that key kind.
            statePrefixes.add(new TrsStateCoreKey(backupNodeId, "%").toString()); //$NON-NLS-1$
            statePrefixes.add(new NonMemberErrorKey(backupNodeId, "%", "%").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            statePrefixes.add(new MemberErrorKey(backupNodeId, "%", "%", "%").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            statePrefixes.add(new VocabularyStateKey(backupNodeId).toString());
            
            // Both stores share this one list instance, so changing it for one store changes it
            // for the other.
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);
            
            return storeMap;
        }
        
        // This single list object is shared by every store entry below, not copied per store.
        List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%"); //$NON-NLS-1$
        
        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);

        IKeyValueStore<StateStoreId> stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, allPrefixes);

        IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        storeMap.put(stateErrorKVStore, allPrefixes);

        IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, allPrefixes);

        IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);

        List<String> rgPrefixes = new ArrayList<String>(1);
        // Only access-context resource group entries of the cache are listed; no other cache keys
        // are restored.
        rgPrefixes.add(new AccessContextRGKey("%").toString()); //$NON-NLS-1$
        IKeyValueStore<CacheStoreId> cacheKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
        storeMap.put(cacheKVStore, rgPrefixes);

        return storeMap;
    }

    /**
     * Maps each store to the key patterns to delete before restoring. Substitution mode clears the
     * restore node's own state, error and vocabulary keys, plus its metrics keys. Full mode clears
     * all of eight stores, including UserPrefs and Temp, which getStoresToRestore does not list.
     */
    @Override
    public Map<IKeyValueStore, List<String>> getStoresToClear() throws RestoreException {
        Map<IKeyValueStore, List<String>> storeMap = new HashMap<IKeyValueStore, List<String>>();

        if(restoreNodeId != null && backupNodeId != null) {
            /*
             * Substitute Node Ids
             */
            IKeyValueStore<StateStoreId> stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
            IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
            
            List<String> statePrefixes = new ArrayList<String>();
            // These patterns mirror those in getStoresToRestore but use the restore node id
            // instead of the backup node id.
            statePrefixes.add(new TrsStateCoreKey(restoreNodeId, "%").toString()); //$NON-NLS-1$
            statePrefixes.add(new NonMemberErrorKey(restoreNodeId, "%", "%").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            statePrefixes.add(new MemberErrorKey(restoreNodeId, "%", "%", "%").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            statePrefixes.add(new VocabularyStateKey(restoreNodeId).toString());
            
            storeMap.put(stateKVStore, statePrefixes);
            storeMap.put(stateErrorKVStore, statePrefixes);
            
            IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            List<String> metricsPrefixes = new ArrayList<String>();
            LinkedHashMap<String, String> metricsParams = new LinkedHashMap<String, String>();
            metricsParams.put("nodeId", restoreNodeId); //$NON-NLS-1$
            // The metrics key is built from '%' with one nodeId parameter. The first pattern
            // matches that key as is, and the second, with ';%' appended, matches keys that
            // continue past it.
            String metricsPrefix = StorageKeyFactory.createStorageKey("%", metricsParams); //$NON-NLS-1$
            metricsPrefixes.add(metricsPrefix);
            metricsPrefixes.add(metricsPrefix + ";%"); //$NON-NLS-1$
            storeMap.put(metricsKVStore, metricsPrefixes);
            
            return storeMap;
        }
        
        List<String> allPrefixes = new ArrayList<String>(1);
        allPrefixes.add("%"); //$NON-NLS-1$

        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        storeMap.put(lqeStore, allPrefixes);

        IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
        storeMap.put(userStore, allPrefixes);

        IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
        storeMap.put(tempStore, allPrefixes);

        IKeyValueStore<StateStoreId> stateKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
        storeMap.put(stateKVStore, allPrefixes);

        IKeyValueStore<StateErrorStoreId> stateErrorKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
        storeMap.put(stateErrorKVStore, allPrefixes);

        IKeyValueStore<MetricsStoreId> metricsKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        storeMap.put(metricsKVStore, allPrefixes);

        IKeyValueStore<VocabStoreId> vocabKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
        storeMap.put(vocabKVStore, allPrefixes);

        IKeyValueStore<CacheStoreId> cacheKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
        storeMap.put(cacheKVStore, allPrefixes);

        return storeMap;
    }

    /**
     * Returns an empty map in full mode and exactly one backup-to-restore entry in substitution
     * mode.
     */
    @Override
    public Map<String, String> getNodeIdsToSubstitute() throws RestoreException {
        Map<String, String> map = new HashMap<String, String>();

        if(this.restoreNodeId != null && this.backupNodeId != null) {
            map.put(this.backupNodeId, this.restoreNodeId);
        }

        return map;
    }

    @Override
    public Collection<String> getTablesToRestore() {
        String contextPath = this.sc.getContextPath();

        // Both table names come from TableNames, built from the servlet context path.
        TableNames tableNames = new TableNames(contextPath);
        List<String> list = new ArrayList<String>(2);
        list.add(tableNames.getConfigSelectionsTable());
        list.add(tableNames.getConfigSelectsTable());
        return list;
    }

    @Override
    public DataSource getDataSource() {
    	if (restoreNodeId != null && backupNodeId != null) {
    		// No data source is used when node ids are substituted
    		return null;
    	}
    	
        // In full mode the data source is the 'lqe.jdbcDataSource' context attribute; the cast
        // gives null when that attribute is unset.
        return (DataSource) this.sc.getAttribute("lqe.jdbcDataSource"); //$NON-NLS-1$
    }

    /**
     * Finds every config-store entry whose key matches a DataPartitionConfigKey built from '%',
     * parses each value as a DataPartitionConfig, and normalizes it against the app data
     * directory. Store, JSON and IO failures are rethrown as RestoreException with the cause kept,
     * so one bad entry aborts the whole list.
     */
    @Override
    public Collection<IDataPartitionConfig> getDatasetsToClear() throws RestoreException {
        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(this.sc, StoreIdFactory.Config);
        File appDataDir = (File) this.sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

        List<IDataPartitionConfig> datasets = new ArrayList<IDataPartitionConfig>();
        try {
            for(KeyValuePair kvp : lqeStore.find(new DataPartitionConfigKey("%").toString(), null, null)){
                datasets.add(DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(kvp.value)));
            }
            return datasets;
        } catch (KeyValueStoreException e) {
            throw new RestoreException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new RestoreException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RestoreException(e.getMessage(), e);
        }
    }

    /**
     * Looks up one dataset config by name and returns it normalized, or null when no such key
     * exists; other failures become RestoreException.
     */
    @Override
    public IDataPartitionConfig getNormalizedDatasetToRestore(String name) throws RestoreException {
        IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(this.sc, StoreIdFactory.Config);
        File appDataDir = (File) this.sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$

        try {
			KeyValuePair kvp = lqeStore.get(new DataPartitionConfigKey(name).toString());
			return DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(kvp.value));
		} catch (KeyValueStoreException e) {
            throw new RestoreException(e.getMessage(), e);
		} catch (JSONException e) {
            throw new RestoreException(e.getMessage(), e);
		} catch (IOException e) {
            throw new RestoreException(e.getMessage(), e);
		} catch (KeyNotFoundException e) {
			return null;
		}
    }
}
