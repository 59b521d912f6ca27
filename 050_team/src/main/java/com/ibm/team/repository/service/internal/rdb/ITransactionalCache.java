package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A cache whose reads and invalidations are associated with a transaction.  The cache implementation must wait for the transaction to
 * complete before processing any invalidations, thereby allowing for a repeatable reads model of transaction processing.
 */
public interface ITransactionalCache<K, V, C> {

    /**
     * Queries the value associated with the given identity search index associated with the transaction.
     *
     * @param key An identity search index.  May not be <code>null</code>
     * @param context A context for the request.  This is not part of the caching metadata, but is used to look up the cached value if the value is not cached
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this get operation.  If <code>null</code>, no association is performed
     * @return A future value for the given transaction
     * @throws TeamRepositoryException
     */
    Future<V> get(K key, C context, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * A synchronous form of {@link #get(Object, Object, ITransactionStatus)}.
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this get operation.  If <code>null</code>, no association is performed
     */
    public V getComplete(K key, C context, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Queries the values associated with the given identity search indices associated with the transaction.
     *
     * @param queries An identity search indices.  May not be <code>null</code>
     * @param context A context for the request.  This is not part of the caching metadata, but is used to look up the cached value if the value is not cached
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this get operation.  If <code>null</code>, no association is performed
     * @return A future value for the given transaction
     * @throws TeamRepositoryException
     */
    List<Future<V>> get(Collection<? extends K> queries, C context, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Queries the value associated with the given identity search index associated with the transaction.
     *
     * @param key An identity search index.  May not be <code>null</code>
     * @return A future value for the given transaction, or <code>null</code> if nothing is present in the cache for the given identity search index.
     * Note that null marker values are returned as a future value, but the future value has a <code>null</code> value.
     * @throws TeamRepositoryException
     */
    IFutureValue<V> getIfPresent(K key, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Invalidates the given identity search index and replaces the null marker with null.
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this invalidation operation.  This is required.
     */
    void invalidateInTxn(K key, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Invalidates the given identity search index and replaces the null marker with null.  The invalidation is globally true, not transactional.
     */
    void invalidateGlobalValue(K key) throws TeamRepositoryException;

    /**
     * Invalidates the given identity search index and removes any information about it from the cache
     */
    void invalidate(K key) throws TeamRepositoryException;

    /**
     * Invalidates all identity search indexes and removes any information about it from the cache.
     */
    void invalidateAll() throws TeamRepositoryException;


    /**
     * Replaces the value associated with the identity search index with the given value.  This should be used when the old value is known and the
     * new value is available in the current transaction.
     *
     * @param key An identity search index.  May not be <code>null</code>
     * @param newValue The new value associated with the given identity search index.  May be <code>null</code>
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this replace operation.  If <code>null</code>, no association is performed
     * @throws TeamRepositoryException
     */
    void replaceInTxn(K key, V newValue, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Invalidates the identity search index if the given matcher matches the given key, and replaces the null marker with null.
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this invalidation operation.  This is required.
     */
    @Deprecated
    void invalidateInTxnIfMatching(KeyMatcher<K> matcher, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Invalidates the identity search index if the keys match and replaces the null marker with null if the value is present.
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this invalidation operation.  This is required.
     */
    void invalidateInTxnIfMatching(KeyMatcher<K> matcher, K key, ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Invalidates all identity search indexes and replaces all null markers with nulls.
     * @param contentConsistentTxn The current content-consistent transaction to be associated with this invalidation operation.  This is required.
     */
    void invalidateAllInTxn(ITransactionStatus contentConsistentTxn) throws TeamRepositoryException;

    /**
     * Adds a value to the cache without regard to the transaction.  This should only be used under certain conditions where the caller knows
     * that there is no risk in using this method.  These conditions are:
     * <ol>
     * <li>The value given to this method will never be updated with a new value that has the same identity search index by the cache</li>
     * <li>If a new value for this identity search index is available in the context of a distributed content-consistent transaction, a write invalidation
     * which will cause longer-running read transactions to see the new value will not be used during the lifetime of the value inserted by this cache</li>
     * <li>... and most importantly:</li>
     * <li>The value will never be updated with a different value by this method</li>
     * </ol>
     *
     * @param value The new value associated with the given identity search index.  May be <code>null</code>, but in that case {@link #invalidate(Object)}
     * is recommended instead.
     */
    void putIfAbsent(K key, V value) throws TeamRepositoryException;


    /**
     * Disconnects the cache from any external mechanism for maintaining the set of keys that can be seen accross threads.  This method is used when the
     * keys for the cache are immutable once managed by the cache.
     */
    void disconnect();

    /**
     * A method for matching against the keys of the cache.  This is used to determine what key values are affected by a given resource change
     * when this cache is used to handle write invalidation for a cache of resources.
     *
     * @param <K> The type of key upon which the matching operation will be performed
     */
    public static interface KeyMatcher<K> {

        /**
         * Returns whether the current key in the cache is matched by this matcher
         * @param key A key in the cache.  This method should handle any external mechanisms for locking the keys in the set now or in the future
         */
        public boolean matches(K key);
    }
}
