package com.ibm.team.integration.lqe.lib.kvstorereader;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Reads a key-value store through a cache that is refreshed from the store, and tells registered
 * listeners of the changes each refresh finds.
 */
public interface IKVStoreReader<S extends IKeyValueStoreId> {

	/**
	 * @return the cached pair of the key, or null when there is none
	 */
	public KeyValuePair get(String key);

	/**
	 * @return the cached pairs whose keys match the pattern
	 */
	public List<KeyValuePair> find(String pattern);

	/**
	 * Reads the changes from the store into the cache and tells the listeners of them.
	 */
	public void refreshCache() throws KeyValueStoreException;

	public void registerListener(String keyPattern, IKVStoreChangeListener listener);

	public void unregisterListener(String keyPattern, IKVStoreChangeListener listener);

	public IKeyValueStore<S> getKeyValueStore();

	/**
	 * @return the latest time stamp of the pairs read so far
	 */
	public Timestamp getLatestTimestamp();

	public void shutdown();

	public boolean isShutdown();
}
