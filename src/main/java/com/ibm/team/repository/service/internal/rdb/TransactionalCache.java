package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A thread safe generic cache that supports multiple entries in the cache
 * against various transaction statuses and allows capturing
 * of auxiliary per-key information in entries.
 * @see TransactionalCache.Policy
 */
public class TransactionalCache<K,I,V,C,E> implements ITransactionalCache<K,V,C> {
	
	private static final String NEED_KEY_MSG             = Messages.getServerString("TransactionalCache.needTheKey");         //$NON-NLS-1$
	private static final String NEED_INTERNAL_KEY_MSG    = Messages.getServerString("TransactionalCache.needInternalKey");    //$NON-NLS-1$
	private static final String NEED_TX_STATUS_MSG       = Messages.getServerString("TransactionalCache.needTxStatus");       //$NON-NLS-1$
	private static final String MUST_BE_IN_TX_MSG        = Messages.getServerString("TransactionalCache.mustBeInTx");         //$NON-NLS-1$
	private static final String REPLACE_VALUE_IN_TX_MSG  = Messages.getServerString("TransactionalCache.mustNotReplaceValue"); //$NON-NLS-1$
	private static final String NEED_MATCHER_MSG         = Messages.getServerString("TransactionalCache.needMatcher");        //$NON-NLS-1$

	/**
	 * Only VALID and VALID_BUT_DIRTY allow the current value to be served as is.
	 */
	private enum EntryStatus {
		VALID(true),
		VALID_BUT_DIRTY(true),
		GLOBALLY_INVALID(false),
		LOCALLY_INVALID(false),
		REMOTELY_INVALID(false);
		private final boolean valid;
		private EntryStatus(boolean valid) {
			this.valid = valid;
		}
		
		public boolean isValid() {
			return valid;
		}
	}
	
	interface IBackingMap<K,V> {
		V get(K key) throws TeamRepositoryException;
		boolean remove(K key, V value) throws TeamRepositoryException;
		boolean replace(K key, V oldValue, V newValue) throws TeamRepositoryException;
		V putIfAbsent(K key, V value) throws TeamRepositoryException;
		Collection<V> values();
		void clear();
		boolean isClustered();
		V ceilingValue(K key);
		V higherValue(K key);
	}
	
	private abstract class AbstractBackingMap implements IBackingMap<K,CacheEntry> {
		
		protected ConcurrentMap<I,CacheEntry> map;

		public AbstractBackingMap() {
			map = createConcurrentMap();
		}

		protected abstract ConcurrentMap<I,CacheEntry> createConcurrentMap();

		/**
		 * Both the key and its internal form must be non-null. The backing maps cannot hold a null
		 * key.
		 */
		protected I keyToInternalKey(K key) throws IllegalArgumentException {
			if(key == null) {
				throw new IllegalArgumentException(NEED_KEY_MSG);
			}
			I iKey = policy.toInternalKey(key);
			if(iKey == null) {
				throw new IllegalArgumentException(NEED_INTERNAL_KEY_MSG);
			}
			return iKey;
		}

