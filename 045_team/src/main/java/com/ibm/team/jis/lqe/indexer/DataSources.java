/*
 * Exposes the TRS descriptions kept in a shared config key-value store, and this node's own
 * per-TRS state records kept in a state store. It builds TrsDescription and TrsState objects from
 * the stored bytes and turns JSON errors into IOException. Plain reads go through the readers,
 * while the FromStorage variants query the underlying stores directly. Config keys are matched
 * with a "%" pattern covering every TRS URL, and state keys are scoped to this node's id. A single
 * change listener on the config reader is attached when the first IDataSourcesListener registers
 * and detached when the last one leaves; listenersLock guards both the listener set and the event
 * dispatch.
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
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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

public class DataSources implements IDataSources
{
	/**
	 * Scopes every state key read or written here, and is passed into each TrsDescription and
	 * TrsState built here.
	 */
	private final String nodeId;
	private final IKeyValueStore<ConfigStoreId> lqeConfigStore;
	private final IKVStoreReader<ConfigStoreId> lqeConfigReader;

	private final IKeyValueStore<StateStoreId> lqeStateStore;
	private final IKVStoreReader<StateStoreId> lqeStateReader;
	private final IKeyValueStore<StateErrorStoreId> lqeStateErrorStore;
	
	private final Object listenersLock = new Object();
	private Set<IDataSourcesListener> listeners = new HashSet<IDataSourcesListener>();
	
	public DataSources(String nodeId, IKVStoreReader<ConfigStoreId> lqeConfigReader, IKVStoreReader<StateStoreId> lqeStateReader, IKeyValueStore<StateErrorStoreId> lqeStateErrorStore)
	{
		if (nodeId == null)
			throw new IllegalArgumentException("Argument nodeId must not be null");
		if (lqeConfigReader == null)
			throw new IllegalArgumentException("Argument lqeConfigReader must not be null");
		if (lqeStateReader == null)
			throw new IllegalArgumentException("Argument lqeStateReader must not be null");
		if (lqeStateErrorStore == null)
			throw new IllegalArgumentException("Argument lqeStateErrorStore must not be null");
		
		this.nodeId = nodeId;
		
		// Writes and direct finds use the store behind each reader, not a separately supplied
		// store.
		this.lqeConfigStore = lqeConfigReader.getKeyValueStore();
		this.lqeConfigReader = lqeConfigReader;

		this.lqeStateStore = lqeStateReader.getKeyValueStore();
		this.lqeStateReader = lqeStateReader;
		this.lqeStateErrorStore = lqeStateErrorStore;
	}
	
	/**
	 * Returns a map keyed by the TRS URL parsed from each config key, with "%" in place of the URL
	 * so the find matches every TRS.
	 */
	public Map<String, TrsDescription> getTrsDescriptions() throws IOException
	{
		return trsDescriptionsFromKvps(lqeConfigReader.find(new TrsConfigKey("%").toString()));
	}
	
	public Map<String, TrsState> getTrsStates() throws IOException
	{
		// Only states stored under this node id are returned; other nodes' states for the same TRS
		// are not included.
		return trsStatesFromKvps(lqeStateReader.find(new TrsStateCoreKey(nodeId, "%").toString()));
	}
	
	/**
	 * Tries to add a fresh empty state. If the key already exists, the stored state is read and
	 * wrapped instead, so repeated calls return the existing progress rather than failing.
	 */
	public ITrsState createTrsState(String trsUrl) throws IOException
	{
		TrsStateCore trsStateCore = new TrsStateCore();
		try
		{
			lqeStateStore.add(new TrsStateCoreKey(nodeId, trsUrl).toString(), trsStateCore.toBytes());
			return new TrsState(nodeId, trsUrl, trsStateCore, lqeStateStore, lqeStateErrorStore);
		}
		catch(KeyAlreadyExistsException e)
		{
			try
			{
				KeyValuePair kvp = lqeStateStore.get(new TrsStateCoreKey(nodeId, trsUrl).toString());
				return new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value), lqeStateStore, lqeStateErrorStore);
			}
			catch(KeyNotFoundException e2)
			{
				// Reached if the key is gone again between the failed add and this get.
				throw new IOException(e2);
			}
			catch(JSONException e2)
			{
				throw new IOException(e2);
			}
		}
		catch(JSONException e)
		{
			throw new IOException(e);
		}
	}
	
	/**
	 * Same result shape as getTrsDescriptions, but the query goes to the store itself, with null
	 * for its two extra arguments.
	 */
	public Map<String, TrsDescription> getTrsDescriptionsFromStorage() throws IOException
	{
		return trsDescriptionsFromKvps(lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null));
	}
	
	public Map<String, TrsState> getTrsStatesFromStorage() throws IOException
	{
		return trsStatesFromKvps(lqeStateStore.find(new TrsStateCoreKey(this.nodeId, "%").toString(), null, null));
	}
	
	private Map<String, TrsDescription> trsDescriptionsFromKvps(List<KeyValuePair> kvps) throws IOException
	{
		// One malformed entry aborts the whole map with IOException. Two entries whose keys give
		// the same TRS URL leave only the later one.
		Map<String, TrsDescription> trsDescs = new HashMap<String, TrsDescription>(kvps.size());
		for(KeyValuePair kvp : kvps)
		{
			TrsConfigKey key = TrsConfigKey.fromKey(kvp.key);
			try
			{
				trsDescs.put(key.getTrsUrl(), new TrsDescription(this.nodeId, new TrsConfig(kvp.value)));
			}
			catch(JSONException e)
			{
				throw new IOException(e);
			}
		}
		return trsDescs;
	}
	
	private Map<String, TrsState> trsStatesFromKvps(List<KeyValuePair> kvps) throws IOException
	{
		Map<String, TrsState> trsStates = new HashMap<String, TrsState>(kvps.size());
		for(KeyValuePair kvp : kvps)
		{
			// The TRS URL taken from the key serves both as the map key and as the state's own
			// URL.
			TrsStateCoreKey key = TrsStateCoreKey.fromKey(kvp.key);
			try
			{
				trsStates.put(key.getTrsUrl(), new TrsState(this.nodeId, key.getTrsUrl(), new TrsStateCore(kvp.value), this.lqeStateStore, this.lqeStateErrorStore));
			}
			catch(JSONException e)
			{
				throw new IOException(e);
			}
		}
		return trsStates;
	}
	
	/**
	 * This node's state is deleted before the check below. Otherwise the check would always find
	 * this node's own entry and the config would never be removed.
	 */
	public void remove(String trsUrl) throws IOException
	{
		lqeStateStore.forceDelete(new TrsStateCoreKey(this.nodeId, trsUrl).toString());
		
		// The shared config goes only once no node keeps a state for this TRS
		if(lqeStateStore.find(new TrsStateCoreKey("%", trsUrl).toString(), null, null).size() == 0)
		{
			lqeConfigStore.forceDelete(new TrsConfigKey(trsUrl).toString());
		}
	}

	/**
	 * Kept as one instance so the exact object given to registerListener can later be passed to
	 * unregisterListener. Added and updated values are parsed into a TrsDescription with this
	 * node's id. Malformed JSON throws IllegalStateException before any listener is called.
	 */
	private final IKVStoreChangeListener kvStoreListener = new IKVStoreChangeListener()
	{
		@Override
		public void added(KeyValuePair added)
		{
			ITrsDescription trsDesc;
			try
			{
				trsDesc = new TrsDescription(DataSources.this.nodeId, new TrsConfig(added.value));
			}
			catch(JSONException e)
			{
				throw new IllegalStateException(e);
			}
			
			synchronized(listenersLock)
			{
				for(IDataSourcesListener listener : listeners)
					listener.addedDataSource(trsDesc);
			}
		}

		@Override
		public void updated(KeyValuePair updated)
		{
			ITrsDescription trsDesc;
			try
			{
				trsDesc = new TrsDescription(DataSources.this.nodeId, new TrsConfig(updated.value));
			}
			catch(JSONException e)
			{
				throw new IllegalStateException(e);
			}
			
			synchronized(listenersLock)
			{
				for(IDataSourcesListener listener : listeners)
					listener.updatedDataSource(trsDesc);
			}
		}

		@Override
		public void removed(String keyRemoved)
		{
			// A removal event carries only the key, so the TRS URL is recovered from the key
			// rather than from a value.
			TrsConfigKey key = TrsConfigKey.fromKey(keyRemoved);
			
			// Dispatch holds listenersLock, so registerListener and unregisterListener on other
			// threads wait until every listener has been called.
			synchronized(listenersLock)
			{
				for(IDataSourcesListener listener : listeners)
					listener.removedDataSource(key.getTrsUrl());
			}
		}
	};
	
	public void registerListener(IDataSourcesListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null");
		
		synchronized(listenersLock)
		{
			// Attaches the store listener only on the change from zero to one listener. Checking
			// before the add keeps it from being attached twice; adding the same listener again
			// leaves the set unchanged.
			if(listeners.isEmpty())
			{
				lqeConfigReader.registerListener(new TrsConfigKey("%").toString(), kvStoreListener);
			}
			
			listeners.add(listener);
		}
	}
	
	public void unregisterListener(IDataSourcesListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null");
		
		synchronized(listenersLock)
		{
			listeners.remove(listener);
			// Detaches when the set becomes empty. If the set was already empty, the reader's
			// unregisterListener is still called.
			if(listeners.isEmpty())
			{
				lqeConfigReader.unregisterListener(new TrsConfigKey("%").toString(), kvStoreListener);
			}
		}
	}
}
