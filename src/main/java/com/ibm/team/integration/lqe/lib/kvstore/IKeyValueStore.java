package com.ibm.team.integration.lqe.lib.kvstore;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A general interface for a clustered key/value store.<br><br>
 *
 * <b>Records</b><br><br>
 *
 * If you add a record with a key that previously did not exist, then a record
 * with version zero gets created. If you add the same record again, an
 * exception will be thrown. If you set the record, then the version gets
 * incremented. To use forceAdd or forceSet, you don't need to do a get first.
 * Otherwise if you add/set a record you have to have done a get first so you
 * know what the current version is. You can use this version after the add/set
 * to see if the operation succeeded or not. If you add a record, then modify it
 * then delete it, all 3 of these operations have the same key but versions 0, 1
 * and 2 respectively.
 */

public interface IKeyValueStore<S extends IKeyValueStoreId> {

    /**
     * This returns the identifier of this store, typed by the S parameter of the implementation.
     */
    public S getStoreId();

    /**
     * Force add a value to the KV store. That is, the KV store stores this
     * value whether it already exists or not.
     *
     * @param key
     * @param newValue
     * @throws KeyValueStoreException
     */
    public void forceAdd(String key, byte[] newValue) throws KeyValueStoreException;

    /**
     * Add record. If a record at that key does exist, this operation will throw
     * a KeyAlreadyExists exception. Otherwise the new version will be
     * returned.
     *
     * @param key
     * @param newValue
     * @throws KeyAlreadyExistsException
     * @throws KeyValueStoreException
     */
    public long add(String key, byte[] newValue) throws KeyValueStoreException, KeyAlreadyExistsException;

    /**
     * This keeps the add(String, byte[]) contract: a new key gets a record at version zero, and an
     * existing key throws KeyAlreadyExistsException. It also passes a caller-chosen timestamp
     * along with the record.
     */
    public long add(String key, byte[] newValue, Timestamp recordTimestamp) throws KeyValueStoreException, KeyAlreadyExistsException;

    /**
     *
     * Get the record associated with this key.
     *
     * @param key
     * @return the record stored at this key
     * @throws KeyNotFoundException
     * @throws KeyValueStoreException
     */
    public KeyValuePair get(String key) throws KeyValueStoreException,KeyNotFoundException;

    /**
     * Force set a key value pair into the store. If the key already exists then the
     * existing record will be updated. If the key doesn't exist the new record will be
     * inserted.
     * @param keyStr
     * @param newValue
     * @throws KeyValueStoreException
     */
    public void forceSet(String keyStr, byte[] newValue) throws KeyValueStoreException;

    /**
     * Force set a key value pair into the store. If the key already exists then the
     * existing record will be updated. If the key doesn't exist the new record will be
     * inserted.
     * @param keyStr
     * @param newValue
     * @param updateTimestamp
     * @throws KeyValueStoreException
     */
    public void forceSet(String keyStr, byte[] newValue, Timestamp updateTimestamp) throws KeyValueStoreException;

    /**
     * Force set multiple key values pairs into the store. If the a key already exists then the
     * existing record will be updated. If the key doesn't exist the new record will be
     * inserted.
     * @param keyStrValueMap
     * @throws KeyValueStoreException
     */
    public void forceSetAll(Map<String, byte[]> keyStrValueMap) throws KeyValueStoreException;

    /**
     * Update a record. This operation will throw a KeyNotFound exception if no
     * record exists at that key. <br><br>
     * The specified version is matched against the version for that key and is used to establish
     * whether the oldValue is the same as what is currently in the DB. If yes them do the
     * replace otherwise throw a VersionMismatchException.
     *
     * The updated version is returned.
     *
     * @param key
     * @param newValue
     * @param version : Version for the key.
     * @return The updated version.
     * @throws KeyNotFoundException
     * @throws KeyValueStoreException
     * @throws VersionMismatchException
     */
    public long set(String key, byte[] newValue,long version) throws KeyNotFoundException,KeyValueStoreException,VersionMismatchException;

