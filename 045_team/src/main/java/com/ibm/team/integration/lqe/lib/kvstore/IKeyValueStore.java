package com.ibm.team.integration.lqe.lib.kvstore;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Key/Value store.
 * 
 * This IKeyValueStore is a persistent table for storing key-value pairs.
 * 
 * It should be used for applications where you need to store a lot of information and it may not all fit in memory; or
 * when you need the data to persist after your app crashes or exits.
 * 
 * Each key-value pair can be guarded with an version which must be unique within the key being read/updated.
 * 
 * Definition of the key, value, and version in the context of the guarded update methods: key: (Primary Key) identifies
 * which row in the database value: the data to set for a row found by the key version: the previous version of the data
 * which is contained in the row identified by the key
 * 
 * The row is only updated if the version provided to the interface method matches the version of the data in the row,
 * otherwise a VersionMismatch exception is thrown.
 */
public interface IKeyValueStore<S extends IKeyValueStoreId> {

	/**
	 * Identifies which store this is.
	 */
	public S getStoreId();

	public void forceAdd(String key, byte[] value) throws KeyValueStoreException;

	public void addAll(Map<String, byte[]> keys) throws KeyValueStoreException, KeyAlreadyExistsException;

	/**
	 * Add the value for key in the key/value store if it doesn't exist.
	 * 
	 * @param key
	 *            the key to be added
	 * @param value
	 *            the value to be added
	 * @return the new version of the entry in the store
	 */
	public long add(String key, byte[] value) throws KeyValueStoreException, KeyAlreadyExistsException;

	/**
	 * Same as add, but the given changeTimestamp is recorded with the entry.
	 */
	public long add(String key, byte[] value, Timestamp changeTimestamp) throws KeyValueStoreException,
			KeyAlreadyExistsException;

	public KeyValuePair get(String key) throws KeyValueStoreException, KeyNotFoundException;

	public void forceSet(String key, byte[] value) throws KeyValueStoreException;

	public void forceSetAll(Map<String, byte[]> keys) throws KeyValueStoreException;

	/**
	 * version is the version last read for the key; the row changes only if it still matches,
	 * otherwise VersionMismatchException. Returns the new version for the next guarded call.
	 */
	public long set(String key, byte[] value, long version) throws KeyNotFoundException, KeyValueStoreException,
			VersionMismatchException;

	public void setAll(Map<String, byte[]> values, Map<String, Long> versions) throws KeyNotFoundException,
			KeyValueStoreException, VersionMismatchException;

	List<KeyValuePair> find(String keyLike, Timestamp since, Integer maxNumber) throws KeyValueStoreException;

	/**
	 * Same version guard as set: a stale version raises VersionMismatchException and nothing is
	 * deleted.
	 */
	public void delete(String key, long version) throws KeyNotFoundException, KeyValueStoreException,
			VersionMismatchException;

	public void forceDelete(String key) throws KeyValueStoreException;

	public void deleteAll(String keyLike, int maxNumber) throws KeyValueStoreException;

	/**
	 * Removes matching entries whose change timestamp is strictly before olderThen.
	 */
	public void deleteAll(String keyLike, Timestamp olderThen) throws KeyValueStoreException;

	public String getName();

	public Map<String, Long> getAllKeys() throws KeyValueStoreException;

}
