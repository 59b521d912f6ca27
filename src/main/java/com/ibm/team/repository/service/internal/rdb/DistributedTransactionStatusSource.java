package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.integration.core.common.cache.Cache;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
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

/**
 * Distributed transactions may be initiated with one server node, but may be executed on other server nodes.  These 
 * distributed transactions need an interchange for the completed status of the transactions on its various nodes.
 * <p>
 * When a transaction is registered, it is inserted into a distributed map. Its status is known to be not done.
 * When the transaction is completed, it is unregistered and its entry is removed from the distributed map.
 * A transaction that is not found in the distributed map is treated as completed.
 */
public class DistributedTransactionStatusSource implements ITransactionStatusSource {
    private static Log logger = LogFactory.getLog(DistributedTransactionStatusSource.class);
    
    /**
     * Only NOT_DONE exists. A completed transaction is represented by the absence of its map
     * entry. The ordinal is what the shared map stores, so reordering or inserting constants
     * before NOT_DONE changes its meaning for every node reading the map.
     */
    private static enum DistributedStatusState {
        NOT_DONE;
    }
    
    /**
     * Distributed map from the transaction ID to the ordinal of its {@link DistributedStatusState}. The name of the map
     * is derived from this class's name.
     */
    private final IDistributedOperationService.IDistributedMap<String, Integer> transactionStatusMap;

    /**
     * When registered on the same server, the same status object can be used.  Since the status object is used to determine
     * if the listener has been registered, a map is used instead of a set.  This simplifies checking the object.
     */
	private final ConcurrentMap<String, ITransactionStatus> locallyRegistered = new ConcurrentHashMap<String, ITransactionStatus>();
	
	/**
	 * The status of the remote transaction is cached locally.  When the transaction is known to be done,
	 * the cached status is set to be done.
	 */
	private final RemoteStatusCache remoteStatuses = new RemoteStatusCache();
	
    /**
     * Creates the source, backed by a distributed map obtained from the given service.
     */
    public DistributedTransactionStatusSource(IDistributedOperationService distributedOperationService)
                    throws TeamRepositoryException {
        // Every node must derive the same map name to share entries. Renaming or moving this class
        // therefore changes which map is used.
        transactionStatusMap = distributedOperationService.<String, Integer>getMap(getClass().getName() + ".transactionStatusMap", //$NON-NLS-1$
                        new StringKeySerializer(),
                        new IntegerValueSerializer());
    }
    
    /**
     * Lookup order is: the status registered on this node, then the distributed map, then the
     * shared cached remote status for the id.
     */
    public ITransactionStatus getStatus(String transactionId) throws TeamRepositoryException {
        /*
         * Check locally registered first because it did not go through caching layers and updates will not be seen in the status.
         * It should be safe to use a locally registered status.
         */
        ITransactionStatus status = locallyRegistered.get(transactionId);
        if (status != null) {
            return status;
        }
        DistributedStatusState statusState = lookupTransactionStatus(transactionId);
        final boolean remoteTransactionCompleted;
        if (statusState == null) {
            remoteTransactionCompleted = true; /* The transaction is not registered, so it has been removed and has completed. */
        } else {
            // The default branch is unreachable with the current enum. It fails loudly if a
            // constant is added without a case here.
            switch (statusState) {
                case NOT_DONE: remoteTransactionCompleted = false; break;
                default: throw new IllegalStateException(MessageFormat.format("The status {0} for transactionId {1} is not a known status value", statusState, transactionId)); //$NON-NLS-1$
            }
        }
        // The loop retries because putIfAbsent can lose to another thread. The winning entry is
        // weakly held and may be collected before the next get. Callers for one id therefore share
        // a single status object while it stays reachable.
        while (true) {
            RemoteTransactionStatus remoteStatus = remoteStatuses.get(transactionId);
            if (remoteStatus != null) {
                // Completion only moves one way here. A not-done lookup never resets a cached
                // status that was already set done.
                if (remoteTransactionCompleted) {
                    // The transaction has been completed (maybe just completed), so set the status
                    remoteStatus.setDone();
                }
                return remoteStatus;
            }
            RemoteTransactionStatus newStatus = new RemoteTransactionStatus(true, remoteTransactionCompleted, transactionId);
            boolean added = remoteStatuses.putIfAbsent(transactionId, newStatus);
            if (added) {
                /* We added the status */
                return newStatus;
            }
        }
    }
    
