package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * An interface for caches that understands the nature of transactional data.
 * 
 * @param <K>
 *            key data type
 * @param <V>
 *            value data type
 * @param <C>
 *            context data type passed to the compute function
 */
public interface ITransactionalCache<K, V, C> {
    
    /**
     * Gets the result from the cache.
     * <p>
     * If it is being computed, it returns immediately with a future object.
     * </p>
     * 
     * @param key The key defining the cell.
     * @param context a value to pass to the compute function of a never before cached item.
     * @param txnStatus The required transactional status.
     * @return the future associated with this key.
     * @throws TeamRepositoryException 
     * 
     */
    Future<V> get(K key, C context, ITransactionStatus txnStatus) throws TeamRepositoryException;



    /**
     * Gets the result from the cache.
     * <p>
     * Unlike, {@link #get(Object, Object, ITransactionStatus)} this call will block until the item
     * is computed.
     * </p>
     * 
     * @param key The key defining the cell.
     * @param context a value to pass to the compute function of a never before cached item.
     * @param txnStatus
     *            The required transactional status.
     * @return the value associated with this key. 
     * @throws TeamRepositoryException
     *             on unrecoverable failure.
     */
    V getComplete(K key, C context, ITransactionStatus txnStatus) throws TeamRepositoryException;


    /**
     * Gets the results from the cache.
     * <p>
     * If they are being computed, it returns immediately with future objects.
     * </p>
     * 
     * @param keys The keys defining the cells to retrieve.
     * @param context a value to pass to the compute function of a never before cached item.
     * @param txnStatus The required transactional status.
     * @return the futures associated with these keys.
     * @throws TeamRepositoryException 
     * 
     */
    List<Future <V>> get(Collection<? extends K> keys, C context, ITransactionStatus txnStatus) throws TeamRepositoryException;
    
    /**
     * Look for a cache entry and return it if present.
     * 
     * @param key The key to lookup.
     * @param txnStatus
     *            The required transactional status.
     * @return the cached value, if present.
     */
    IFutureValue<V> getIfPresent(K key, ITransactionStatus txnStatus) throws TeamRepositoryException;

    
    /**
     * Invalidates an entry in the cache within the given transaction context.
     * @param key The key to invalidate
     * @param txn the required transactional status
     * @throws TeamRepositoryException on unrecoverable failure. 
     */
    void invalidateInTxn(K key, ITransactionStatus txn) throws TeamRepositoryException;
    
    /**
     * Invalidates the current global value for the entry.
     * @param key
     */
    void invalidateGlobalValue(K key)  throws TeamRepositoryException; 


    /**
     * Replaces the cached value within the given transaction.
     * @param key
     *            The key to replace.
     * @param value
     *            The replacement value.
     * @param txnStatus
     *            The required transactional status.
     * @throws TeamRepositoryException
     *             on unrecoverable failure.
     */
    void replaceInTxn(K key, V value, ITransactionStatus txnStatus) throws TeamRepositoryException;

    /**
     * Specifies an object that identifies keys that are matching.
     */
    public static interface KeyMatcher<K> {
        /**
         * @param inspectedKey key being inspected.
         * @return true if the key is matching
         */
        boolean matches(K inspectedKey);
        
    }
    
    /**
     * Invalidates an object if it matches the provided key matcher for the provided transaction.
     * 
     * @param matcher The matcher that identifies keys to be invalidated.
     * @param status the transaction status for the change.
     * @throws TeamRepositoryException on unrecoverable failure.
     */
    void invalidateInTxnIfMatching(KeyMatcher<K> matcher, ITransactionStatus status) throws TeamRepositoryException;
    

    /**
     * Invalidates an object if it matches the provided key matcher for the provided transaction.
     * 
     * @param matcher The matcher that identifies keys to be invalidated.
     * @param uniqueItem the unique item under which this status applies.
     * @param status the transaction status for the change.
     * @throws TeamRepositoryException on unrecoverable failure.
     */
    void invalidateInTxnIfMatching(KeyMatcher<K> matcher, K uniqueItem, ITransactionStatus status) throws TeamRepositoryException;
    
    /**
     * Invalidates all keys referenced
     * @param status
     * @throws TeamRepositoryException
     */
    void invalidateAllInTxn(ITransactionStatus status) throws TeamRepositoryException;

    /**
     * Caches a single item if no value is present for the key.
     * @param key the key to insert
     * @param value the value of the item
     */
    void putIfAbsent(K key, V value) throws TeamRepositoryException;

    
    
}
