/*
 * Tracks, across servers, whether a transaction is still running. Registering a status puts it in
 * a local map and writes the NOT_DONE ordinal under its ID into a shared distributed map.
 * Completion of that status triggers a runnable that removes both entries. getStatus answers from
 * the local map when it can. Otherwise it reads the distributed map, where a missing entry means
 * the remote transaction has finished, and returns a RemoteTransactionStatus held in a weakly
 * referenced cache, so concurrent callers for one ID share one object while it is still
 * referenced.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.cache.Cache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistributedTransactionStatusSource implements ITransactionStatusSource {

    private static Log logger = LogFactory.getLog(DistributedTransactionStatusSource.class);

    /**
     * Map from transaction ID to the ordinal of its DistributedStatusState
     */
    private final IDistributedOperationService.IDistributedMap<String, Integer> transactionStatusMap;

    /**
     * Cache of transaction statuses in the current server that are registered for distribution.
     */
    private final ConcurrentMap<String, ITransactionStatus> locallyRegistered = new ConcurrentHashMap<String, ITransactionStatus>();

    /**
     * Cache of transaction statuses of transactions that are occurring in other servers.
     */
    private final RemoteStatusCache remoteStatuses = new RemoteStatusCache();

    public DistributedTransactionStatusSource(IDistributedOperationService distributedOperationService, boolean hasInvalidator) throws TeamRepositoryException {
        // The map is named after the runtime class name, so instances of the same class on
        // different servers ask the service for the same map.
        this.transactionStatusMap =
                distributedOperationService.getMapWithOverride(hasInvalidator, getClass().getName() + ".transactionStatusMap", new StringKeySerializer(),
                        new IntegerValueSerializer());
    }


    /**
     * Get the status of the remote transaction corresponding to the given transaction identifier.
     */
    @Override
    public ITransactionStatus getStatus(String transactionId) throws TeamRepositoryException {
        // A transaction registered on this server returns its own status object, with no
        // distributed lookup.
        ITransactionStatus status = locallyRegistered.get(transactionId);
        if (status != null) {
            return status;
        }
        final boolean remoteTransactionCompleted;
        DistributedStatusState statusState = lookupTransactionStatus(transactionId);
        // A missing entry covers both a transaction that was never registered and one already
        // unregistered on completion; both count as completed.
        if (statusState == null) {
            remoteTransactionCompleted = true;
        } else {
            // NOT_DONE is the only constant today, so the default branch throws only for a
            // constant added later and not handled here.
            switch (statusState) {
            case NOT_DONE:
                remoteTransactionCompleted = false;
                break;
            default:
                throw new IllegalStateException(MessageFormat.format("The status {0} for transactionId {1} is not a known status value", statusState, transactionId));
            }
        }
        // If putIfAbsent returns false, another thread cached first, and the next pass returns
        // that entry. If the entry's weak reference was cleared in between, a new object is tried
        // again.
        for (;;) {
            RemoteTransactionStatus remoteStatus = remoteStatuses.get(transactionId);
            if (remoteStatus != null) {
                // An entry cached while the transaction was running is switched to done once the
                // distributed entry disappears; nothing here sets it back to not done.
                if (remoteTransactionCompleted) {
                    remoteStatus.setDone();
                }
                return remoteStatus;
            }
            remoteStatus = new RemoteTransactionStatus(true, remoteTransactionCompleted, transactionId);
            boolean put = remoteStatuses.putIfAbsent(transactionId, remoteStatus);
            if (put) {
                return remoteStatus;
            }
        }
    }

    private DistributedStatusState lookupTransactionStatus(String transactionId) throws TeamRepositoryException {
        try {
            // The stored Integer is an enum ordinal mapped back by scanning values(), for example
            // 0 to NOT_DONE. Any other number throws, so reordering the constants would change
            // what stored values mean.
            Integer status = transactionStatusMap.get(transactionId);
            if (status == null) {
                return null;
            }
            for (DistributedStatusState value : DistributedStatusState.values()) {
                if (value.ordinal() == status.intValue()) {
                    return value;
                }
            }
            throw new IllegalStateException("The transaction " + transactionId + " had an unknown status value: " + status);
        } catch (TeamRepositoryException e) {
            throw new InternalRepositoryException("The transaction " + transactionId + " failed to be looked up", e);
        }
    }


    @Override
    public void registerDistributedStatus(ITransactionStatus status) throws TeamRepositoryException {
        if (status == null) {
            throw new IllegalArgumentException("The status to be registered must not be null");
        }
        final String id = status.getId();

        if (logger.isDebugEnabled()) {
            String msg = NLS.bind("Registering global transaction id {0}", id); //$NON-NLS-1$
            logger.debug(msg);
        }

        // The local putIfAbsent makes a second registration of the same ID on this server return
        // early, so the distributed write and the completion runnable are attached only once per
        // ID.
        final ITransactionStatus oldValue = locallyRegistered.putIfAbsent(id, status);
        if (oldValue != null) {
            // Already registered in this server.  Nothing further to do
            return;
        }

        // If another server already wrote this ID, its value is left as it is.
        transactionStatusMap.putIfAbsent(id, DistributedStatusState.NOT_DONE.ordinal());

        status.registerOnCompleteRunnable(new Runnable() {
            @Override
            public void run() {
                unregisterDistributedStatus(status);
            }
        });
    }


    public void unregisterDistributedStatus(ITransactionStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("The status to be unregistered must not be null");
        }
        final String id = status.getId();

        if (logger.isDebugEnabled()) {
            String msg = NLS.bind("Unregistering global transaction id {0}", id); //$NON-NLS-1$
            logger.debug(msg);
        }

        // The two-argument remove drops the entry only if it still maps to this exact status
        // object. A repeated call therefore returns early without touching the distributed map.
        final boolean removed = locallyRegistered.remove(id, status);
        if (!removed) {
            // It was not registered for this server.  This probably means this method was called twice on this status, but this should not be called twice...
            return;
        }

        try {
            // A failed removal is only logged, so the entry stays and remote getStatus calls keep
            // reporting the transaction as not done.
            transactionStatusMap.remove(id);
        } catch (TeamRepositoryException e) {
            // On failure to unregister, just log a message
            String msg = NLS.bind(Messages.getServerString("RepositoryDatabase.ErrorUnregisteringDistributedTransactionStatus"), id); //$NON-NLS-1$
            logger.warn(msg, e);
        }
    }



    /**
     * Only the ordinal is stored in the distributed map, so the order of these constants is part
     * of the stored format.
     */
    private enum DistributedStatusState {
        /**
         * Initially, the state of the status is one that cannot be determined from local data and the remote database needs to be checked
         */
        NOT_DONE;
    }

    /**
     * Caches remote statuses by transaction ID through weak references, so an entry can vanish
     * once no caller holds the status object.
     */
    static class RemoteStatusCache extends Cache<String, RemoteTransactionStatus> {

        public RemoteTransactionStatus get(String id) {
            return getCacheEntry(id);
        }

        /**
         * The boolean from cache is what getStatus relies on to tell whether its new object was
         * stored.
         */
        public boolean putIfAbsent(String id, RemoteTransactionStatus value) {
            return cache(id, value);
        }

        @Override
        protected Reference<RemoteTransactionStatus> createReference(String key, RemoteTransactionStatus value, ReferenceQueue<RemoteTransactionStatus> queue) {
            // The reference carries its key so that, through getKey, it can report which ID a
            // cleared value belonged to.
            return new KeyedWeakReference<String, RemoteTransactionStatus>(key, value, queue);
        }

        static class KeyedWeakReference<K, V> extends WeakReference<V> implements Cache.KeyedReference<K> {
            private final K key;

            public KeyedWeakReference(K key, V value, ReferenceQueue<V> queue) {
                super(value, queue);
                this.key = key;
            }

            @Override
            public K getKey() {
                return key;
            }
        }
    }
}
