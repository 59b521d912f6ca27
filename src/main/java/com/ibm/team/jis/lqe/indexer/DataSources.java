/*
 * Exposes TRS data source configurations and per-node TRS states held in two key-value stores: a
 * config store keyed by TRS URL, and a state store keyed by node id plus TRS URL. Reads go either
 * through the readers (getTrsDescriptions, getTrsStates) or straight to the stores (the
 * FromStorage variants). Both paths feed the two private converters, which build maps keyed by TRS
 * URL. One change listener on the config reader is registered when the first data-source listener
 * arrives and dropped when the last one leaves. It passes added, updated and removed config
 * entries to every registered listener under a single lock.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.IDataSources;
import com.ibm.team.integration.lqe.lib.indexer.IDataSourcesListener;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONException;

public class DataSources implements IDataSources {
    private final String nodeId;
    private final IKeyValueStore<ConfigStoreId> lqeConfigStore;
    private final IKVStoreReader<ConfigStoreId> lqeConfigReader;
    private final IKeyValueStore<StateStoreId> lqeStateStore;
    private final IKVStoreReader<StateStoreId> lqeStateReader;
    
    private final Object listenersLock = new Object();
    /**
     * Guarded by listenersLock; whether the set is empty decides if kvStoreListener is registered
     * on the config reader.
     */
    private Set<IDataSourcesListener> listeners = new HashSet<IDataSourcesListener>();
    /**
     * Turns config-store change events into data-source events; added and updated parse the stored
     * value as a TrsConfig and wrap it with this node's id, rethrowing a parse failure unchecked
     * because these callbacks declare no checked exception.
     */
    private final IKVStoreChangeListener kvStoreListener = new IKVStoreChangeListener() {
        @Override
        public void added(final KeyValuePair added){
            
            final ITrsDescription trsDesc;
            try {
                trsDesc = new TrsDescription(nodeId, new TrsConfig(added.value));
            } catch (JSONException e1) {
                throw new IllegalStateException(e1);
            }
            
            // Iterating under the lock stops registerListener and unregisterListener from changing
            // the set mid-loop; each listener callback runs while the lock is held.
            synchronized(listenersLock){
                for(final IDataSourcesListener listener : listeners){
                    listener.addedDataSource(trsDesc);
                }
            }
        }
    
        @Override
        public void updated(final KeyValuePair updated){
            final ITrsDescription trsDesc;
            try {
                trsDesc = new TrsDescription(nodeId, new TrsConfig(updated.value));
            } catch (JSONException e1) {
                throw new IllegalStateException(e1);
            }
            
            synchronized(listenersLock){
                for(final IDataSourcesListener listener : listeners){
                    listener.updatedDataSource(trsDesc);
                }
            }
        }
    
        @Override
        public void removed(final String keyRemoved){
            // Only the removed key arrives here, so the TRS URL is recovered by parsing the key
            // text rather than a stored value.
            final TrsConfigKey key = TrsConfigKey.fromKey(keyRemoved);

            synchronized(listenersLock){
                for(final IDataSourcesListener listener : listeners){
                    listener.removedDataSource(key.getTrsUrl());
                }
            }
        }
    };
    
    
    public DataSources(final String nodeId, final IKVStoreReader<ConfigStoreId> lqeConfigReader, final IKVStoreReader<StateStoreId> lqeStateReader) {
        if (nodeId == null) {
            throw new IllegalArgumentException("Argument nodeId must not be null");
        }
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("Argument lqeConfigReader must not be null");
        }
        if (lqeStateReader == null) {
            throw new IllegalArgumentException("Argument lqeStateReader must not be null");
        }

        this.nodeId = nodeId;
        // The stores are taken from the readers, so writes and the direct-storage reads use the
        // same stores the supplied readers were built on.
        this.lqeConfigStore = lqeConfigReader.getKeyValueStore();
        this.lqeConfigReader = lqeConfigReader;
        this.lqeStateStore = lqeStateReader.getKeyValueStore();
        this.lqeStateReader = lqeStateReader;
    }
    
    @Override
    public Map<String, TrsDescription> getTrsDescriptions() throws IOException {
        // A key with "%" in place of the URL is the find pattern for every TRS config entry.
        return trsDescriptionsFromKvps(lqeConfigReader.find((new TrsConfigKey("%")).toString()));
    }
    
    @Override
    public Map<String, TrsState> getTrsStates() throws IOException {
        // The pattern fixes this node's id and uses "%" for the URL, so only states belonging to
        // this node are returned.
        return trsStatesFromKvps(lqeStateReader.find((new TrsStateCoreKey(nodeId, "%")).toString()));
    }
    
    /**
     * Writes an empty state under (nodeId, trsUrl); if that key already exists, the stored state
     * is loaded and returned instead, so a second call for the same URL yields the existing state
     * rather than failing.
     */
    public ITrsState createTrsState(final String trsUrl) throws IOException {
        final TrsStateCore trsStateCore = new TrsStateCore();
        try {
            lqeStateStore.add((new TrsStateCoreKey(nodeId, trsUrl)).toString(), trsStateCore.toBytes());
            return new TrsState(nodeId, trsUrl, trsStateCore, lqeStateStore);
        } catch (KeyAlreadyExistsException e) {
            try{
                final KeyValuePair kvp = lqeStateStore.get((new TrsStateCoreKey(nodeId, trsUrl)).toString());
                return new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value), lqeStateStore);
            } catch (KeyNotFoundException e2){
                throw new IOException(e2);
            } catch (JSONException e2) {
                throw new IOException(e2);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
    
    public Map<String, TrsDescription> getTrsDescriptionsFromStorage() throws IOException {
        return trsDescriptionsFromKvps(lqeConfigStore.find((new TrsConfigKey("%")).toString(), null, null));
    }
    
    public Map<String, TrsState> getTrsStatesFromStorage() throws IOException {
        return trsStatesFromKvps(lqeStateStore.find((new TrsStateCoreKey(nodeId, "%")).toString(), null, null));
    }
    
    /**
     * Each entry's TRS URL is parsed from its key and used as the map key; one unparsable value
     * aborts the whole conversion with an IOException.
     */
    private Map<String, TrsDescription> trsDescriptionsFromKvps(final List<KeyValuePair> kvps) throws IOException {
        final Map<String, TrsDescription> trsDescs = new HashMap<String, TrsDescription>(kvps.size());
        TrsConfigKey key;
        String trsUrl;
        for (final KeyValuePair kvp : kvps) {
            key = TrsConfigKey.fromKey(kvp.key);
            try {
                trsUrl = key.getTrsUrl();
                trsDescs.put(trsUrl, new TrsDescription(this.nodeId, new TrsConfig(kvp.value)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        
        return trsDescs;
    }
    
    private Map<String, TrsState> trsStatesFromKvps(final List<KeyValuePair> kvps) throws IOException {
        final Map<String, TrsState> trsStates = new HashMap<String, TrsState>(kvps.size());
        TrsStateCoreKey key;
        for (final KeyValuePair kvp : kvps) {
            key = TrsStateCoreKey.fromKey(kvp.key);
            try {
                // Each TrsState is handed this object's state store along with its parsed core.
                trsStates.put(key.getTrsUrl(), new TrsState(this.nodeId, key.getTrsUrl(), new TrsStateCore(kvp.value), this.lqeStateStore));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        
        return trsStates;
    }
    
    /**
     * Deletes this node's state first, then searches the states of all nodes ("%" in the node
     * position) for the same URL; the shared config is deleted only when none remain, e.g. with
     * nodes A and B both holding URL u, removing on A keeps the config and a later removal on B
     * deletes it.
     */
    public void remove(String trsUrl) throws IOException{
        this.lqeStateStore.forceDelete((new TrsStateCoreKey(nodeId, trsUrl)).toString());
        final List<KeyValuePair> keyValuePairCollection = this.lqeStateStore.find((new TrsStateCoreKey("%", trsUrl)).toString(), null, null);
        if(keyValuePairCollection.size() == 0){
            this.lqeConfigStore.forceDelete((new TrsConfigKey(trsUrl)).toString());
        }
    }
    
    public void registerListener(final IDataSourcesListener listener){
        if(listener == null){
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized(listenersLock){
            // Registering only on the change from zero listeners to one keeps a single
            // registration of kvStoreListener on the config reader however many listeners are
            // added.
            if(listeners.isEmpty()){
                lqeConfigReader.registerListener((new TrsConfigKey("%")).toString(), kvStoreListener);
            }
            listeners.add(listener);
        }
    }
    
    public void unregisterListener(final IDataSourcesListener listener){
        if(listener == null){
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized(listenersLock){
            listeners.remove(listener);
            // Mirrors registerListener: the store listener is dropped once the set becomes empty.
            if(listeners.isEmpty()){
                lqeConfigReader.unregisterListener((new TrsConfigKey("%")).toString(), kvStoreListener);
            }
        }
    }
    
    
}
