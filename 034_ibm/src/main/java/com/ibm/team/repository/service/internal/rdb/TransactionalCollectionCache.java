package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.IDistributedOperationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A TransactionalCache whose values are TransactionalCollection chains. Distributed updates are
 * merged by replaying their modifications onto the existing value.
 */
public class TransactionalCollectionCache<K, I, V, C, E> extends TransactionalCache<K, I, TransactionalCollection<V>, C, E> {



    /**
     * Main constructor.
     * @param policy the policy for this cache
     * @throws TeamRepositoryException
     */
    public TransactionalCollectionCache(Policy<K, I, TransactionalCollection<V>, C, E> policy)
        throws TeamRepositoryException {
        super(policy);
    }

    /**
     * Secondary constructor when working with persistent state and/or clustered.
     * @param distributedOperationService a service that will generate the distributed Mpping for this cache.
     * @param cacheName a non-null, non-empty name for this cache instance.
     * @param keySerializer the serialized for handling the use of the internal key type.
     * @param valueSerializer the serializer for handling the values held in this cache.
     * @throws TeamRepositoryException
     */
    public TransactionalCollectionCache(Policy<K, I, TransactionalCollection<V>, C, E> policy,
                                        IDistributedOperationService distributedOperationService,
                                        String cacheName, IDistributedMap.Serializer<I, String> keySerializer,
                                        IDistributedMap.Serializer<TransactionalCollection<V>, byte[]> valueSerializer)
        throws TeamRepositoryException {
        super(policy, distributedOperationService, cacheName, keySerializer, valueSerializer);
    }

    
    
    /**
     * Combine any distributed entries that may have been updated.
     *
     * @param existingValueFuture the existing value in this cache
     * @param newValues any updates that should be consolidated into the single value entry.
     *
     * @return the new consolidated single entry to represent this entry
     */
    protected ValueHolder<TransactionalCollection<V>> mergeValues(
                    IFutureValue<TransactionalCollection<V>> existingValueFuture,
                    List<ValueHolder<TransactionalCollection<V>>> newValues) {
        TransactionalCollection<V> existingValue = null;

        // An interrupted or cancelled lookup is treated as having no existing value. In that case
        // the merge keeps a result only when exactly one new value was supplied.
        try {
            existingValue = existingValueFuture.get();
        } catch (InterruptedException e) {
            existingValue = null;
        } catch (CancellationException e) {
            existingValue = null;
        } 

        List<TransactionalCollection<V>> collections = new ArrayList<TransactionalCollection<V>>(newValues.size());
        for (ValueHolder<TransactionalCollection<V>> holder : newValues) {
            collections.add(holder.get());
        }
        // The merge returns null when there is no existing value and newValues does not hold
        // exactly one entry.
        TransactionalCollection<V> mergeValue = TransactionalCollection.mergeValues(existingValue, collections);
        if (mergeValue == null) {
            return null;
        } else {
            return new ValueHolder<TransactionalCollection<V>>(mergeValue);
        }
    }
}
