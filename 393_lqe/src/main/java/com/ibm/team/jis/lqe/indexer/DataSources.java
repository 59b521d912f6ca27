/*
 * Exposes data-source descriptions and per-node progress states kept in two key-value stores, and
 * passes changes in the description store on to registered listeners. Descriptions come from the
 * config store and states from the state store, under keys that pair this node's id with a source
 * URL. Each is parsed from JSON into a TrsDescription or TrsState and returned in a map keyed by
 * URL. The plain getters read through the store readers, while the FromStorage variants query the
 * stores directly. One shared change listener is attached to the config reader while at least one
 * IDataSourcesListener is registered, and createTrsState and remove keep this node's state entry
 * in line with the shared config entry.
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
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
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
    /**
     * Identifies this node: it is part of every state key this object builds and is passed to each
     * TrsDescription and TrsState it creates.
     */
    private final String nodeId;
    /**
     * Taken from the config reader in the constructor, so direct queries and deletions reach the
     * same store that the reader watches.
     */
    private final IKeyValueStore<ConfigStoreId> lqeConfigStore;
    private final IKVStoreReader<ConfigStoreId> lqeConfigReader;
    private final IKeyValueStore<StateStoreId> lqeStateStore;
    private final IKVStoreReader<StateStoreId> lqeStateReader;
    private final IKeyValueStore<StateErrorStoreId> lqeStateErrorStore;
    private final Object listenersLock = new Object();
    /**
     * Guarded by listenersLock; whether it is empty decides if kvStoreListener is attached to the
     * config reader.
     */
    private Set<IDataSourcesListener> listeners = new HashSet<IDataSourcesListener>();
    /**
     * A single adapter registered with the config reader; each callback turns one store change
     * into a call on every registered listener, holding listenersLock so the set cannot change
     * mid-iteration and register or unregister calls from other threads wait until every listener
     * has been notified.
     */
    private final IKVStoreChangeListener kvStoreListener = new IKVStoreChangeListener() {
        public void added(KeyValuePair added) {
            ITrsDescription trsDesc;
            try {
                // A value that is not valid JSON reaches whoever delivered the change as an
                // IllegalStateException, and no listener hears of that change.
                trsDesc = new TrsDescription(nodeId, new TrsConfig(added.value));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            synchronized (listenersLock) {
                for (IDataSourcesListener listener : listeners) {
                    listener.addedDataSource(trsDesc);
                }
            }
        }

        public void updated(KeyValuePair updated) {
            ITrsDescription trsDesc;
            try {
                trsDesc = new TrsDescription(nodeId, new TrsConfig(updated.value));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            synchronized (listenersLock) {
                for (IDataSourcesListener listener : listeners) {
                    listener.updatedDataSource(trsDesc);
                }
            }
        }

        public void removed(String keyRemoved) {
            // A removal carries only the key, so the URL handed to listeners is recovered by
            // parsing the key.
            TrsConfigKey key = TrsConfigKey.fromKey(keyRemoved);
            synchronized (listenersLock) {
                for (IDataSourcesListener listener : listeners) {
                    listener.removedDataSource(key.getTrsUrl());
                }
            }
        }
    };

    public DataSources(String nodeId, IKVStoreReader<ConfigStoreId> lqeConfigReader,
            IKVStoreReader<StateStoreId> lqeStateReader,
            IKeyValueStore<StateErrorStoreId> lqeStateErrorStore) {
        if (nodeId == null) {
            throw new IllegalArgumentException("Argument nodeId must not be null");
        }
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("Argument lqeConfigReader must not be null");
        }
        if (lqeStateReader == null) {
            throw new IllegalArgumentException("Argument lqeStateReader must not be null");
        }
        if (lqeStateErrorStore == null) {
            throw new IllegalArgumentException("Argument lqeStateErrorStore must not be null");
        }

        this.nodeId = nodeId;
        // Each store is obtained from its reader rather than passed in separately, so a reader and
        // its store always refer to the same data.
        this.lqeConfigStore = lqeConfigReader.getKeyValueStore();
        this.lqeConfigReader = lqeConfigReader;
        this.lqeStateStore = lqeStateReader.getKeyValueStore();
        this.lqeStateReader = lqeStateReader;
        this.lqeStateErrorStore = lqeStateErrorStore;
    }

    @Override
    public Map<String, TrsDescription> getTrsDescriptions() throws IOException {
        // Putting "%" where the URL goes turns the key into a pattern that covers every
        // description.
        return trsDescriptionsFromKvps(lqeConfigReader.find((new TrsConfigKey("%")).toString()));
    }

    @Override
    public Map<String, TrsState> getTrsStates() throws IOException {
        // Only this node's states are matched: the node id stays fixed and just the URL part is
        // "%".
        return trsStatesFromKvps(lqeStateReader.find((new TrsStateCoreKey(nodeId, "%")).toString()));
    }

    /**
     * Adds an empty state under this node's key for the URL; if one already exists, returns a
     * TrsState built from the stored value instead, so repeated calls for the same URL keep the
     * existing progress.
     */
    public ITrsState createTrsState(String trsUrl) throws IOException {
        TrsStateCore trsStateCore = new TrsStateCore();
        try {
            lqeStateStore.add((new TrsStateCoreKey(nodeId, trsUrl)).toString(), trsStateCore.toBytes());
            return new TrsState(nodeId, trsUrl, trsStateCore, lqeStateStore, lqeStateErrorStore);
        } catch (KeyAlreadyExistsException e) {
            // the key already exists, so return one based on the current state
            try {
                // If the entry is deleted between the failed add and this read, the resulting
                // KeyNotFoundException is rethrown as an IOException.
                KeyValuePair kvp = lqeStateStore.get((new TrsStateCoreKey(nodeId, trsUrl)).toString());
                return new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value), lqeStateStore, lqeStateErrorStore);
            } catch (KeyNotFoundException e1) {
                throw new IOException(e1);
            } catch (JSONException e1) {
                throw new IOException(e1);
            }
        } catch (JSONException e) {
            // A JSON failure while serialising the new state or building the TrsState is rethrown
            // as an IOException.
            throw new IOException(e);
        }
    }

    /**
     * Gets all of the TRS descriptions directly from storage, requiring a trip to the lqeConfigStore
     * wherever it may be, while getTrsDescriptions() may return a cached value
     */
    public Map<String, TrsDescription> getTrsDescriptionsFromStorage() throws IOException {
        return trsDescriptionsFromKvps(lqeConfigStore.find((new TrsConfigKey("%")).toString(), null, null));
    }
    
    /**
     * Gets all the TRS state directly from storage, requiring a trip to the lqeStateStore wherever it
     * may be, while getTrsStates() may return a cached value
     */
    public Map<String, TrsState> getTrsStatesFromStorage() throws IOException {
        return trsStatesFromKvps(lqeStateStore.find((new TrsStateCoreKey(nodeId, "%")).toString(), null, null));
    }
    
    /**
     * Each entry is keyed by the URL parsed from its store key, not from the value; an empty list
     * gives an empty map, and a single unparsable value aborts the whole call with an IOException.
     */
    private Map<String, TrsDescription> trsDescriptionsFromKvps(List<KeyValuePair> kvps) throws IOException {
        Map<String, TrsDescription> trsDescs = new HashMap<String, TrsDescription>(kvps.size());
        for (KeyValuePair kvp : kvps) {
            TrsConfigKey key = TrsConfigKey.fromKey(kvp.key);
            try {
                trsDescs.put(key.getTrsUrl(), new TrsDescription(nodeId, new TrsConfig(kvp.value)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return trsDescs;        
    }
    
    private Map<String, TrsState> trsStatesFromKvps(List<KeyValuePair> kvps) throws IOException {
        Map<String, TrsState> trsStates = new HashMap<String, TrsState>(kvps.size());
        for (KeyValuePair kvp : kvps) {
            // The URL is parsed from the key once and used both as the map key and for the
            // TrsState, which also receives the state and error stores.
            TrsStateCoreKey key = TrsStateCoreKey.fromKey(kvp.key);
            try {
                trsStates.put(key.getTrsUrl(), new TrsState(nodeId, key.getTrsUrl(), new TrsStateCore(kvp.value), lqeStateStore,
                        lqeStateErrorStore));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return trsStates;        
    }

    /**
     * Removal happens in two steps: this node's state is deleted first, then a search across every
     * node (node id "%") decides whether the config entry goes too. For example, if nodes A and B
     * both hold state for a URL, A's call leaves the config in place and B's later call deletes
     * it.
     */
    public void remove(String trsUrl) throws IOException {

        // Delete this node's TrsStateCore so this node stops "owning" this Trs.
        lqeStateStore.forceDelete(new TrsStateCoreKey(nodeId, trsUrl).toString());

        // If this was the last TrsStateCore for the Trs, this node "owned",
        // then delete the associated TrsConfig.
        List<KeyValuePair> kvps = lqeStateStore.find((new TrsStateCoreKey("%", trsUrl)).toString(), null, null);
        if (kvps.size() == 0) {
            lqeConfigStore.forceDelete((new TrsConfigKey(trsUrl)).toString());
        }
    }

    /**
     * The first registration attaches kvStoreListener to the config reader, so changes are
     * delivered only while someone is listening; adding a listener that is already present leaves
     * the set unchanged.
     */
    public void registerListener(IDataSourcesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (listenersLock) {
            if (listeners.isEmpty()) {
                this.lqeConfigReader.registerListener((new TrsConfigKey("%")).toString(), kvStoreListener);
            }
            this.listeners.add(listener);
        }
    }

    /**
     * Removing the last listener detaches kvStoreListener from the config reader, under the same
     * lock that registration uses.
     */
    public void unregisterListener(IDataSourcesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (listenersLock) {
            this.listeners.remove(listener);
            if (listeners.isEmpty()) {
                this.lqeConfigReader.unregisterListener((new TrsConfigKey("%")).toString(), kvStoreListener);
            }
        }
    }
}
