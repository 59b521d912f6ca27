package com.ibm.team.integration.lqe.lib.kvstore.reader;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Interface for reading a key store that provides a cache this its reads.
 *
 * @param <S>
 *            The type of the key-value store id
 */
public interface IKVStoreReader<S extends IKeyValueStoreId> {

	/**
	 * Get the key value pair by key from the cache
	 *
	 * @param key
	 *            the key
	 * @return the key value pair or null if the key does not exist in the cache
	 */
	public KeyValuePair get(String key);

	/**
	 * Finds the key value pairs in the cache that match pattern
	 *
	 * @param pattern
	 *            the pattern
	 * @return the list of matching key-value pairs
	 */
	public List<KeyValuePair> find(String pattern);

	/**
	 * Get the latest changed from the store and update the cache
	 *
	 * @throws KeyValueStoreException
	 *             if any error occurs while reading from the store
	 */
	public void refreshCache() throws KeyValueStoreException;

	/**
	 * Register a change listener for keys matching the key pattern
	 *
	 * @param keyPattern
	 *            the key pattern
	 * @param listener
	 *            the listener to be notified of changes
	 */
	public void registerListener(String keyPattern, IKVStoreChangeListener listener);

	/**
	 * Unregister a change listener for keys matching the key pattern
	 *
	 * @param keyPattern
	 *            the pattern used to registered
	 * @param listener
	 *            the listener to remove
	 */
	public void unregisterListener(String keyPattern, IKVStoreChangeListener listener);

	/**
	 * Get the wrapped key-value store
	 */
	public IKeyValueStore<S> getKeyValueStore();

	/**
	 * Last change to the wrapped key-value store from the cache
	 */
	public Timestamp getLatestTimestamp();

	/**
	 * Shutdown this reader. This will stop the underlying cache refresh thread
	 */
	public void shutdown();

	/**
	 * Is this reader shutdown
	 */
	public boolean isShutdown();
}