    /**
     * Update several records at once, checking each against its expected
     * version.
     *
     * @param newValueMap
     * @param oldValueVersionMap
     * @throws KeyNotFoundException
     * @throws KeyValueStoreException
     * @throws VersionMismatchException
     */
    public void setAll(Map<String, byte[]> newValueMap, Map<String, Long> oldValueVersionMap) throws KeyNotFoundException,KeyValueStoreException,VersionMismatchException;

    /**
     *
     * Get records between the given timestamp, inclusive
     *
     * @param key
     * @param start
     * @param end
     * @return
     * @throws KeyValueStoreException
     */
    public List<KeyValuePair> findBetween(String key, Timestamp start, Timestamp end) throws KeyValueStoreException;

    /**
     *
     * Get the records at this key, staring at the given timestamp, limited by
     * occurrence.
     *
     * @param key
     * @param start if non-existent, will use the current time
     * @param occurrence if non-existent, a default value will be used
     * @return
     * @throws KeyValueStoreException
     */
    public List<KeyValuePair> find(String key,Timestamp start, Integer occurrence) throws KeyValueStoreException;

    /**
     * Get all of the records for a given key but paginated.
     *
     * @param key
     * @param firstResult
     * @param maxResults
     * @return
     * @throws KeyValueStoreException
     */
    public List<KeyValuePair> find(String key, int firstResult, int maxResults) throws KeyValueStoreException;

    /**
     * Count the records at this key.
     *
     * @param key
     * @return
     * @throws KeyValueStoreException
     */
    public long count(String key) throws KeyValueStoreException;

    /**
     * get the record at this timestamp
     *
     * @param key
     * @param assetRecordVersionTimeStamp
     * @return
     * @throws KeyValueStoreException
     *
     */
    public List<KeyValuePair> find(String key, Timestamp assetRecordVersionTimeStamp) throws KeyValueStoreException;

    /**
     * Delete a record. This operation will throw a KeyNotFound exception if no
     * record exists at that key.
     *
     * @param key
     * @param version - the version. The specified version is matched against the version for that key and is used to establish
     * whether the oldValue is the same as what is currently in the DB. If yes them do the
     * replace otherwise throw a VersionMismatchException.
     *
     * @throws KeyNotFoundException
     * @throws KeyValueStoreException
     * @throws VersionMismatchException
     */
    public void delete(String key, long version) throws KeyNotFoundException,KeyValueStoreException, VersionMismatchException;

    /**
     * Delete all KeyValuePair objects at this key. Returns number deleted.
     *
     * @param key
     * @return
     * @throws KeyValueStoreException
     */
    public int forceDelete(String key) throws KeyValueStoreException;

    /**
     * Delete n number of records at this key. The most recently created records
     * will be the ones deleted.
     *
     * @param key
     * @param deleteQuantity
     * @throws KeyValueStoreException
     */
    public void deleteAll(String key, int deleteQuantity) throws KeyValueStoreException;

    /**
     * Delete all KeyValuePair objects created before the given timestamp
     *
     * @param key
     * @param accessTimestamp
     * @throws KeyValueStoreException
     */
    public void deleteAll(String key,Timestamp accessTimestamp) throws KeyValueStoreException;

    /**
     * Return the name of the table/cache
     *
     * @return
     */
    public String getName();

    /**
     * This method returns all the keys in the store.
     * @return
     * @throws KeyValueStoreException
     */

    public Map<String,Long> getAllKeys() throws KeyValueStoreException;

    /**
     * This method returns the keys for the given store.
     * The limitKeyValPairs parameter stops the method from returning too many entries.
     * The method also returns the Timestamp of each key being returned.
     * You can use the last timestamp to call this method again to continue from
     * where this method left off.
     * @param key
     * @param lastTime
     * @param limitKeyValPairs
     * @return
     * @throws KeyValueStoreException
     */

    public Map<String,Timestamp> getKeys(String key, Timestamp lastTime, int limitKeyValPairs) throws KeyValueStoreException;

    /**
     * This method returns all entries that meet the provided
     * query string.
     * @param query
     * @return
     * @throws KeyValueStoreException
     */
    public List<String> findKeys(String query) throws KeyValueStoreException;


}