    /**
     * Return a non-null value if and only if the transaction has been registered and not yet removed from the
     * distributed map. Once the transaction is complete it is removed through
     * {@link #unregisterDistributedStatus(ITransactionStatus)}.
     */
    private DistributedStatusState lookupTransactionStatus(String transactionId) throws TeamRepositoryException {
        try {
            Integer status = transactionStatusMap.get(transactionId);
            if (status == null) {
                return null;
            }
            // An ordinal that matches no constant means the map holds a value this class never
            // writes, and it is reported as IllegalStateException.
            for (DistributedStatusState value : DistributedStatusState.values()) {
                if (value.ordinal() == status.intValue()) {
                    return value;
                }
            }
            // This should never happen.  The values are managed by this class.
            throw new IllegalStateException("The transaction " + transactionId + " had an unknown status value: " + status); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (TeamRepositoryException e) {
            // Failures of the distributed map are rethrown as InternalRepositoryException carrying
            // the transaction id.
            throw new InternalRepositoryException("The transaction " + transactionId + " failed to be looked up", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Registration is once per id on this node. A later status with the same id returns early,
     * without touching the shared map or adding a completion hook.
     */
    public void registerDistributedStatus(final ITransactionStatus status) throws TeamRepositoryException {
        if (status == null) {
            throw new IllegalArgumentException("The status to be registered must not be null"); //$NON-NLS-1$
        }
        final String id = status.getId();
        if (logger.isDebugEnabled()) logger.debug(NLS.bind("Registering global transaction id {0}", id)); //$NON-NLS-1$ No need to translate - for debugging
        ITransactionStatus oldValue = locallyRegistered.putIfAbsent(id, status);
        if (oldValue != null) {
            return;
        }
        // putIfAbsent leaves an entry already written by another node untouched.
        transactionStatusMap.putIfAbsent(id, DistributedStatusState.NOT_DONE.ordinal());
        // Removal from both maps is tied to completion of the registered status itself.
        status.registerOnCompleteRunnable(new Runnable() {
            public void run() {
                unregisterDistributedStatus(status);
            }
        });
    }

    /**
     * remove(id, status) only succeeds for the exact object that was registered, so another status
     * with the same id cannot clear the registration.
     */
    public void unregisterDistributedStatus(final ITransactionStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("The status to be unregistered must not be null"); //$NON-NLS-1$
        }
        final String id = status.getId();
        if (logger.isDebugEnabled()) logger.debug(NLS.bind("Unregistering global transaction id {0}", id)); //$NON-NLS-1$ No need to translate - for debugging
        boolean removed = locallyRegistered.remove(id, status);
        if (!removed) {
            /* This status is not the one registered locally for the id. */
            return;
        }
        try {
            // The local entry is already gone at this point. If this removal fails it is only
            // logged, and other nodes keep seeing NOT_DONE for the id.
            transactionStatusMap.remove(id);
        } catch (TeamRepositoryException e) {
            logger.warn(NLS.bind(Messages.getServerString("RepositoryDatabase.ErrorUnregisteringDistributedTransactionStatus"), id), e); //$NON-NLS-1$
        }
    }

    /**
     * Caches the statuses of transactions that are not on this server, to avoid multiple lookups.
     * The statuses are held through weak references.
	 */
	static class RemoteStatusCache extends Cache<String, RemoteTransactionStatus> {
		public RemoteTransactionStatus get(String id) {
		    return getCacheEntry(id);
		}
		
		/**
		 * Add the entry, unless there is already an entry
		 * @param id
		 * @param newStatus
		 * @return whether the entry was added
		 */
		public boolean putIfAbsent(String id, RemoteTransactionStatus newStatus) {
		    // Returns false when an entry already exists for the id, leaving that entry in place.
		    return cache(id, newStatus);
		}
	
		@Override
		protected Reference<RemoteTransactionStatus> createReference(
				String key, RemoteTransactionStatus value,
				ReferenceQueue<RemoteTransactionStatus> queue) {
			// Values are held weakly, so an unreferenced remote status can be collected. The key
			// stays available after the referent is cleared.
			return new KeyedWeakReference<String, RemoteTransactionStatus>(key, value, queue);
		}

		static class KeyedWeakReference<K, V> extends WeakReference<V> implements KeyedReference<K> {
			private final K key;

			public KeyedWeakReference(K key, V value, ReferenceQueue<V> queue) {
				super(value, queue);
				this.key = key;
			}

			public K getKey() {
				return key;
			}
		}
    }
}