		@Override
		public CacheEntry get(K key) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);
			return map.get(iKey);
		}

		@Override
		public boolean replace(K key, CacheEntry oldValue, CacheEntry newValue) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);
			return map.replace(iKey, oldValue, newValue);
		}
		
		@Override
		public boolean remove(K key, CacheEntry value) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);
			return map.remove(iKey, value);
		}

		@Override
		public CacheEntry putIfAbsent(K key, CacheEntry value) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);
			return map.putIfAbsent(iKey, value);
		}
		
		@Override
		public void clear() {
			// Clears only this node's local map.
			map.values().clear();
		}
	}
	
	private class LocalBackingMap extends AbstractBackingMap implements IBackingMap<K,CacheEntry> {

		@Override
		protected ConcurrentMap<I,CacheEntry> createConcurrentMap() {
			// A sorted map is required for ceilingValue and higherValue, so internal keys must
			// have a natural ordering.
			return new ConcurrentSkipListMap<I,CacheEntry>();
		}

		@Override
		public Collection<CacheEntry> values() {
			return map.values();
		}

		@Override
		public boolean isClustered() {
			return false;
		}

		@Override
		public CacheEntry ceilingValue(K key) {
			I iKey = keyToInternalKey(key);
			Entry<I,CacheEntry> ceilingEntry = ((ConcurrentNavigableMap<I,CacheEntry>)map).ceilingEntry(iKey);

			if(ceilingEntry == null) {
				return null;
			}

			return ceilingEntry.getValue();
		}
		
		@Override
		public CacheEntry higherValue(K key) {
			I iKey = keyToInternalKey(key);
			Entry<I,CacheEntry> higherEntry = ((ConcurrentNavigableMap<I,CacheEntry>)map).higherEntry(iKey);

			if(higherEntry == null) {
				return null;
			}

			return higherEntry.getValue();
		}
	}
	
	private class DistributedTransactionalBackingMap extends AbstractBackingMap implements IBackingMap<K,CacheEntry> {
		
		/*package*/ class DistributedInvalidator {

			/**
			 * The uuid of this transaction.
			 */
			private final String transactionUUID;
			
			
			/**
			 * A key uniquely identifying the invalidator across all caches.
			 */
			private final String invalidatorUUID;

			/**
			 * The next invalidator in the chain.
			 */
			private final DistributedInvalidator next;

			public DistributedInvalidator(String transactionUUID, String invalidatorUUID, DistributedInvalidator next) {
				this.transactionUUID = transactionUUID;
				this.invalidatorUUID = invalidatorUUID;
				this.next = next;
			}
		}
		
		/**
		 * The actual value and other supporting information that is placed in the cache.
		 * Note that this does not include the key for this entry.
		 */
		/*package*/ class DistributedValue {

			/**
			 * A unique identifier for this specific value.
			 */
			public final String uuid;

			/**
			 * The actual value that is stored in the cache entry.
			 * This is null if the value is not available.
			 */
			public final V value;

			/**
			 * The head invalidator that has been applied to this cache entry.
			 * This may be null if no invalidators have been applied to the entry.
			 */
			public final DistributedInvalidator invalidators;
			
			public DistributedValue(CacheEntry entry) throws TeamRepositoryException {
				this.uuid = entry.uuid;
				IFutureValue<V> fValue = entry.getFuture();
				// Only a completed, non-cancelled value is shipped. A pending computation or an
				// unknown value travels as a null value.
				if(fValue != null && fValue.isDone() && !fValue.isCancelled()) {
					this.value = fValue.getIfSet();
				}
				else {
					this.value = null;
				}
				
				// Invalidators travel as transaction id and invalidator uuid. The receiving side
				// resolves the transaction through the status source or a matching local
				// invalidator.
				this.invalidators = cloneTransactions(entry.head);
			}
			
			public DistributedValue(String uuid, V value, DistributedInvalidator invalidators) {
				this.uuid = uuid;
				this.value = value;
				this.invalidators = invalidators;
			}
			
			public ValueHolder getValueHolder() {
				if(value == null) {
					return null;
				}

				return new ValueHolder(value);
			}

			/**
			 * Identity is the uuid alone. Value and invalidators play no part in distributed
			 * replace or remove.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				DistributedValue other = (DistributedValue) obj;
				if (uuid == null) {
					if (other.uuid != null)
						return false;
				} else if (!uuid.equals(other.uuid))
					return false;
				return true;
			}

			@Override
			public String toString() {
				return NLS.bind("DistributedValue[uuid=\"{0}\"]", uuid); //$NON-NLS-1$
			}
		}
		
		private final Log log = LogFactory.getLog(this.getClass());
		
		private final IDistributedOperationService.IDistributedMap<I,DistributedValue> distributedMap;
		private final boolean isClustered;

		public DistributedTransactionalBackingMap(IDistributedOperationService distributedOperationService,
				                                        String cacheName,
						                                IDistributedMap.Serializer<I,String> keySerializer,
                                                        IDistributedMap.Serializer<V,byte[]> serializer) throws TeamRepositoryException {
			super();
			this.distributedMap = distributedOperationService.getMap(cacheName, keySerializer, new DistributedValueSerializer(serializer));
			this.isClustered = distributedOperationService.isInCluster();
		}

		@Override
		protected ConcurrentMap<I,CacheEntry> createConcurrentMap() {
			return new ConcurrentHashMap<I,CacheEntry>();
		}

		@Override
		public boolean isClustered() {
			return isClustered;
		}

		public DistributedValue getDistributedValue(I key) throws TeamRepositoryException {
			
			if(log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Checking distributed distributedMap \"{0}\" for key \"{1}\".", distributedMap, key)); //$NON-NLS-1$
			}
			
			return distributedMap.get(key);
		}

		private DistributedInvalidator cloneTransactions(Invalidator invalidator) throws TeamRepositoryException {
			if(invalidator == null) { 
				return null;
			}

			// Recursion keeps the chain order, with the head first. Depth grows with the chain
			// length.
			DistributedInvalidator nextInvalidator = cloneTransactions(invalidator.next);

			DistributedInvalidator clone = new DistributedInvalidator(invalidator.txn.getId(), invalidator.uuid, nextInvalidator);
			return clone;
		}
		
		private CacheEntry mergeEntries(CacheEntry localEntry, DistributedValue distributedEntry) throws TeamRepositoryException {

			ValueHolder value = distributedEntry.getValueHolder();
			Set<String> invalidatorsSeen = new HashSet<String>();
			
			// create a new entry
			CacheEntry newEntry = new CacheEntry(localEntry.key, value, localEntry.extraInfo, distributedEntry.uuid);

			// add every invalidator of the distributed entry, reusing the local transaction
			// status and value where the invalidator is already known locally.
			for(DistributedInvalidator invalidator = distributedEntry.invalidators; invalidator != null; invalidator = invalidator.next) {
				
				String invalidatorUUID = invalidator.invalidatorUUID;
				invalidatorsSeen.add(invalidatorUUID);
				
				// first try to locate the invalidator in the local cache
				Invalidator localInvalidator = localEntry.findInvalidator(invalidatorUUID);
				ITransactionStatus transStatus;
				// look up the transaction status if the invalidator is not already in the local cache
				ValueHolder localValue;
				if(localInvalidator != null) {
					transStatus = localInvalidator.txn;
					localValue = localInvalidator.valueInTxn;
				}
				else {
					// Invalidators unknown locally get their status by transaction id from the
					// status source and carry no in-transaction value.
					transStatus = statusSource.getStatus(invalidator.transactionUUID);
					localValue = null;
				}

				// Each invalidator keeps its uuid, so later merges can match it with
				// findInvalidator. The global entry's uuid is preserved.
				newEntry = new CacheEntry(newEntry, transStatus, localValue, true, invalidatorUUID);
			}

			for(Invalidator invalidator = localEntry.head; invalidator != null; invalidator = invalidator.next) {
				// Only local, unfinished invalidators that the global value lacks are reported,
				// and they are not added to the merged entry.
				if(!invalidator.txn.isRemote() && !invalidator.txn.isDone()) {
					if(!invalidatorsSeen.contains(invalidator.uuid)) {
						// an active local invalidator is not yet in the distributed value
						debug("The distributed value is missing a local invalidator that has not completed: {0}", invalidator);
					}
				}
			}
			
			return newEntry;
		}

		/**
		 * Builds a new entry from the local entry's value and invalidators, taking missing
		 * invalidator values and local transaction statuses from the given entry.
		 * 
		 * @param localEntry the cache entry in the local cache
		 * @param invalidatorsToKeep the entry whose invalidators should not be lost.
		 * @return a new combined entry.
		 */
		private CacheEntry keepLocalInvalidatorsAndValues(CacheEntry localEntry, CacheEntry invalidatorsToKeep) throws TeamRepositoryException {

			CacheEntry newEntry = new CacheEntry(localEntry.key, localEntry.futureValue.get(), localEntry.extraInfo, localEntry.uuid);
			
			for(Invalidator invalidator = localEntry.head; invalidator != null; invalidator = invalidator.next) {
				Invalidator foundInvalidator = invalidatorsToKeep.findInvalidator(invalidator.uuid);
				ValueHolder invalidatorValue = invalidator.valueInTxn;
				if(invalidatorValue == null && foundInvalidator != null) {
					invalidatorValue = foundInvalidator.valueInTxn;
				}
				// Local transactions keep their own status instance. A remote copy of an
				// invalidator also known locally is replaced by the local status.
				if(!invalidator.txn.isRemote()) {
					// this is a local transaction.  keep its value.
					newEntry = new CacheEntry(newEntry, invalidator.txn, invalidatorValue, true, invalidator.uuid);
				}
				else if(foundInvalidator != null && !foundInvalidator.txn.isRemote()) {
					// the same invalidator is known with a local transaction status.
					// keep the local transaction status.
					debug("In keepLocalInvalidators, the local invalidator {0} was saved from being lost", invalidator);
					newEntry = new CacheEntry(newEntry, foundInvalidator.txn, invalidatorValue, true, invalidator.uuid);
				}
				else {
					// remote transaction.  just copy it along.
					newEntry = new CacheEntry(newEntry, invalidator.txn, invalidatorValue, true, invalidator.uuid);
				}
			}
			
			return newEntry;
		}

		@Override
		public CacheEntry get(K key) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);
			// Loops until the local map agrees with the distributed value read in the same pass.
			// Any lost compare-and-set on the local map retries.
			for(;;) {
				// first check the local cache
				CacheEntry result = super.get(key);

				// next, go check the distributed cache.
				DistributedValue distributedValue = getDistributedValue(iKey);

				if(result != null) {
					if(distributedValue == null) {
						// the distributed cache does not contain an entry for this key,
						// but the local cache does.  remove it from the local cache.
						if(super.remove(key, result)) {
							debug("In distributed.get({0}), no global entry was found and local entry {1} was removed", iKey, result); //$NON-NLS-1$
							return null;
						}
					}
					else {
						String localUUID = result.getUUID();
						// Entries are versioned by uuid. Equal uuids mean the local entry already
						// reflects the global one.
						if(localUUID.equals(distributedValue.uuid)) {
							// both cache entries are the same.  make sure the statuses
							// of the remote transactions are up to date.
							refreshRemoteTransactionStatuses(result);
							
							debug("In distributed.get({0}), local cache entry matched the global cache entry: {1}", iKey, result);
							return result;
						}

						// the entries do not match.  merge the global entry into
						// the local one and update the local cache.

						CacheEntry mergedEntry = mergeEntries(result, distributedValue);
						// The merged entry keeps the global uuid, so the next get matches without
						// merging again.
						boolean replaced = super.replace(key, result, mergedEntry);
						if(replaced) {
							debug("In distributed.get({0}), found value and updated local cache.  The old entry {1} was replaced with the new entry {2}", //$NON-NLS-1$
									iKey, result, mergedEntry);
							return mergedEntry;
						}
						
						// loop back around and try again, because we unsuccessfully updated the local cache
						continue;
					}
				}
				else if(distributedValue == null) {
					// not found in either cache. return null.
					debug("In distributed.get({0}), no global or local value found", iKey); //$NON-NLS-1$
					return null;
				}
				else {
					// create a new local entry and populate it from the distributed cache.
					CacheEntry localEntry = createLocalEntryFromDistributed(key, distributedValue);
					CacheEntry oldEntry = super.putIfAbsent(key, localEntry);
					if(oldEntry == null) {
						// the local cache has been successfully populated from the distributed cache.  
						// return the populated entry.
						debug("In distributed.get({0}), populated local cache with global value: {1}", iKey, localEntry);
						return localEntry;
					}
					// another thread updated the local entry first.  loop back around and try again.
				}
			}
		}

		/**
		 * Ensure that the transaction status for any remotely owned
		 * transactions is up to date.
		 * 
		 * @param result the entry to be verified.
		 */
		private void refreshRemoteTransactionStatuses(CacheEntry result) throws TeamRepositoryException {
			for(Invalidator inv = result.head; inv != null; inv = inv.next) {
				if(inv.txn.isRemote()) {
					ITransactionStatus status = statusSource.getStatus(inv.txn.getId());
					// Status instances are compared by identity, so the status source must hand
					// back the very instance held in the entry.
					if(status != inv.txn) {
						// the getStatus method must return the same
						// instance as that in the cache.
						throw new IllegalStateException("This should never happen.  getStatus returned a different status than the one that was expected.");  //$NON-NLS-1$
					}
				}
			}
		}

		private CacheEntry createLocalEntryFromDistributed(K key, DistributedValue distributedValue) throws TeamRepositoryException {
			// the local cache does not contain an entry for this key, but the
			// global cache does.  create a new entry based on the one in the
			// distributed cache.
			CacheEntry localEntry = new CacheEntry(key, (FVReference)null, (Invalidator)null, (E)null);

			localEntry = mergeEntries(localEntry, distributedValue);
			
			return localEntry;
		}
		
		@Override
		public boolean replace(K key, CacheEntry oldEntry, CacheEntry newEntry) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);

			// first try to update the distributed map
			DistributedValue oldDistributedEntry = new DistributedValue(oldEntry);
			DistributedValue newDistributedEntry = new DistributedValue(newEntry);

			debug("In distributed.replace({0}), replacing distributedValue {1} with {2}", iKey, oldDistributedEntry, newDistributedEntry); //$NON-NLS-1$

			// Distributed values compare by uuid only, so this swap succeeds only if the global
			// entry still has oldEntry's uuid.
			boolean replaced = distributedMap.replace(iKey, oldDistributedEntry, newDistributedEntry);
			if(replaced) {
				// now try to update the local map
				boolean localReplace = super.replace(key, oldEntry, newEntry);
				if(!localReplace) {
					debug("In distributed.replace({0}), the global entry was updated from {1} to {2}, but the local entry failed to be updated.", //$NON-NLS-1$
							iKey, oldEntry, newEntry);
					// make sure that locally preserved transaction statuses are not lost.
					ensureLocalInvalidatorsAndValuesAreNotLost(key, newEntry);
				}
				else {
					debug("In distributed.replace({0}), successfully updated local cache with new entry {1} replacing {2}", iKey, newEntry, oldEntry); //$NON-NLS-1$
				}
			}

			// the only way this can return a false value
			// is if the distributed replace fails.
			return replaced;
		}

		/**
		 * Ensure that local invalidators and values are not lost when the
		 * local entry could not be updated.
		 * 
		 * @param key the key corresponding to the local entry to be updated and examined.
		 * @param newEntry the entry whose invalidators should be kept.
		 */
		private void ensureLocalInvalidatorsAndValuesAreNotLost(K key, CacheEntry newEntry) throws TeamRepositoryException {
			for(;;) {
				debug("An attempt will be made to preserve local invalidators."); //$NON-NLS-1$

				// Re-reads through the distributed get, which may merge the global value into the
				// local map before local invalidators are re-added.
				CacheEntry localEntry = get(key);
				if(localEntry == null) {
					// no local entry, so there is nothing to preserve.
					debug("Local entry does not exist, so nothing needs to be saved."); //$NON-NLS-1$
					return;
				}

				CacheEntry newLocalEntry = keepLocalInvalidatorsAndValues(localEntry, newEntry);
				if(newLocalEntry == localEntry) {
					debug("No local invalidators where found to be saved"); //$NON-NLS-1$
					return;
				}
				
				if(super.replace(key, localEntry, newLocalEntry)) {
					debug("The local entry was finally updated to {0} from {1}.", newLocalEntry, localEntry); //$NON-NLS-1$
					return;
				}
			}
		}

		@Override
		public CacheEntry putIfAbsent(K key, CacheEntry value) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);

			DistributedValue newDistributedValue = new DistributedValue(value);
			DistributedValue existingDistributedValue = distributedMap.putIfAbsent(iKey, newDistributedValue);
			
			if(existingDistributedValue != null) {
				// the global cache already contains a value
				// so do a get to get the new version that was
				// put into it by another thread.
				debug("In distributed.putIfAbsent({0}), failed to update distributed value so re-fetching global value", iKey); //$NON-NLS-1$
				// The global entry already exists, so the merged local view of it is returned as
				// the conflicting entry.
				return get(key);
			}
			
			// the value was successfully added to the global cache.
			// now update the local cache.

			CacheEntry existingLocalEntry = super.putIfAbsent(key, value);
			if(existingLocalEntry == null) {
				debug("In distributed.putIfAbsent({0}), updated distributed and local values to {1}", iKey, value); //$NON-NLS-1$
			}
			else {
				debug("In distributed.putIfAbsent({0}), updated distributed value but failed to update local value", iKey); //$NON-NLS-1$
				ensureLocalInvalidatorsAndValuesAreNotLost(key, value);
			}
			
			// the global cache did not have the value, so always return null.
			return null;
		}

		@Override
		public boolean remove(K key, CacheEntry value) throws TeamRepositoryException {
			I iKey = keyToInternalKey(key);

			// first remove the entry from the global cache
			DistributedValue distributedValue = new DistributedValue(value);

			debug("In distributed.remove({0}), removing distributedValue {1}", iKey, distributedValue); //$NON-NLS-1$

			// As with replace, only a matching uuid removes the global entry. A stale local entry
			// is then removed if still present.
			boolean removed = distributedMap.remove(iKey, distributedValue);
			if(removed) {
				// now remove the entry from the local cache.
				boolean removedLocal = super.remove(key, value);
				if(removedLocal) {
					debug("Removed distributed cache entry and successfully removed the cache entry with key {0} and value {1} from the local cache", key, value); //$NON-NLS-1$
				}
				else {
					debug("Removed distributed cache entry but failed to removed the cache entry with key {0} and value {1} from the local cache", key, value); //$NON-NLS-1$
				}
			}

			// the only way this can return a false value
			// is if the distributed remove fails.
			return removed;
		}

		@Override
		public Collection<CacheEntry> values() {
			// Iteration, ceiling and higher lookups exist only on the local map. Matcher-based
			// invalidation therefore needs a local cache.
			throw new UnsupportedOperationException("Iterating over the elements in a distributed distributedMap is not supported."); //$NON-NLS-1$
		}

		@Override
		public CacheEntry higherValue(K key) {
			throw new UnsupportedOperationException("This operation is not supported on a distributed map."); //$NON-NLS-1$
		}
		
		@Override
		public CacheEntry ceilingValue(K key) {
			throw new UnsupportedOperationException("This operation is not supported on a distributed map."); //$NON-NLS-1$
		}

		class DistributedValueSerializer implements IDistributedMap.Serializer<DistributedValue,byte[]> {

			private final IDistributedMap.Serializer<V, byte[]> baseSerializer;

			public DistributedValueSerializer(IDistributedMap.Serializer<V, byte[]> serializer) {
				this.baseSerializer = serializer;
			}

			@Override
			public DistributedValue deserialize(byte[] byteFormat) throws DistributedOperationException {

				ByteArrayInputStream stream = new ByteArrayInputStream(byteFormat);
				try {
					DataInputStream dStream = new DataInputStream(stream);
					try {
						// first read the uuid for the cache entry
						String uuid = dStream.readUTF();

						// second read the actual value for this cache entry.
						// if no value is stored, the length is -1.
						V valueObject;
						int valueLength = dStream.readInt();
						// A length of -1 marks an absent value, matching what serialize writes for
						// null.
						if(valueLength < 0) {
							valueObject = null;
						}
						else {
							byte[] valueBytes = new byte[valueLength];
							dStream.read(valueBytes);

							valueObject = baseSerializer.deserialize(valueBytes);
						}

						// now read in the invalidators in a loop.
						// the invalidator at the head of the list is the
						// last one in the stream.  for each invalidator,
						// the transaction uuid is a value that can be used
						// to lookup the transaction status in the
						// ITransactionStatusSource
						int numInvalidators = dStream.readInt();
						DistributedInvalidator lastInvalidator = null;
						for(int i = 0; i < numInvalidators; ++i) {
							String transactionUUID = dStream.readUTF();
							String invalidatorUUID = dStream.readUTF();

							// Each read invalidator is prepended, so the last one read becomes the
							// head.
							lastInvalidator = new DistributedInvalidator(transactionUUID, invalidatorUUID, lastInvalidator);
						}

						DistributedValue value = new DistributedValue(uuid, valueObject, lastInvalidator);
						return value;
					}
					finally {
						dStream.close();
					}
				}
				catch(IOException exp) {
					throw new DistributedOperationException("This should never happen because we are working with a ByteArrayInputStream.", exp); //$NON-NLS-1$
				}
				finally {
					try {
						stream.close();
					}
					catch(IOException exp) {
						// this should never happen because this is a ByteArrayInputStream.
					}
				}
			}

			@Override
			public byte[] serialize(DistributedValue value) throws DistributedOperationException {

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				try {
					DataOutputStream dStream = new DataOutputStream(stream);
					try {
						// first write out the uuid for the cache entry
						dStream.writeUTF(value.uuid);

						// second write out the actual value for this cache entry.
						// if there is no value, write out -1 as the length and no bytes.
						if(value.value == null) {
							dStream.writeInt(-1);
						}
						else {
							byte[] valueBytes = baseSerializer.serialize(value.value);
							dStream.writeInt(valueBytes.length);
							dStream.write(valueBytes);
						}

						// now write out the uuids of each invalidator in a loop in such a way
						// that the invalidator at the head of the list will be the last
						// one in the stream.  for each invalidator in the chain, the
						// transaction uuid is a value that can be used to lookup the transaction
						// status in the ITransactionStatusSource
						LinkedList<DistributedInvalidator> allInvalidators = new LinkedList<DistributedInvalidator>();
						// The chain is written tail first so that deserialize rebuilds it in the
						// same order. For the chain A->B->C the stream holds C, B, A, and reading
						// yields C, then B->C, then A->B->C.
						for(DistributedInvalidator invalidator = value.invalidators; invalidator != null; invalidator = invalidator.next) {
							allInvalidators.addFirst(invalidator);
						}
						dStream.writeInt(allInvalidators.size());
						for(DistributedInvalidator invalidator; (invalidator = allInvalidators.poll()) != null; ) {
							dStream.writeUTF(invalidator.transactionUUID);
							dStream.writeUTF(invalidator.invalidatorUUID);
						}
					}
					finally {
						dStream.close();
					}
				}
				catch(IOException exp) {
					throw new DistributedOperationException("This should never happen because we are working with a ByteArrayOutputStream.", exp); //$NON-NLS-1$
				}
				finally {
					try {
						stream.close();
					}
					catch(IOException exp) {
						// this should never happen because this is a ByteArrayOutputStream.
					}
				}

				return stream.toByteArray();
			}
		}
	}
	
	private final IBackingMap<K,CacheEntry> cache;
	protected final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();
	protected final Policy<K,I,V,C,E> policy;
	protected final PolicyForUncacheable<K,V> uncacheablePolicy;
	protected final InvalidationMatcher<K> globalInvalidators = new InvalidationMatcher<K>();
	protected final ReferenceQueue<Object> globalIVRefQueue = new ReferenceQueue<Object>();
	private final Log log;

	private final ITransactionStatusSource statusSource;

	public TransactionalCache(Policy<K,I,V,C,E> policy) throws TeamRepositoryException {
		this(policy, null, null, null, null);
	}

    public TransactionalCache(Policy<K,I,V,C,E> policy, IDistributedOperationService distributedOperationService, String cacheName, IDistributedMap.Serializer<I,String> keySerializer, IDistributedMap.Serializer<V,byte[]> valueSerializer) throws TeamRepositoryException {
		this(policy,
			 createTransactionStatusSource(distributedOperationService),
			 distributedOperationService,
			 cacheName,
			 keySerializer,
		     valueSerializer);
	}

    public TransactionalCache(Policy<K,I,V,C,E> policy, ITransactionStatusSource statusSource, IDistributedOperationService distributedOperationService, String cacheName, IDistributedMap.Serializer<I,String> keySerializer, IDistributedMap.Serializer<V,byte[]> valueSerializer) throws TeamRepositoryException {
    	// A distributed cache resolves remote transaction ids through the status source, so one is
    	// required whenever a distributed service is given.
    	if(distributedOperationService != null && statusSource == null) {
    		throw new IllegalArgumentException("The statusSource argument must not be null if the distributedOperationService argument is non-null");  //$NON-NLS-1$
    	}

    	// cacheName is allowed to be null (in the case that the cache is not named)
    	this.log = LogFactory.getLog(getClass().getName() + (cacheName == null ? "" : ("." + cacheName))); //$NON-NLS-1$ //$NON-NLS-2$

    	this.policy = policy;

		if (policy instanceof PolicyForUncacheable) {
			this.uncacheablePolicy = (PolicyForUncacheable<K,V>)policy;
		}
		else {
			this.uncacheablePolicy = new AlwaysCachePolicy();
		}

		// Without a distributed service the cache is purely local and no status source is kept.
		if(distributedOperationService == null) {
	    	this.cache = new LocalBackingMap();
			this.statusSource = null;
		}
		else {
	    	this.cache = new DistributedTransactionalBackingMap(distributedOperationService, cacheName, keySerializer, valueSerializer);
			this.statusSource = statusSource;
		}
	}

	private static ITransactionStatusSource createTransactionStatusSource(IDistributedOperationService distributedOperationService) throws TeamRepositoryException {
		if(distributedOperationService == null) {
			return null;
		}

		return new DistributedTransactionStatusSource(distributedOperationService);
	}

	/**
	 * Formatting happens only when debug logging is enabled.
	 */
	private final void debug(String message, Object... args) {
		if(log.isDebugEnabled()) {
			log.debug(NLS.bind(message, args));
		}
	}
	
	@Override
	public IFutureValue<V> get(K key, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		Compute1AndCache task = new Compute1AndCache();
		return getWithTask(key, context, curTxnStatus, task);
	}

	@Override
	public V getComplete(K key, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {

		// Retries while the obtained future turns out cancelled, for example one abandoned by a
		// failed computation on another thread or a cleared value.
		for(;;) {
			Future<V> fV = get(key, context, curTxnStatus);
			try {
				V value = getValue(fV);
				return value;
			}
			catch(CancellationException e) {
				continue;
			}
		}
	}
	
	/**
	 * Unwraps the computation's own exception. Checked exceptions other than
	 * TeamRepositoryException come out wrapped in UndeclaredThrowableException.
	 */
	private <E> E getValue(Future<E> fv) throws TeamRepositoryException {
        try {
            E value = fv.get();
            return value;
        } 
        catch (ExecutionException e) {
            Throwable cause = e.getCause();
            try {
                throw cause;
            } 
            catch(TeamRepositoryException ex) {
                throw ex;
            }
            catch(RuntimeException ex) {
                throw ex;
            }
            catch (Error ex) {
                throw ex;
            }
            catch (Throwable ex) {
                throw new UndeclaredThrowableException(ex);
            }
        } 
        catch (InterruptedException e) {
            throw new InternalRepositoryException(e);
        }
	}

	@Override
	public IFutureValue<V> getIfPresent(K key, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		return getWithTask(key, null, curTxnStatus, null);
	}

	private IFutureValue<V> getWithTask(K key, C context, ITransactionStatus curTxnStatus, Compute1AndCache task) throws TeamRepositoryException, InternalRepositoryException {
		// Reference queues are drained first so entries whose futures or transactions were
		// collected are cleaned before the lookup.
		if(curTxnStatus != null) {
		    validateCurTxnStatus(curTxnStatus);
		}
		scrub();
		try {
		    IFutureValue<V> fV = internalGet(key, task, context, curTxnStatus);
		    fV = ensureFutureIsNotBlocking(fV, key, task, context);
			return fV;
		} catch (InterruptedException e) {
			throw new InternalRepositoryException(e);
		}
	}

	private IFutureValue<V> ensureFutureIsNotBlocking(IFutureValue<V> fV, K key, ComputeTask task, C context) throws InterruptedException, TeamRepositoryException {
		// Waiting on our own task would block on work this thread itself must do.
		if(task == fV) {
			// the returned future is our own task.
			// just return it.
			return fV;
		}

		try {
			if(fV != null) {
			    // Another thread's future gets at most one second. A value that needs three
			    // seconds elsewhere is recomputed here after one, and the slower future stays in
			    // the cache entry.
			    fV.get(1, TimeUnit.SECONDS);
			}
			return fV;
		} catch (TimeoutException e) {
			// the value is taking too long on another thread, so
			// compute it on the current thread instead.
			if (task != null) task.compute(key, context);
			return task;
		}
	}

	@Override
	public List<Future<V>> get(Collection<? extends K> keys, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		if(curTxnStatus != null) {
		    validateCurTxnStatus(curTxnStatus);
		}
		if(keys == null) {
			throw new IllegalArgumentException(NEED_KEY_MSG);
		}
		if(keys.isEmpty()) {
			return Collections.emptyList();
		}
		scrub();

		// Capacity size*4/3 avoids rehashing at the default 0.75 load factor, e.g. 30 keys give 40
		// buckets and 40*0.75 = 30.
		Map<K,Future<V>> resultMap = new HashMap<K,Future<V>>((keys.size() * 4) / 3);
		Map<K,IFutureValue<V>> futuresOwnedByADifferentThread = new HashMap<K,IFutureValue<V>>();

		debug("In a multi-get for the following keys: {0}", keys); //$NON-NLS-1$

		ComputeMultipleAndCache multiTask = new ComputeMultipleAndCache();
		Set<ComputeLaterAndSet> createdTasks = new HashSet<ComputeLaterAndSet>((keys.size() * 4) / 3);
		try {
			boolean doCompute = false;
			for (K key : keys) {
				try {
					ComputeLaterAndSet task = new ComputeLaterAndSet(multiTask);
					debug("Creating task {0} to compute key {1}", task, key); //$NON-NLS-1$
					createdTasks.add(task);
					IFutureValue<V> fV = internalGet(key, task, context, curTxnStatus);
					// Only a future created by this call needs computing in this batch. Any other
					// future belongs to a computation started elsewhere.
					if(createdTasks.contains(fV)) {
						debug("Marking task {0} as needing computation key {1}", fV, key); //$NON-NLS-1$
						// if we own the Future that was returned, then
						// this key/value must be computed as part of this
						// multi-compute.  force a compute at the end.
						doCompute = true;
						resultMap.put(key, fV);
					}
					else {
						// someone else owns this task
						debug("Found task {0} owned by a different thread for key {1}", fV, key); //$NON-NLS-1$
						futuresOwnedByADifferentThread.put(key, fV);
					}
				}
				catch(InterruptedException e) {
					throw new InternalRepositoryException(e);
				}
			}
			if(doCompute) {
				// some keys were registered as needed, so
				// compute them now
				multiTask.compute(context);
			}
			else {
				// nobody needed compute, so just abort cleanly
				multiTask.cancel(false);
			}
		}
		finally {
			// ensure we clean up and no other tasks or threads hang
			// around waiting on us if an exception is thrown.
			if(!multiTask.isDone()) {
				multiTask.cancel(false);
			}
		}
		
		// Other threads' futures are waited on only after this thread's own batch is done, so that
		// batch is not delayed. Each such key waits up to one second before being recomputed in a
		// second batch.
		debug("Starting the second phase of the multi-get"); //$NON-NLS-1$

		createdTasks = new HashSet<ComputeLaterAndSet>((futuresOwnedByADifferentThread.size() * 4) / 3);
		ComputeMultipleAndCache secondPhaseMultiTask = new ComputeMultipleAndCache();
		try {
			boolean doCompute = false;
			for(Map.Entry<K,IFutureValue<V>> existingEntry : futuresOwnedByADifferentThread.entrySet()) {
				K key = existingEntry.getKey();
				ComputeLaterAndSet task = new ComputeLaterAndSet(secondPhaseMultiTask);
				debug("Creating task {0} to compute key {1}", task, key); //$NON-NLS-1$
				createdTasks.add(task);
				IFutureValue<V> existingFuture = existingEntry.getValue();
				try {
					IFutureValue<V> newFuture = ensureFutureIsNotBlocking(existingFuture, key, task, context);
					if(createdTasks.contains(newFuture)) {
						debug("Marking task {0} as needing computation key {1}", newFuture, key); //$NON-NLS-1$
						// if we own the Future that was returned, then
						// this key/value must be computed as part of this
						// multi-compute.  force a compute at the end.
						doCompute = true;
					}
					else {
						// someone else owns this task
						debug("Found task {0} owned by a different thread for key {1}", newFuture, key); //$NON-NLS-1$
					}
					resultMap.put(key, newFuture);
				}
				catch(InterruptedException e) {
					throw new InternalRepositoryException(e);
				}
			}
			if(doCompute) {
				// some keys were registered as needed, so
				// compute them now
				secondPhaseMultiTask.compute(context);
			}
			else {
				// nobody needed compute, so just abort cleanly
				secondPhaseMultiTask.cancel(false);
			}
		}
		finally {
			// ensure we clean up and no other tasks or threads hang
			// around waiting on us if an exception is thrown.
			if(!secondPhaseMultiTask.isDone()) {
				secondPhaseMultiTask.cancel(false);
			}
		}
		
		// Results follow the order of the input keys.
		List<Future<V>> results = new ArrayList<Future<V>>(keys.size());
		for(K key : keys) {
			results.add(resultMap.get(key));
		}

		// now return the futures in the correct order
		return results;
	}

	/*
	 * Looks up the entry for the key and returns a usable future for it.  If the
	 * cached value cannot be used, the given task is installed (when possible) and
	 * computed.  Retries whenever the cache entry changed concurrently.
	 */
	private IFutureValue<V> internalGet(K key, ComputeTask task, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException, InterruptedException {
		CacheEntry ce;
		CacheEntry newEntry;
		do {
			ce = cache.get(key);
			if(ce == null) {
				policy.cacheMiss(key);
				if(task == null) {
					return null;
				}
				
				// Transactions whose transactionType() is 8 never install an entry. The value is
				// computed on this thread and returned without touching the cache.
				if (curTxnStatus != null && curTxnStatus.transactionType() == 8) {
					task.compute(key, context);
			        return task;
				}
				else {
					ce = new CacheEntry(key, task, null, null);
					CacheEntry other = putIfAbsent(key, ce);
					if(other == null) {
					   task.compute(key, context);
					   policy.cacheAdded(key);
					   return task;
					}
					else {
					   ce = other;
					}
				}
			}
			
			EntryStatus es = ce.getEntryStatus(curTxnStatus);
			if(es == EntryStatus.LOCALLY_INVALID) {
				IFutureValue<V> result = ce.getLocalFuture(task, context, curTxnStatus);
				return result;
			}
			else if(es == EntryStatus.REMOTELY_INVALID) {
				policy.cacheMiss(key);
				if(task == null) {
					return null;
				}
				else {
					task.compute(key, context);
					return task;
				}
			}
			else if(es.isValid()) {
				// A future whose soft reference was cleared comes back as null or as an
				// UnknownValueHolder that reports cancelled. In both cases the code falls through
				// and recomputes.
				IFutureValue<V> result = ce.getFuture();
				if(result != null && !result.isCancelled()) {
					// Entries with only failed finished invalidators are rebuilt without them,
					// sharing the same future. If that replace fails it is ignored; the cached
					// value is returned either way.
					if(es == EntryStatus.VALID_BUT_DIRTY) {
						CacheEntry newEntry1 = new CacheEntry(ce);
						replace(key, ce, newEntry1);
					}
					boolean canReturnCachedValue = true;
					// The uncacheable policy is consulted only for completed values. A future
					// still being computed is returned as is.
					if(result.isDone()) {
						V v = result.get();
						canReturnCachedValue = uncacheablePolicy.allowCachedValue(key, v); 
					}
					if(canReturnCachedValue) {
						policy.cacheHit(key);
					    return result;
				    }
				}
			}
			else {
				
				// Reached for GLOBALLY_INVALID: a finished, non-failed transaction invalidated the
				// value. A single unambiguous new value may stand in for it.
				InvalidatorsReport report = ce.analyzeInvalidators();
				ValueHolder next = report.fV;
				if(next != null) {
					V v = next.get();
					// The entry is collapsed to a plain entry only once no invalidator is active.
					// Otherwise the new value is served but the invalidators stay.
					if(report.numActive == 0) {
						// no transaction is still active, so the entry
						// can be replaced by one holding the new value
						E extraInfo = policy.computeExtraInfo(key, v); 
						CacheEntry newEntry1 = new CacheEntry(key, next, extraInfo, null);
						if(replace(key, ce, newEntry1)) {
							policy.cacheAutoUpdated(key);
						}
					}
					boolean canReturnCachedValue = uncacheablePolicy.allowCachedValue(key, v);
					if(canReturnCachedValue) {
						policy.cacheHit(key);
						return next;
					}
				}
			}

			if(task == null) {
				return null;
			}

			// As on a miss, type 8 transactions compute privately and leave the stale entry in
			// place.
			if (curTxnStatus != null && curTxnStatus.transactionType() == 8) {
				task.compute(key, context);
		        return task;
			}
			else {
				// The new entry carries the uncomputed task as its future and keeps only
				// invalidators whose transactions are still active. It gets a fresh uuid, so the
				// backing map sees a new version.
				newEntry = new CacheEntry(ce, task);
			}
		}
		while(!replace(key, ce, newEntry));
		// The task is computed only after the entry holding it has been published. Concurrent
		// readers therefore find it and wait on it instead of starting their own computation. The
		// task also stays not done across failed retries of the loop, which the CacheEntry(ce,
		// futureValue) constructor requires.
		task.compute(key, context);
		policy.cacheInvalidated(key);
		return task;
	}

	/**
	 * Rejects a missing status and a transaction that has already finished.
	 */
	private void validateCurTxnStatus(ITransactionStatus curTxnStatus) throws IllegalArgumentException {
		if(curTxnStatus == null) {
			throw new IllegalArgumentException(NEED_TX_STATUS_MSG);
		}
		if(curTxnStatus.isDone()) {
			throw new IllegalArgumentException(MUST_BE_IN_TX_MSG);
		}
	}

	@Override
	public void invalidateInTxn(K key, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		validateCurTxnStatus(curTxnStatus);
		ValueHolder fV = null;
		internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
	}
	
	/**
	 * Drops the global value of the entry, so that the next read outside the transactions that
	 * hold invalidators computes it again. Invalidators of active transactions stay on the entry;
	 * an entry left with none is removed.
	 */
	@Override
	public void invalidateGlobalValue(K key) throws TeamRepositoryException {
		boolean interrupted = false;
		try {
			for(;;) {
				CacheEntry ce = cache.get(key);
				if(ce == null) {
					return;
				}
				try {
					CacheEntry newEntry = new CacheEntry(ce, (IFutureValue<V>) null);
					boolean done = newEntry.head == null ? remove(key, ce) : replace(key, ce, newEntry);
					if(done) {
						break;
					}
				}
				catch(InterruptedException e) {
					interrupted = true;
				}
			}
			policy.cacheInvalidated(key);
		}
		finally {
			if(interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void replaceInTxn(K key, V value, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		validateCurTxnStatus(curTxnStatus);
		ValueHolder fV = new ValueHolder(value);
		internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
	}
	
	private void internalReplaceInTxnNoInterrupt(K key, ValueHolder futureInTxn, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		// The invalidation must not be lost to an interrupt. It is retried until it completes, and
		// the interrupt flag is restored afterwards.
		boolean interrupted = false;
		try {
			for(;;) {
				try {
					internalReplaceInTxn(key, futureInTxn, curTxnStatus);
					break;
				}
				catch(InterruptedException e) {
					interrupted = true;
				}
			}
		}
		finally {
			if(interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void internalReplaceInTxn(K key, ValueHolder futureInTxn, ITransactionStatus curTxnStatus) throws InterruptedException, TeamRepositoryException {
		// A value can only be replaced inside a transaction. With no transaction, only a plain
		// invalidation is allowed.
		if(curTxnStatus == null && futureInTxn != null) {
			throw new IllegalArgumentException(REPLACE_VALUE_IN_TX_MSG);
		}
		scrub();
		do {
			// fetch the entry from the cache
			CacheEntry ce = cache.get(key);
			CacheEntry newEntry;
			if(ce == null) {
				// if no cache entry was found for this key, we can just exit because the
				// absence of a cache entry implies that the value has been invalidated already
				if(curTxnStatus == null) {
					return;
				}
				else {
					// the put may fail due to a concurrent update of the entry;
					// in that case loop back around and retry.
					if(statusSource != null) {
						statusSource.registerDistributedStatus(curTxnStatus);
					}
					ce = new CacheEntry(key, curTxnStatus, futureInTxn);
					CacheEntry other = putIfAbsent(key, ce);
					if(other == null) {
						return;
					}
				}
			}
			else if(curTxnStatus == null) {
				// we are resetting the entire cache entry, just blast a simple cache entry 
				IFutureValue<V> fV = null;
				// Resets the value to "unknown" and drops finished invalidators, while
				// still-active transaction invalidators are kept.
				newEntry = new CacheEntry(ce, fV);
				if(replace(key, ce, newEntry)) {
					return;
				}
			}
			else {
				// add an invalidator for the current transaction to the entry
				if(statusSource != null) {
					statusSource.registerDistributedStatus(curTxnStatus);
				}
				// A new entry uuid marks a new version, so a distributed replace cannot confuse it
				// with the old one.
				newEntry = new CacheEntry(ce, curTxnStatus, futureInTxn, false, null);
				if(replace(key, ce, newEntry)) {
					return;
				}
			}
		}
		while(true);
	}

	@Override
	public void invalidateInTxnIfMatching(KeyMatcher<K> matcher, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		if(matcher == null) {
			throw new IllegalArgumentException(NEED_MATCHER_MSG);
		}

		if(curTxnStatus != null) {
			if(curTxnStatus.isDone()) {
				// we don't use or register status if the transaction is complete
				curTxnStatus = null;
			}
			else {
				// The global invalidator is registered before the sweep, so entries added during
				// or after the sweep are invalidated by processGlobalInvalidators on insertion.
				addGlobalInvalidator(matcher, curTxnStatus);
			}
		}

		// proceed to blast anything currently in the cache, even if we added a global invalidator
		Iterator<CacheEntry> itr = getCacheIterator();
		while(itr.hasNext()){
			CacheEntry ce = itr.next();
			K key = ce.key;
			if(matcher.matches(key)) {
				ValueHolder fV = null;
				internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
			}
		}
	}

	protected Iterator<CacheEntry> getCacheIterator() {
		return cache.values().iterator();
	}

	@Override
	public void invalidateInTxnIfMatching(KeyMatcher<K> matcher, K invalidateKey, ITransactionStatus curTxnStatus)
			throws TeamRepositoryException {
		if(matcher == null) {
			throw new IllegalArgumentException(NEED_MATCHER_MSG);
		}

		if(curTxnStatus != null) {
			if(curTxnStatus.isDone()) {
				// we don't use or register status if the transaction is complete
				curTxnStatus = null;
			}
			else {
				addGlobalInvalidator(matcher, curTxnStatus);
			}
		}

		// walk the keys upward from invalidateKey while they match
		CacheEntry ce = cache.ceilingValue(invalidateKey);
		if(ce == null) {
			return;
		}
		K cacheKey = ce.key;
		while(matcher.matches(cacheKey)) {
			ValueHolder fV = null;
			internalReplaceInTxnNoInterrupt(cacheKey, fV, curTxnStatus);
			ce = cache.higherValue(cacheKey);
			if(ce == null) {
				return;
			}
			cacheKey = ce.key;
		}
	}

	private void addGlobalInvalidator(KeyMatcher<K> matcher, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		if(cache.isClustered()) {
			throw new UnsupportedOperationException("Global invalidators can only be used on non-clustered caches"); //$NON-NLS-1$
		}
		// Lock-free push right after the sentinel head; on a lost race the new node is relinked to
		// the current first node and retried.
		InvalidationMatcher<K> old = globalInvalidators.next;
		InvalidationMatcher<K> update = new InvalidationMatcher<K>(matcher, curTxnStatus, old, globalIVRefQueue);
		while(!globalInvalidators.compareAndSetNext(old, update)) {
			old = globalInvalidators.next;
			update.setNext(old);
		}
	}

	// record extra info if and only if the entry still holds
	// the given Future
	protected void recordExtraInfo(K key, E extraInfo, IFutureValue<V> fV) throws TeamRepositoryException {
		for(;;) {
			CacheEntry ce = cache.get(key);
			if(ce == null) {
				// the entry is gone, so there is nothing to record.
				return;
			}
			IFutureValue<V> curFV = ce.getFuture();
			// Futures are compared by identity. Extra info for a superseded computation is
			// dropped, not attached to a newer value.
			if(curFV != fV) {
				// the entry holds a different Future, so this
				// extraInfo does not apply to it.
				return;
			}
			CacheEntry newEntry = new CacheEntry(ce, extraInfo);
			if(replace(key, ce, newEntry)) {
				return;
			}
		}
	}

	private void clean(K key) throws TeamRepositoryException {
		// Same interrupt handling as internalReplaceInTxnNoInterrupt: retry, then restore the
		// flag.
		boolean interrupted = false;
		try {
			for(;;) {
				try {
					internalClean(key);
					return;
				}
				catch(InterruptedException e) {
					interrupted = true;
				}
			}
		}
		finally {
			if(interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private void internalClean(K key) throws InterruptedException, TeamRepositoryException {
		CacheEntry ce = cache.get(key);
		if(ce == null) {
			// already removed
			return;
		}
		
		CacheEntry newEntry = ce.clean();
		if(newEntry == ce) {
			// the cache entry can't be purged yet and the entry doesn't need to
			// be updated, so just exit.
			return;
		}

		// A single attempt: if another thread changed the entry first, that change stands and
		// nothing is retried.
		if(newEntry == null) {
			boolean succeeded = remove(key, ce);
			if(succeeded == false) {
				return;
			}
			policy.cacheInvalidated(ce.key);
		}
		else {
			if(replace(key, ce, newEntry) == false) {
				return;
			}
			policy.cacheAutoUpdated(ce.key);
		}
	}

	private void scrub() throws TeamRepositoryException {
		// handle refs to Futures
		Reference<? extends Object> ref = null;
		// FVReferences arrive when a cached future was softly cleared. Memory anchors arrive from
		// invalidators, whose context is the cache key. Both lead to a clean of that key.
		while((ref = referenceQueue.poll()) != null) {
			K key = null;
			if(ref instanceof TransactionalCache.FVReference) {
				@SuppressWarnings("unchecked")
				FVReference fvRef = (FVReference)ref;
				key = fvRef.key;
				fvRef.clear();
			}
			else if(ref instanceof ITransactionStatus.MemoryAnchor<?>) {
				@SuppressWarnings("unchecked")
				ITransactionStatus.MemoryAnchor<K> anchor = (ITransactionStatus.MemoryAnchor<K>)ref;
				key = anchor.getContext();
				anchor.clearContext();
			}
			else {
				continue;
			}
			if(key == null) {
				// sanity check
				continue;
			}
			// clean up the associated cache entry
			clean(key);
		}
		
		// handle refs to InvalidationMatchers
		if(globalIVRefQueue.poll() != null) {
			// first drain the queue; a single sweep of the
			// list handles all enqueued references.
			while(globalIVRefQueue.poll() != null);
			
			// do a full sweep of the list and remove all
			// matchers whose transaction is done
			InvalidationMatcher<K> prev = globalInvalidators;
			InvalidationMatcher<K> matcher = prev.next;
			while(matcher != null) {
				if(matcher.status.isDone()) {
					// unlink the matcher without losing
					// entries introduced in other threads.
					InvalidationMatcher<K> next = matcher.next;
					// A failed unlink leaves the done matcher for a later sweep rather than
					// retrying here.
					if(!prev.compareAndSetNext(matcher, next)) {
						// another thread changed the link; move on.
						prev = matcher;
					}
					matcher = next;
				}
				else {
					prev = matcher;
					matcher = matcher.next;
				}
			}
		}
	}

	protected ValueHolder mergeValues(IFutureValue<V> existingValue, List<ValueHolder> newValues) {
		// only a single new value can be chosen unambiguously
		if(newValues.size() == 1) {
			return newValues.get(0);
		}

		// with no or multiple new values, there is no value to use
		return null;
	}

	@Override
	public void putIfAbsent(K key, V value) throws TeamRepositoryException {
		CacheEntry newEntry = new CacheEntry(key, new ValueHolder(value), null, null);
		putIfAbsent(key, newEntry);
	}

	private CacheEntry putIfAbsent(K key, CacheEntry newEntry) throws TeamRepositoryException {
		CacheEntry conflictingEntry = cache.putIfAbsent(key, newEntry);
		if(conflictingEntry == null) {
			// a new entry may still be subject to active global invalidators
			processGlobalInvalidators(key);
			E oldExtraInfo = null;
			E newExtraInfo = newEntry.getExtraInfo();
			if(oldExtraInfo == newExtraInfo) {
				return null;
			}
			policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
			return null;
		}
		return conflictingEntry;
	}

	private void processGlobalInvalidators(K key) throws TeamRepositoryException {
		InvalidationMatcher<K> prev = globalInvalidators;
		InvalidationMatcher<K> matcher = prev.next;
		while(matcher != null) {
			// Done matchers are unlinked on the way. If the unlink races with another thread, the
			// matcher stays and is skipped.
			if(matcher.status.isDone()) {
				// unlink matchers whose transaction is done
				InvalidationMatcher<K> next = matcher.next;
				if(!prev.compareAndSetNext(matcher, next)) {
					prev = matcher;
				}
				matcher = next;
				continue;
			}
			if(matcher.matcher.matches(key)) {
				ValueHolder fV = null;
				internalReplaceInTxnNoInterrupt(key, fV, matcher.status);
			}
			prev = matcher;
			matcher = matcher.next;
		}
	}

	private boolean replace(K key, CacheEntry oldEntry, CacheEntry newEntry) throws TeamRepositoryException {
		boolean didReplace = cache.replace(key, oldEntry, newEntry);
		if(!didReplace) {
			return false;
		}
		E oldExtraInfo = oldEntry.getExtraInfo();
		E newExtraInfo = newEntry.getExtraInfo();
		// extraInfoChanged is reported only for a successful swap whose extra info differs by
		// reference, not by equals.
		if(oldExtraInfo == newExtraInfo) {
			return true;
		}
		K oldKey = oldEntry.key;
		policy.extraInfoChanged(oldKey, oldExtraInfo, newExtraInfo);
		return true;
	}

	private boolean remove(K key, CacheEntry oldEntry) throws TeamRepositoryException {
		boolean didRemove = cache.remove(key, oldEntry);
		if(!didRemove) {
			return false;
		}
		E oldExtraInfo = oldEntry.getExtraInfo();
		E newExtraInfo = null;
		if(oldExtraInfo == newExtraInfo) {
			return true;
		}
		policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
		return true;
	}

	@Override
	public void invalidateAllInTxn(ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		if(cache.isClustered()) {
			throw new UnsupportedOperationException("Invalidating call cache entries can only be used on non-clustered caches"); //$NON-NLS-1$
		}
		validateCurTxnStatus(curTxnStatus);
		// Entries are dropped at once. The transaction is only validated, not recorded, and only
		// the local map is cleared.
		cache.clear();
	}
	
	public static interface Policy<K,I,V,C,E> {
	  // the internal key used in the backing map
	  I toInternalKey(K key);
	  
      // participate in the population of the cache in the absence of a cached value
      V computeValue(K key, C context) throws TeamRepositoryException;

      /**
       * The callback's put must be called for each computed key. Keys never put end up cancelled.
       */
      void computeValues(Collection<K> key, C context, ComputeCallback<K,V> callback) throws TeamRepositoryException;
      
      /**
       * Compute extra information to associate with the current value.
       * @param key
       * @param value the newly computed value.
       * @return extra information to associate with the value.
       */
      E computeExtraInfo(K key, V value); 
      
      // allow information to be associated with the states of fields in the cache
	  void cacheInvalidated(K key);
	  void cacheMiss(K key);
	  void cacheHit(K key);
	  void cacheAdded(K key);
	  void cacheAutoUpdated(K key);
	  void extraInfoChanged(K key, E oldExtra, E newExtra);
	}
	
	/**
	 * Implemented by policies that report the activity of their cache to the counter service:
	 * counters for the cache as a whole and for each key type, and the updates made to them.
	 */
	public static interface ICacheCounterServiceProvider<K> {

	  IScalarCounter createScalarCounter(String counterId);

	  IScalarCounter createScalarCounterForType(K key, String counterId);

	  IRangeCounter createRangeCounterForType(K key);

	  void incrementCounter(IScalarCounter counter, int count);

	  void updateCounter(IRangeCounter counter, double value);

	  void decrementCounter(IScalarCounter counter, int count);

	  ICounterService getCounterService();
	}

	public static interface PolicyForUncacheable<K,V> {

		/**
		 * check to see if the current cached value should be returned
		 * to the callers
		 * @param key
		 * @param v
		 */
        boolean allowCachedValue(K key, V v);
	}
	
	public static interface ComputeCallback<K,V> {
		void put(K key, V value) throws TeamRepositoryException;
	}
	
	private abstract class ComputeTask extends FutureValue<V> {

		public abstract void compute(K key, C context) throws TeamRepositoryException;

		static final String OPEN_BRACKET = "["; //$NON-NLS-1$
		static final String CANCELLED = "cancelled]"; //$NON-NLS-1$
		static final String VALUE = "value='"; //$NON-NLS-1$
		static final String CLOSE = "']"; //$NON-NLS-1$
		static final String EX = "ex='"; //$NON-NLS-1$
		static final String ACTIVE = "active]"; //$NON-NLS-1$
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(128);
			sb.append(getClass().getSimpleName());
			sb.append(OPEN_BRACKET);
			if (isDone()) {
				if (isCancelled()) {
					sb.append(CANCELLED);
				} else {
					try {
						V value = get();
						sb.append(VALUE);
						sb.append(value);
						sb.append(CLOSE);
					}
					catch (InterruptedException ex) {
						sb.append(EX);
						sb.append(ex.getMessage());
						sb.append(CLOSE);
					}
				}
			} else {
				sb.append(ACTIVE);
			}
			return sb.toString();
		}	
	}
	
	private class Compute1AndCache extends ComputeTask {
		
		@Override
		public void compute(K key, C context) throws TeamRepositoryException {
			try {
				V v = policy.computeValue(key, context);
				super.set(v);
				E extraInfo = policy.computeExtraInfo(key, v);
				recordExtraInfo(key, extraInfo, this);
			}
			finally {
				// After set this cancel has no effect. If computeValue throws, the future ends
				// cancelled, so other threads waiting on it get a CancellationException and
				// getComplete retries.
				super.cancel(false);
			}
		}
		
		/**
		 * Cancellation by callers is ignored; the value is computed
		 * on the calling thread.
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// Callers cannot cancel a computation; only compute itself ends it through
			// super.cancel.
			return false;
		}
	}
	
	private class ComputeLaterAndSet extends ComputeTask {
		
		private ComputeMultipleAndCache owner;
		
		public ComputeLaterAndSet(ComputeMultipleAndCache owner) {
			this.owner = owner;
		}
		
		@Override
		public void compute(K key, C context) throws TeamRepositoryException {
			// Only registers the key with the batch. The value arrives later through recordResult
			// when the batch runs.
			owner.addNeeded(key, this);
		}
		
		public void recordResult(V value) {
			super.set(value);
			// Releases the batch so a completed task does not keep it reachable.
			owner = null;
		}
	}

	private class ComputeMultipleAndCache extends FutureTask<Boolean> implements ComputeCallback<K,V> {
		
		private List<K> needed;
		private Map<I,List<ComputeLaterAndSet>> destinations;
		
		public ComputeMultipleAndCache() {
			super(COMPUTE_TRUE);
			needed = new ArrayList<K>();
			destinations = new HashMap<I,List<ComputeLaterAndSet>>();
		}
		
		/**
		 * Several keys can map to one internal key, so each internal key collects a list of tasks
		 * and put fans the value out to all of them.
		 */
		public void addNeeded(K key, ComputeLaterAndSet fV) {
			needed.add(key);
			I iKey = policy.toInternalKey(key);
			List<ComputeLaterAndSet> fList = destinations.get(iKey);
			if(fList == null) {
				fList = new ArrayList<ComputeLaterAndSet>(1);
			}
			destinations.put(iKey, fList);
			fList.add(fV);
		}
		
		public void compute(C context) throws TeamRepositoryException {
			try {
				policy.computeValues(needed, context, this);
				super.run();
			}
			finally {
				// After computeValues returns, keys the policy never put are cancelled rather than
				// left pending forever. Their waiters then get a CancellationException.
				cancel(false);
			}
		}
		
		@Override
		public void put(K key, V value) throws TeamRepositoryException {
			I iKey = policy.toInternalKey(key);
			List<ComputeLaterAndSet> tasks = destinations.get(iKey);
			for(ComputeLaterAndSet task : tasks) {
				doPut(key, value, task);
			}
		}

		public void doPut(K key, V value, ComputeLaterAndSet task) throws TeamRepositoryException {
			task.recordResult(value);
			E extraInfo = policy.computeExtraInfo(key, value);
			recordExtraInfo(key, extraInfo, task);
		}
		
		/**
		 * Cancel all registered futures
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// Runs at most once per instance because it nulls the collections it iterates. The
			// callers guard with isDone, which is true after run or cancel.
			boolean result = super.cancel(mayInterruptIfRunning);
			for(List<ComputeLaterAndSet> profit : destinations.values()) {
				for(ComputeLaterAndSet prt : profit) {
					prt.cancel(mayInterruptIfRunning);
				}
			}
			needed = null;
			destinations = null;
			return result;
		}
	}
	
	/**
	 * The batch future only needs to become done once run is called; its Boolean result is not
	 * used.
	 */
	final protected Callable<Boolean> COMPUTE_TRUE = new Callable<Boolean>() {

		@Override
		public Boolean call() throws Exception {
			return Boolean.TRUE;
		}
	};

	private class FVReference extends SoftReference<IFutureValue<V>> {

		public final K key;
		private volatile boolean mayHaveAFuture;

		public FVReference(K key, IFutureValue<V> future) {
			// The referent is never null: "no value" is an UnknownValueHolder registered on the
			// same queue. Its clearing therefore also reaches scrub and triggers a clean of the
			// key.
			super(future == null ? new UnknownValueHolder() : future, referenceQueue);
			this.key = key;
			this.mayHaveAFuture = future != null;
		}

		/**
		 * A false answer is sticky, because a cleared or enqueued reference never regains a
		 * referent.
		 */
		public boolean hasAFuture() {
			if(!mayHaveAFuture) {
				return false;
			}
			// a reference that is enqueued no longer holds a future
			if(isEnqueued()) {
				mayHaveAFuture = false;
				return false;
			}
			// the referent may have been cleared without being enqueued yet
			if(get() == null) {
				mayHaveAFuture = false;
				return false;
			}
			return true;
		}

		// just to be sure, we'll update our tracking if clear is called
		@Override
		public void clear() {
			super.clear();
			mayHaveAFuture = false;
		}

		static final String CLASS_TO_STRING = "FVReference[key="; //$NON-NLS-1$
		static final String MAY_HAVE_FUTURE = ";mayHaveAFuture="; //$NON-NLS-1$
		static final String IN_QUEUE = ";isEnqueued="; //$NON-NLS-1$
		static final String REF = ";ref="; //$NON-NLS-1$
		static final String CLOSE = "]"; //$NON-NLS-1$
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(128);
			sb.append(CLASS_TO_STRING);
			sb.append(key);
			sb.append(MAY_HAVE_FUTURE);
			sb.append(mayHaveAFuture);
			sb.append(IN_QUEUE);
			sb.append(this.isEnqueued());
			sb.append(REF);
			sb.append(get());
			sb.append(CLOSE);
			return sb.toString();
		}
	}

	private static class InvalidationMatcher<K> {

		protected final static AtomicReferenceFieldUpdater<InvalidationMatcher, InvalidationMatcher> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(InvalidationMatcher.class, InvalidationMatcher.class, "next"); //$NON-NLS-1$
		protected final KeyMatcher<K> matcher;
		protected final ITransactionStatus status;
		protected volatile InvalidationMatcher<K> next;
		private final ITransactionStatus.MemoryAnchor<InvalidationMatcher<K>> anchor;
		
		/**
		 * Sentinel head of the global matcher list. It has no matcher or status and is never
		 * unlinked.
		 */
		public InvalidationMatcher() {
			nextUpdater.set(this, null);
			this.matcher = null;
			this.status = null;
			this.anchor = null;
		}
		
		public InvalidationMatcher(KeyMatcher<K> matcher, ITransactionStatus status, InvalidationMatcher<K> next, ReferenceQueue<Object> queue) {
			nextUpdater.set(this, next);
			this.matcher = matcher;
			this.status = status;
			// The anchor ties the matcher to its transaction status. It is enqueued on the matcher
			// queue, whose contents scrub never treats as cache keys.
			this.anchor = status.createMemoryAnchor(this, queue);
		}
		
		public void setNext(InvalidationMatcher<K> next) {
			nextUpdater.set(this, next);
		}

		public boolean compareAndSetNext(InvalidationMatcher<K> expected, InvalidationMatcher<K> update) {
			return nextUpdater.compareAndSet(this, expected, update);
		}
	}

	protected class InvalidatorsReport {
		int numActive = 0;
		int numFailed = 0;
		int numSuccessful = 0;
		ValueHolder fV = null;

		@Override
		public String toString() {
			return NLS.bind("InvalidatorsReport[numActive={0}, numFailed={1}, numSuccessfull={2}, fV={3}]", numActive, numFailed, numSuccessful, fV); //$NON-NLS-1$
		}
	}
	
	/**
	 * Always done and never cancelled. A null value is a legitimate stored value.
	 */
	protected class ValueHolder implements IFutureValue<V> {
		private final V value;
		
		ValueHolder(V value) {
			this.value = value;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public V get() {
			return value;
		}

		@Override
		public V get(long timeout, TimeUnit unit) {
			return value;
		}

		@Override
		public V getIfSet() {
			return value;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return true;
		}
		
		@Override
		public String toString() {
			if(value == null) {
				return "null"; //$NON-NLS-1$
			}
			return value.toString();
		}
	}
	
	private class UnknownValueHolder extends ValueHolder {

		UnknownValueHolder() {
			super(null);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		/**
		 * Every read reports cancellation, so readers treat the value as unknown and recompute.
		 */
		@Override
		public V get() {
			throw new CancellationException();
		}

		@Override
		public V get(long timeout, TimeUnit unit) {
			throw new CancellationException();
		}

		@Override
		public V getIfSet() {
			throw new CancellationException();
		}

		@Override
		public boolean isCancelled() {
			return true;
		}

		@Override
		public boolean isDone() {
			return true;
		}
	}
	
	class AlwaysCachePolicy implements PolicyForUncacheable<K,V> {

		@Override
		public boolean allowCachedValue(K key, V v) {
			return true;
		}
	}

	private class Invalidator {
		
		/**
		 * A unique token for this invalidator.
		 */
		public final String uuid;

		/**
		 * The transaction that got us here.
		 */
		public final ITransactionStatus txn;

		/**
		 * The value to put into the cache when the invalidating transaction
		 * has a committed status.
		 */
		public final ValueHolder valueInTxn;

		/**
		 * The next entry in the list.
		 */
		public final Invalidator next;

		/**
		 * An anchor used to ensure that a ref is enqueued when the txn
		 * status is soft reachable.
		 */
		public final ITransactionStatus.MemoryAnchor<K> txnMemoryAnchor;

		public Invalidator(K key, ValueHolder valueInTxn, ITransactionStatus txn, String uuid, Invalidator next) {
			this.txn = txn;
			this.valueInTxn = valueInTxn;
			this.next = next;
			// Each invalidator anchors its transaction with the key as context. When the status
			// becomes collectable, scrub cleans this key.
			this.txnMemoryAnchor = txn.createMemoryAnchor(key, referenceQueue);
			// The uuid survives cloning and distribution, so local and global copies of one
			// invalidator can be matched.
			if(uuid == null) {
				uuid = UUID.generate().getUuidValue();
			}
			this.uuid = uuid;
		}

		public Invalidator(Invalidator cloneThis, Invalidator newNext) {
			this.txn = cloneThis.txn;
			this.valueInTxn = cloneThis.valueInTxn;
			this.next = newNext;
			// Clones share the anchor, so no additional reference is queued for the same
			// invalidator.
			this.txnMemoryAnchor = cloneThis.txnMemoryAnchor;
			this.uuid = cloneThis.uuid;
		}

		private static final String INVALIDATOR_TO_STRING = "Invalidator[txn="; //$NON-NLS-1$
		private static final String VALUE = ";valueInTxn='"; //$NON-NLS-1$
		private static final String CLOSE = "']"; //$NON-NLS-1$
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(128);
			sb.append(INVALIDATOR_TO_STRING);
			sb.append(txn);
			sb.append(VALUE);
			sb.append(valueInTxn);
			sb.append(CLOSE);
			return sb.toString();
		}

		public Invalidator clean(boolean keepSuccessful) throws InterruptedException {

			Invalidator newNext = null;
			if(next != null) {
				newNext = next.clean(keepSuccessful);
			}
			boolean keepThisOne = true;
			// A done transaction is kept only when keepSuccessful is set and its result is not
			// FALSE.
			if(txn.isDone()) {
				keepThisOne = false;
				if(keepSuccessful) {
					Boolean txnSucceeded = txn.get();
					if(txnSucceeded != Boolean.FALSE) {
						// completed transactions that did not fail are kept
						keepThisOne = true;
					}
				}
			}
			if(!keepThisOne) {
				return newNext;
			}
			// Returning this when nothing below changed shares the unchanged tail instead of
			// copying it.
			if(next == newNext) {
				// unchanged
				return this;
			}
			Invalidator inv = new Invalidator(this, newNext);
			return inv;
		}
		
		public Invalidator copyExcept(ITransactionStatus exceptThis) {

			Invalidator newNext = null;
			if(next != null) {
				newNext = next.copyExcept(exceptThis);
			}
			// Statuses are compared by identity, and every invalidator of that transaction is
			// removed.
			if(txn == exceptThis) {
				return newNext;
			}
			if(next == newNext) {
				// unchanged
				return this;
			}
			Invalidator inv = new Invalidator(this, newNext);
			return inv;
		}
	}

	protected class CacheEntry {

		/**
		 * the key associated with this cache entry.
		 */
		protected final K key;

		/**
		 * Soft reference to the Future holding the cached value.
		 */
		protected final FVReference futureValue;

		/**
		 * The unique identifier for this entry.  In the distributed case,
		 * the local entry carries the uuid of the global entry it was
		 * built from.
		 */
		protected final String uuid;
		
		/**
		 * The most recent status, which is also the first in the list.
		 * If this is null, then the status is effectively committed.
		 */
		protected final Invalidator head;

		protected final E extraInfo;

		public CacheEntry(K key, IFutureValue<V> futureValue, E extraInfo, String uuid) {
			this.key = key;
			this.futureValue = new FVReference(key, futureValue);
			if(uuid == null) {
				uuid = UUID.generate().getUuidValue();
			}
			this.uuid = uuid;
			this.head = null;
			this.extraInfo = extraInfo;
		}

		public CacheEntry(CacheEntry ce, IFutureValue<V> futureValue) throws InterruptedException {
			// Precondition: only a missing or not yet completed future may be installed this way.
			// The new entry drops extraInfo, gets a new uuid and keeps only active invalidators.
			if(futureValue != null && futureValue.isDone()) {
				throw new IllegalArgumentException();
			}
			this.key = ce.key;
			this.futureValue = new FVReference(key, futureValue);
			this.uuid = UUID.generate().getUuidValue();
			this.head = ce.copyInvalidators(false);
			this.extraInfo = null;
		}
		
		public CacheEntry(CacheEntry ce) throws InterruptedException {
			// this constructor is used to create a new CacheEntry mainly from one where
			// some of the invalidators have completed and others have not.
			this.key = ce.key;
			// Keeps active and successful invalidators and drops failed ones. It shares the old
			// FVReference, so no new soft reference is queued.
			this.head = ce.copyInvalidators(true);
			// share the old FVReference
			this.futureValue = ce.futureValue;
			this.uuid = UUID.generate().getUuidValue();
			this.extraInfo = ce.extraInfo;
		}

		public CacheEntry(K key, ITransactionStatus curTxnStatus, ValueHolder futureInTxn) {
			// this constructor creates an entry with a single
			// invalidator and no Future.
			this.key = key;
			// A null future is stored as an UnknownValueHolder that reports cancelled. Readers
			// then recompute instead of using the entry's value.
			this.futureValue = new FVReference(key, null);
			this.uuid = UUID.generate().getUuidValue();
			this.head = new Invalidator(key, futureInTxn, curTxnStatus, null, null);
			this.extraInfo = null;
		}

		public CacheEntry(CacheEntry ce, ITransactionStatus curTxnStatus, ValueHolder futureInTxn, boolean preserveEntryUUID, String invalidatorUUID) {
			// this constructor adds an invalidator for the given transaction
			// at the head of the existing invalidators.

			// first copy the existing invalidators and filter out any for the same transaction
			Invalidator rest = ce.head == null ? null : ce.head.copyExcept(curTxnStatus);

			this.key = ce.key;
			this.futureValue = ce.futureValue;
			// Preserving the uuid is what lets a merged local entry keep the global entry's uuid.
			// A later distributed get then sees the two as the same version.
			if(preserveEntryUUID) {
				this.uuid = ce.uuid;
			}
			else {
				this.uuid = UUID.generate().getUuidValue();
			}
			// Earlier invalidators of the same transaction are dropped by copyExcept. Repeated
			// replaceInTxn calls in one transaction therefore leave just the latest value.
			this.head = new Invalidator(key, futureInTxn, curTxnStatus, invalidatorUUID, rest);
			this.extraInfo = ce.extraInfo;
		}

		private CacheEntry(K key, FVReference futureValue, Invalidator head, E extraInfo) {
			this.key = key;
			this.futureValue = futureValue;
			this.uuid = UUID.generate().getUuidValue();
			this.head = head;
			this.extraInfo = extraInfo;
		}

		public CacheEntry(CacheEntry ce, E extraInfo) {
			// just change the extraInfo on the cache entry without disturbing
			// anything else.
			this.key = ce.key;
			this.futureValue = ce.futureValue;
			this.uuid = ce.uuid;
			this.head = ce.head;
			this.extraInfo = extraInfo;
		}

		/**
		 * Get the unique identifier for this cache entry.
		 */
		public String getUUID() {
            return uuid;
        }
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(128);
			sb.append("CacheEntry[key='").append(key.toString());  //$NON-NLS-1$
			sb.append("';").append("uuid=").append(uuid.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(";futureValue=").append(futureValue.toString());  //$NON-NLS-1$
			sb.append(";extraInfo=").append(extraInfo).append(";head->");
			for(Invalidator inv = head; inv != null; inv = inv.next) {
				sb.append("[").append(inv.toString()).append("]->"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sb.append("null]");  //$NON-NLS-1$
			return sb.toString();
		}
		
		private Invalidator copyInvalidators(boolean keepSuccessful) throws InterruptedException {
			if(head == null) {
				return null;
			}
			return head.clean(keepSuccessful);
		}

		public IFutureValue<V> getFuture() {
			if(futureValue == null) {
				return null;
			}
			IFutureValue<V> result = futureValue.get();
			return result;
		}

		public E getExtraInfo() {
			return extraInfo;
		}
		
		public IFutureValue<V> getLocalFuture(ComputeTask task, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
			if(curTxnStatus != null && !curTxnStatus.isDone()) {
				// this is a local transaction-based read.
				Invalidator inv = head;
				while(inv != null) {
					if(inv.txn == curTxnStatus) {
						break;
					}
					inv = inv.next;
				}
				// LOCALLY_INVALID guarantees the current transaction has an invalidator here, so
				// this should not be reached from internalGet.
				if(inv == null) {
					// shouldn't get here if the context is set up correctly.
					throw new IllegalArgumentException();
				}
				IFutureValue<V> fV = inv.valueInTxn;
				// A null in-transaction value means the key was invalidated within this
				// transaction. It is computed on demand and never cached.
				if(fV != null) {
					// a value was recorded within this transaction.
					policy.cacheHit(key);
					return fV;
				}
				else {
					policy.cacheMiss(key);
					if(task != null) {
						task.compute(key, context);
						return task;
					}
					else {
						return null;
					}
				}
			}
			else {
				throw new IllegalArgumentException();	
			}
		}


		/**
		 * Compute the status of the cache entry by stepping through the invalidators
		 * in the chain.
		 * 
		 * @param curTxnStatus
		 * @return the status determined by checking all the invalidators in the chain.
		 */
		public EntryStatus getEntryStatus(ITransactionStatus curTxnStatus) throws InterruptedException {
			if(head == null) {
				debug("Returning VALID report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
				return EntryStatus.VALID;
			}
			boolean hasFailedTxns = false;
			boolean globallyInvalid = false;
			boolean hasRemoteInvalidator = false;
			Invalidator inv = head;
			while(inv != null) {
				ITransactionStatus status = inv.txn;
				// The current transaction's own invalidator wins over everything else in the
				// chain, wherever it sits. Otherwise the precedence is: remote and still running,
				// then committed, then failed. For example, a chain [remote active, committed]
				// gives REMOTELY_INVALID.
				if(status == curTxnStatus) {
					// this is a match to us
					debug("Returning LOCALLY_INVALID report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
					return EntryStatus.LOCALLY_INVALID;
				}
				else if(status.isRemote() && !status.isDone(false)) {
					// a remote in-progress transaction
					hasRemoteInvalidator = true;
				}
				else if(status.isDone(true)) {
					if(status.isCancelled()) {
						hasFailedTxns = true;
					}
					else {
						// A done status whose result is neither TRUE nor FALSE counts as a
						// successful invalidation here and in analyzeInvalidators.
						Boolean txnSucceeded = status.get();
						if(txnSucceeded == Boolean.TRUE) {
							globallyInvalid = true;
						}
						else if(txnSucceeded == Boolean.FALSE) {
							hasFailedTxns = true;
						}
						else {
							globallyInvalid = true;
						}
					}
				}
				inv = inv.next;
			}
			if(hasRemoteInvalidator) {
				debug("Returning REMOTELY_INVALID report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
				return EntryStatus.REMOTELY_INVALID;
			}
			else if(globallyInvalid) {
				debug("Returning GLOBALLY_INVALID report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
				return EntryStatus.GLOBALLY_INVALID;
			}
			else if(hasFailedTxns) {
				debug("Returning VALID_BUT_DIRTY report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
				return EntryStatus.VALID_BUT_DIRTY;
			}
			debug("Returning VALID report for entry status. The cache entry was: {0}", this); //$NON-NLS-1$
			return EntryStatus.VALID;
		}

		/**
		 * Count the active, failed and successful invalidators in the chain and
		 * determine the value, if any, that can be used to rebuild the entry.
		 * 
		 * @return the report created by checking all the invalidators in the chain.
		 */
		public InvalidatorsReport analyzeInvalidators() throws InterruptedException {
			InvalidatorsReport report = new InvalidatorsReport();
			boolean sawNullValue = false;
			List<ValueHolder> successfulValues = new LinkedList<ValueHolder>();
			Invalidator inv = head;
			while(inv != null) {
				ITransactionStatus status = inv.txn;
				if(status.isDone()) {
					Boolean txnSucceeded = status.get();
					if(txnSucceeded == Boolean.TRUE) {
						// a null value here indicates nullification of the value
						++report.numSuccessful;
						ValueHolder futureValue = inv.valueInTxn;
						if(futureValue != null) {
							successfulValues.add(futureValue);
						}
						else {
							sawNullValue = true;
						}
					}
					else if(txnSucceeded == Boolean.FALSE) {
						++report.numFailed;
					}
					else {
						++report.numSuccessful;
						sawNullValue = true;
					}
				}
				else {
					++report.numActive;
				}
				inv = inv.next;
			}

			// now update the report with the value to be used for reconstruction
			if(!sawNullValue) {
				IFutureValue<V> future = getFuture();
				if(future != null) {
					report.fV = mergeValues(future, successfulValues);
				}
			}
			debug("Returning invalidator report: {0}", report); //$NON-NLS-1$
			
			return report;
		}

		/**
		 * @return a cleaned entry, this entry if nothing changed, or null if the
		 *         entry should be removed.
		 * @throws InterruptedException
		 */
		public CacheEntry clean() throws InterruptedException {
			InvalidatorsReport report = analyzeInvalidators();
			// Outcomes: null evicts the entry, this means no change, and a new entry replaces this
			// one. With successes and no active transactions the entry becomes a plain entry
			// holding the merged value. With successes and active transactions, the value and
			// extraInfo are dropped.
			if(report.numSuccessful > 0) {
				// at least one of the chained transactions has successfully completed
				if(report.numActive == 0) {
					if(report.fV == null) {
						// no usable value, so the entry should be evicted
						return null;
					}
					else {
						V v = report.fV.get();
						E extraInfo = policy.computeExtraInfo(key, v);
						CacheEntry newEntry = new CacheEntry(key, report.fV, extraInfo, null);  
						return newEntry;
					}
				}
				else {
					// some transactions are still active.  drop the value
					// and the extraInfo, and keep the remaining invalidators.
					FVReference fVRef = new FVReference(key, null);
					Invalidator newHead = copyInvalidators(true);
					E newExtraInfo = null;
					CacheEntry newEntry = new CacheEntry(key, fVRef, newHead, newExtraInfo);
					return newEntry;
				}
			}
			else {
				boolean mustKeepEntry = false;
				Invalidator newHead = null;
				if(report.numActive > 0) {
					// can't clean, but failed invalidators can be removed
					mustKeepEntry = true;
					if(report.numFailed > 0) {
						newHead = copyInvalidators(true);
					}
					else {
						newHead = head;
					}
				}
				FVReference fVRef = futureValue;
				E newExtraInfo = extraInfo;
				// A live future keeps the entry. Without one, the entry is kept only for active
				// invalidators.
				if(fVRef.hasAFuture()) {
					mustKeepEntry = true;
				}
				else if(mustKeepEntry) {
					// A reference that is already queued is swapped for a fresh empty one, so the
					// replacement entry no longer points at it.
					if(fVRef.isEnqueued()) {
						// don't rebind if we are still alive
						fVRef = new FVReference(key, null);
						newExtraInfo = null;
					}
				}
				if(!mustKeepEntry) {
					return null;
				}
				// Returning this tells internalClean that no replace or remove is needed.
				if(fVRef == futureValue && newHead == head) {
					return this;
				}
				else {
					CacheEntry newEntry = new CacheEntry(key, fVRef, newHead, newExtraInfo);
					return newEntry;
				}
			}
		}
		
		Invalidator findInvalidator(String invalidatorUUID) {
			for(Invalidator invalidator = head; invalidator != null; invalidator = invalidator.next) {
				if(invalidator.uuid.equals(invalidatorUUID)) {
					return invalidator;
				}
			}
			
			return null;
		}
	}
}
