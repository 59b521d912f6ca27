package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * @param <K> the type of the key
 * @param <I> the type of the internal key (used by the ConcurrentHashMap)
 * @param <V> the type of the value
 * @param <C> the type of the computation context
 * @param <E> the type of the extra info
 */
public class TransactionalCache<K, I, V, C, E> implements ITransactionalCache {
    /**
     * valid tells whether the shared value may be returned as it is.
     */
    private enum EntryStatus {
        VALID(true),
        VALID_BUT_DIRTY(true),
        GLOBALLY_INVALID(false),
        LOCALLY_INVALID(false);
        
        private final boolean valid;
        private EntryStatus(boolean valid) {
            this.valid = valid;
        }
        public boolean isValid() { return valid; }
    }
    
    public interface ComputeCallback<K, V> {
        public void put(K key, V value);
    }
    
    public interface Policy<K, I, V, C, E> {
        public I toInternalKey(K key);
        public V computeValue(K key, C context) throws TeamRepositoryException;
        public void computeValues(Collection<K> keys, C context, ComputeCallback<K, V> callback) throws TeamRepositoryException;
        public E computeExtraInfo(K key, V value);
        
        public void cacheInvalidated(K key);
        public void cacheMiss(K key);
        public void cacheHit(K key);
        public void cacheAdded(K key);
        public void cacheAutoUpdated(K key);
        public void extraInfoChanged(K key, E oldExtraInfo, E newExtraInfo);
    }
    
    static final String NEED_KEY_MSG = Messages.getServerString("TransactionalCache.needTheKey"); //$NON-NLS-1$
    static final String NEED_INTERNAL_KEY_MSG = Messages.getServerString("TransactionalCache.needInternalKey"); //$NON-NLS-1$
    static final String NEED_TX_STATUS_MSG = Messages.getServerString("TransactionalCache.needTxStatus"); //$NON-NLS-1$
    static final String MUST_BE_IN_TX_MSG = Messages.getServerString("TransactionalCache.mustBeInTx"); //$NON-NLS-1$
    static final String REPLACE_VALUE_IN_TX_MSG = Messages.getServerString("TransactionalCache.mustNotReplaceValue"); //$NON-NLS-1$
    static final String NEED_MATCHER_MSG = Messages.getServerString("TransactionalCache.needMatcher"); //$NON-NLS-1$
    
    static final String CLASS_TO_STRING = "CacheEntry[key='"; //$NON-NLS-1$
    static final String FUTURE_VALUE = "';futureValue="; //$NON-NLS-1$
    static final String EXTRA_INFO = ";extraInfo="; //$NON-NLS-1$
    static final String HEAD = ";head->"; //$NON-NLS-1$
    static final String OPEN_BRACKET = "["; //$NON-NLS-1$
    static final String CLOSE_ARROW = "]->"; //$NON-NLS-1$
    static final String NULL = "null]"; //$NON-NLS-1$
    
    private class CacheEntry {
        protected final K key;
        protected final FVReference futureValue;
        
        protected final Invalidator head;
        
        protected final E extraInfo;

        /**
         * The value is set by a caller that originates a task to fetch a value possibly asynchronously.
         */
        public CacheEntry(K key, IFutureValue<V> futureValue, E extraInfo) {
            this.key = key;
            this.futureValue = new FVReference(key, futureValue);
            this.head = null;
            this.extraInfo = extraInfo;
        }
        
        /**
         * Replaces the value with one that is not yet computed and drops the invalidators of completed transactions.
         */
        public CacheEntry(CacheEntry ce, IFutureValue<V> futureValue) throws InterruptedException {
            // The replacement future must be null or still pending.
            if ((futureValue != null) && futureValue.isDone()) throw new IllegalArgumentException();
            this.key = ce.key;
            this.futureValue = new FVReference(key, futureValue);
            this.head = ce.copyInvalidators(false);
            this.extraInfo = null;
        }
        
        /**
         * Keeps the value and drops the invalidators of failed transactions.
         */
        public CacheEntry(CacheEntry ce) throws InterruptedException {
            this.key = ce.key;
            this.head = ce.copyInvalidators(true);
            this.futureValue = ce.futureValue;
            this.extraInfo = ce.extraInfo;
        }
        
        /**
         * The value is updated by a caller that originates an invalidator in a transaction. 
         * In this case, the current value may be unknown.
         */
        public CacheEntry(K key, ITransactionStatus curTxnStatus, ValueHolder futureInTxn) {
            this.key = key;
            this.futureValue = new FVReference(key, null);
            this.head = new Invalidator(key, futureInTxn, curTxnStatus, null);
            this.extraInfo = null;
        }
        
        /**
         * Adds an invalidator for the given transaction, replacing any earlier invalidator of that transaction.
         */
        public CacheEntry(CacheEntry ce, ITransactionStatus curTxnStatus, ValueHolder futureInTxn) {
            final Invalidator rest = (ce.head == null) ? null : ce.head.copyExcept(curTxnStatus);
            this.key = ce.key;
            this.futureValue = ce.futureValue;
            this.head = new Invalidator(key, futureInTxn, curTxnStatus, rest);
            this.extraInfo = ce.extraInfo;
        }

        /**
         * Creates an entry from the given parts.
         */
        private CacheEntry(K key, FVReference futureValue, Invalidator head, E extraInfo) {
            this.key = key;
            this.futureValue = futureValue;
            this.head = head;
            this.extraInfo = extraInfo;
        }

        /**
         * Copies the entry with new extra info.
         */
        public CacheEntry(CacheEntry ce, E extraInfo) {
            this.key = ce.key;
            this.futureValue = ce.futureValue;
            this.head = ce.head;
            this.extraInfo = extraInfo;
        }
        
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(key.toString()).append(FUTURE_VALUE).append(futureValue.toString());
            sb.append(EXTRA_INFO).append(extraInfo);
            sb.append(HEAD);
            for (Invalidator inv = this.head; inv != null; inv = inv.next) {
                sb.append(OPEN_BRACKET).append(inv.toString()).append(CLOSE_ARROW);
            }
            sb.append(NULL);
            return sb.toString();
        }
        
        private Invalidator copyInvalidators(boolean keepSuccessful) throws InterruptedException {
            if (this.head == null) {
                return null;
            }
            return this.head.clean(keepSuccessful);
        }
        
        public IFutureValue<V> getFuture() {
            if (this.futureValue == null) return null;
            final IFutureValue<V> result = this.futureValue.get();
            return result;
        }
        
        public E getExtraInfo() {
            return this.extraInfo;
        }
        
        /**
         * Only valid after getEntryStatus returned LOCALLY_INVALID, so the transaction's
         * invalidator must be in the list. A computed task is not stored in the entry, so every
         * such read without a known value computes again. Its recordExtraInfo call finds another
         * future in the entry and changes nothing.
         */
        public IFutureValue<V> getLocalFuture(ComputeTask task, C context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
            // NOTE it is never legal to get a local future using a completed transaction status
            if (curTxnStatus == null || curTxnStatus.isDone()) throw new IllegalArgumentException();
            Invalidator inv;
            for (inv = this.head; ; inv = inv.next) {
                if (inv == null) throw new IllegalArgumentException();
                if (inv.txn == curTxnStatus) break;
            }
            final IFutureValue<V> fV = inv.valueInTxn;
            if (fV != null) {
                policy.cacheHit(key);
                return fV;
            } else {
                policy.cacheMiss(key);
                if (task != null) {
                    task.compute(key, context);
                    return task;
                } else {
                    return null;
                }
            }
        }
        
        /**
         * The caller's own invalidator wins over everything, so a transaction reads its own
         * writes. Another transaction that committed, or whose outcome is unknown, makes the
         * shared value stale. Failed or cancelled ones leave it correct but leave dead nodes
         * (VALID_BUT_DIRTY). Still-active transactions of others do not affect this reader.
         */
        public EntryStatus getEntryStatus(ITransactionStatus curTxnStatus) throws InterruptedException {
            if (this.head == null) {
                return EntryStatus.VALID;
            }
            boolean hasFailedTxns = false;
            boolean globallyInvalid = false;
            for (Invalidator inv = this.head; inv != null; inv = inv.next) {
                final ITransactionStatus status = inv.txn;
                if (status == curTxnStatus) {
                    return EntryStatus.LOCALLY_INVALID;
                } else if (status.isDone(true)) {
                    if (status.isCancelled()) {
                        hasFailedTxns = true;
                        continue;
                    }
                    final Boolean txnSucceeded = status.get();
                    if (txnSucceeded == Boolean.TRUE) {
                        globallyInvalid = true;
                    } else if (txnSucceeded == Boolean.FALSE) {
                        hasFailedTxns = true;
                    } else {
                        globallyInvalid = true;
                    }
                }
            }
            if (globallyInvalid) {
                return EntryStatus.GLOBALLY_INVALID;
            } else if (hasFailedTxns) {
                return EntryStatus.VALID_BUT_DIRTY;
            } else {
                return EntryStatus.VALID;
            }
        }
        
        /**
         * Returns a value only when every invalidator is finished and exactly one committed with a
         * known value. That value can then become the shared value without a fetch. Any active
         * invalidator returns null because its commit could still change the value.
         */
        public IFutureValue<V> getSoleProvisionalValue() throws InterruptedException {
            if (this.head == null) {
                return null;
            }
            boolean first = true;
            IFutureValue<V> foundFV = null;
            for (Invalidator inv = this.head; inv != null; inv = inv.next) {
                final ITransactionStatus status = inv.txn;
                if (!status.isDone(true)) {
                    // must wait
                    return null;
                }
                final Boolean txnSucceeded = status.get();
                if (txnSucceeded == Boolean.FALSE) {
                    continue;
                } else if (txnSucceeded == Boolean.TRUE) {
                    if (!first) {    
                        return null;
                    }
                    first = false;
                    foundFV = inv.valueInTxn;
                    if (foundFV == null) {
                        // sole invalidator is unknown!
                        return null;
                    }
                } else {
                    // unknown -> must be dirty
                    return null;
                }
            }
            return foundFV;
        }
        
        /**
         * Rebuilds the entry from the outcome of its invalidators. One committed transaction with
         * a known value and none active gives a fresh entry holding that value. Two or more
         * committed give null (remove the entry). Committed plus active keeps the non-failed
         * invalidators and drops the value. With nothing committed, the entry is kept while an
         * invalidator is active or the value is still reachable.
         */
        public CacheEntry clean() throws InterruptedException {
            int numActive = 0;
            int numFailed = 0;
            int numSuccessful = 0;
            ValueHolder fV = null;
            for (Invalidator inv = this.head; inv != null; inv = inv.next) {
                final ITransactionStatus status = inv.txn;
                if (status.isDone()) {
                    final Boolean txnSucceeded = status.get();
                    if (txnSucceeded == Boolean.TRUE) {
                        numSuccessful++;
                        // A null here comes from invalidateInTxn, which gives no value.
                        fV = inv.valueInTxn; // the value may be null!
                    } else if (txnSucceeded == Boolean.FALSE) {
                        numFailed++;
                    } else {
                        // Counted as committed so the entry cannot keep a value that an unknown
                        // outcome may have changed.
                        numSuccessful++;
                        fV = null; // the outcome is unknown -> the value can't be trusted
                    }
                } else {
                    numActive++;
                }
            }
            if (numSuccessful > 0) {
                if (numActive == 0) {
                    if (numSuccessful > 1) {
                        return null; // we have more that one successful update -> zap value info and invalidation list                    
                    } else { // numSuccessful == 1
                        if (fV == null) {
                            // sole invalidator is unknown!
                            return null;
                        }
                        final V v = fV.get();
                        final E extraInfo = policy.computeExtraInfo(key, v);
                        final CacheEntry newEntry = new CacheEntry(key, fV, extraInfo);
                        return newEntry;
                    }
                } else {
                    // the value must be dirty!
                    final FVReference fVRef = new FVReference(key, null); // the value is useless -> zap value info
                    final Invalidator newHead = this.copyInvalidators(true); // keep the successful transactions
                    final E newExtraInfo = null;
                    final CacheEntry newEntry = new CacheEntry(key, fVRef, newHead, newExtraInfo);
                    return newEntry;
                }
            } else {
                boolean mustKeepEntry = false;
                Invalidator newHead = null;
                if (numActive > 0) {
                    mustKeepEntry = true;
                    if (numFailed > 0) {
                        newHead = this.copyInvalidators(true);
                    } else {
                        newHead = this.head;
                    }
                }
                FVReference fVRef = this.futureValue;
                E newExtraInfo = this.extraInfo;
                // An active invalidator alone keeps the entry. If the soft value was already
                // enqueued, it is swapped for an unknown placeholder so the entry does not point
                // at a cleared reference.
                if (fVRef.hasAFuture()) {
                    mustKeepEntry = true;
                } else if (mustKeepEntry && fVRef.isEnqueued()) {
                    fVRef = new FVReference(key, null); // the value is dirty -> zap value info
                    newExtraInfo = null;
                }
                if (!mustKeepEntry) {
                    return null;
                } else {
                    if ((fVRef == this.futureValue) && (newHead == this.head)) {
                        return this;
                    }
                    final CacheEntry newEntry = new CacheEntry(key, fVRef, newHead, newExtraInfo);
                    return newEntry;
                }
            }
        }
    }
    
    private class Invalidator {
        static final String CLASS_TO_STRING = "Invalidator[txn="; //$NON-NLS-1$
        static final String VALUE = ";valueInTxn='"; //$NON-NLS-1$
        static final String CLOSE = "']"; //$NON-NLS-1$
        
        public final ITransactionStatus txn;
        public final ValueHolder valueInTxn;
        public final Invalidator next;
        public final ITransactionStatus.MemoryAnchor<K> txnMemoryAnchor;
        
        /**
         * Creates a new Invalidator for the given transaction, anchored to the transaction's memory.
         */
        public Invalidator(K key, ValueHolder valueInTxn, ITransactionStatus txn, Invalidator next) {
            this.txn = txn;
            this.valueInTxn = valueInTxn;
            this.next = next;
            // The anchor is registered with the cache's reference queue under this key. When it is
            // enqueued, scrub cleans the entry, so invalidators of finished transactions are
            // eventually removed even if the key is never read again.
            this.txnMemoryAnchor = txn.createMemoryAnchor(key, referenceQueue);
        }

        /**
         * Creates a new Invalidator object with a new next pointer.
         */
        public Invalidator(Invalidator cloneThis, Invalidator newNext) {
            this.txn = cloneThis.txn;
            this.valueInTxn = cloneThis.valueInTxn;
            this.next = newNext;
            // The copy shares the anchor, so rebuilding the list registers no extra anchors.
            this.txnMemoryAnchor = cloneThis.txnMemoryAnchor;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(txn).append(VALUE).append(valueInTxn).append(CLOSE); 
            return sb.toString();
        }
        
        /**
         * Recursive, so depth equals list length. With keepSuccessful false every completed
         * transaction is dropped. With true only those whose result is FALSE are dropped. An
         * unchanged suffix is reused instead of copied, which works because nodes are never
         * modified after construction.
         */
        public Invalidator clean(boolean keepSuccessful) throws InterruptedException {
            Invalidator newNext = null;
            if (this.next != null) {
                newNext = this.next.clean(keepSuccessful);
            }
            if (this.txn.isDone()) {
                if (!keepSuccessful) {
                    return newNext;
                }
                if (this.txn.get() == Boolean.FALSE) {
                    return newNext;
                }
            }
            if (this.next == newNext) {
                return this;
            }
            final Invalidator inv = new Invalidator(this, newNext);
            return inv;
        }
        
        /**
         * Removes the given transaction's node with the same suffix sharing. The caller then puts
         * its new node at the head, so each transaction has at most one invalidator per entry.
         */
        public Invalidator copyExcept(ITransactionStatus exceptThis) {
            Invalidator newNext = null;
            if (this.next != null) {
                newNext = this.next.copyExcept(exceptThis);
            }
            if (this.txn == exceptThis) {
                return newNext;
            }
            if (this.next == newNext) {
                return this;
            }
            final Invalidator inv = new Invalidator(this, newNext);
            return inv;
        }
    }
    
    private class FVReference extends SoftReference<IFutureValue<V>> {
        static final String CLASS_TO_STRING = "FVReference[key="; //$NON-NLS-1$
        static final String MAY_HAVE_FUTURE = ";mayHaveAFuture="; //$NON-NLS-1$
        static final String IN_QUEUE = ";isEnqueued="; //$NON-NLS-1$
        static final String REF = ";ref="; //$NON-NLS-1$
        static final String CLOSE = "]"; //$NON-NLS-1$
        
        public final K key;
        
        private volatile boolean mayHaveAFuture;

        public FVReference(K key, IFutureValue<V> future) {
            // A null future is stored as an UnknownValueHolder, so get() returns null only after
            // the collector clears the reference. The queue registration lets scrub clean the key
            // when that happens.
            super((future == null) ? new UnknownValueHolder() : future, referenceQueue);
            this.key = key;
            this.mayHaveAFuture = (future != null);
        }
        
        // never blocks
        public boolean hasAFuture() {
            // mayHaveAFuture only ever goes from true to false here. A placeholder starts false,
            // so it never counts as a value.
            if (!this.mayHaveAFuture) return false;
            if (this.isEnqueued()) {
                this.mayHaveAFuture = false;
                return false;
            }
            // get() on a soft reference returns at once; it does not wait on the future.
            if (this.get() == null) { // this will not block because the reference is soft
                this.mayHaveAFuture = false;
                return false;
            }
            return true;
        }
        
        public void clear() {
            super.clear();
            this.mayHaveAFuture = false;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(CLASS_TO_STRING).append(key).append(MAY_HAVE_FUTURE).append(this.mayHaveAFuture).append(IN_QUEUE).append(this.isEnqueued()).append(REF).append(this.get()).append(CLOSE);
            return sb.toString();
        }
    }
    
    /**
     * A completed future holding a value that is known.
     */
    private class ValueHolder implements IFutureValue<V> {
        private final V value;

        ValueHolder(V value) {
            this.value = value;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public V get() {
            return this.value;
        }

        public V get(long timeout, TimeUnit unit) {
            return this.value;
        }

        public V getIfSet() {
            return this.value;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }
    }
    
    /**
     * Stands for a value that is not known. It reports itself cancelled and done, and every get
     * throws CancellationException.
     */
    private class UnknownValueHolder implements IFutureValue<V> {
        UnknownValueHolder() {
            super();
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public V get() {
            throw new CancellationException();
        }

        public V get(long timeout, TimeUnit unit) {
            throw new CancellationException();
        }

        public V getIfSet() {
            throw new CancellationException();
        }

        public boolean isCancelled() {
            return true;
        }

        public boolean isDone() {
            return true;
        }
    }

    private abstract class ComputeTask extends FutureValue<V> {
        static final String CANCELLED = "cancelled]"; //$NON-NLS-1$
        static final String VALUE = "value='"; //$MLS-$
        static final String CLOSE = "']"; //$MLS-$
        static final String EX = "ex='"; //$NON-NLS-1$
        static final String ACTIVE = "active]"; //$MLS-$
        
        public abstract void compute(K key, C context) throws TeamRepositoryException;

        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(this.getClass().getSimpleName());
            sb.append("["); //$MLS-$
            if (this.isDone()) {
                if (this.isCancelled()) {
                    sb.append(CANCELLED);
                } else {
                    try {
                        V value = this.get();
                        sb.append(VALUE).append(value).append(CLOSE);
                    } catch (InterruptedException ex) {
                        sb.append(EX).append(ex.getMessage());
                        sb.append(CLOSE);
                    }
                }
            } else {
                sb.append(ACTIVE);
            }
            return sb.toString();
        }
    }

    /**
     * A task that can be used to fetch a single item and place result into a cache entry.
     */
    private class Compute1AndCache extends ComputeTask {
        public Compute1AndCache() {
            super();
        }

        /**
         * The value is set before extra info is computed, so waiters are not held up by
         * computeExtraInfo.
         */
        public void compute(K key, C context) throws TeamRepositoryException {
            try {
                final V v = policy.computeValue(key, context);
                super.set(v);
                final E extraInfo = policy.computeExtraInfo(key, v);
                recordExtraInfo(key, extraInfo, this);
            } finally {
                // In finally, so it also runs when computeValue or computeExtraInfo throws.
                super.cancel(false);
            }
        }

        // can never be canceled
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }
    }

    /**
     * A task that can be used to fetch a batch of items and place results into the appropriate cache entries.
     */
    private class ComputeMultipleAndCache extends FutureTask<Boolean> implements ComputeCallback<K, V> {
        private List<K> needed;
        private Map<I, ComputeLaterAndSet> destinations;

        public ComputeMultipleAndCache() {
            // The FutureTask result only marks the batch as finished. The values travel through
            // the per-key tasks.
            super(COMPUTE_TRUE);
            this.needed = new ArrayList<K>();
            this.destinations = new HashMap<I, ComputeLaterAndSet>();
        }
        
        public void addNeeded(K key, ComputeLaterAndSet fV) {
            this.needed.add(key);
            final I iKey = policy.toInternalKey(key);
            this.destinations.put(iKey, fV);
        }
        
        /**
         * computeValues delivers results through put(). run() then completes this FutureTask with
         * TRUE.
         */
        public void compute(C context) throws TeamRepositoryException {
            try {
                // the policy delivers the computed values through put()
                policy.computeValues(this.needed, context, this);
                super.run();
            } finally {
                // In finally, so on an exception every registered per-key task is cancelled.
                this.cancel(false);
            }
        }
        
        public void put(K key, V value) {
            final I iKey = policy.toInternalKey(key);
            final ComputeLaterAndSet task = this.destinations.get(iKey);
            task.recordResult(value);
            final E extraInfo = policy.computeExtraInfo(key, value);
            recordExtraInfo(key, extraInfo, task);
        }
        
        /**
         * Cancels every per-key task, then drops the lists. It must come after all put() calls,
         * because put needs destinations.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean result = super.cancel(mayInterruptIfRunning);
            for (ComputeLaterAndSet task : this.destinations.values()) {
                task.cancel(mayInterruptIfRunning);
            }
            // give up the garbage now
            this.needed = null;
            this.destinations = null;
            return result;
        }
    }

    /**
     * A task that can be used to fetch an item as part of a batch operation and will place the result into an unique cache entry.
     */
    private class ComputeLaterAndSet extends ComputeTask {
        private ComputeMultipleAndCache owner;

        public ComputeLaterAndSet(ComputeMultipleAndCache owner) {
            super();
            this.owner = owner;
        }

        public void compute(K key, C context) throws TeamRepositoryException {
            // only registers the key; the owner computes the whole batch later
            this.owner.addNeeded(key, this);
        }

        /**
         * Called by the owner when the batch computation delivers the value for this item.
         */
        public void recordResult(V value) {
            super.set(value);
            // Drops the batch so it can be collected once this item is set.
            this.owner = null;
        }
    }

    private final ConcurrentMap<I, CacheEntry> cache;
    
    protected final Policy<K, I, V, C, E> policy;
    protected final ReferenceQueue<Object> referenceQueue;
    
    protected final Callable<Boolean> COMPUTE_TRUE = new Callable<Boolean>() {
        public Boolean call() throws Exception {
            return Boolean.TRUE;
        }
    };
    
    public TransactionalCache(Policy<K, I, V, C, E> policy) {
        this.referenceQueue = new ReferenceQueue<Object>();
        this.cache = new ConcurrentHashMap<I, CacheEntry>();
        this.policy = policy;
    }

    /**
     * Returns the future value for the key, computing it if it is not cached.
     * @param key
     * @param context
     * @param curTxnStatus Specifies the current transaction status, must not be completed
     * @return the future value
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    public IFutureValue<V> get(final K key, final C context, final ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        final Compute1AndCache task = new Compute1AndCache();
        return getWithTask(key, context, curTxnStatus, task);
    }
    
    /**
     * See if the value of the entry is cached and available.  This is a local operation, it
     * will not initiate an operation to load the value from the database.
     * 
     * @param key
     * @param curTxnStatus Specifies the current transaction status, must not be completed
     * @return
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    public IFutureValue getIfPresent(final Object key, final ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        // we need to pass null for both the compute task and context
        return getWithTask((K) key, null, curTxnStatus, null);
    }

    private IFutureValue<V> getWithTask(final K key, final C context, final ITransactionStatus curTxnStatus, final Compute1AndCache task) throws TeamRepositoryException, InternalRepositoryException {
        // A null status means no transaction. The read then ignores local invalidation and sees
        // only committed state.
        if (curTxnStatus != null) {
            validateCurTxnStatus(curTxnStatus);
        }
        scrub();
        try {
            final IFutureValue<V> fV = internalGet(key, task, context, curTxnStatus);
            return fV;
        } catch (InterruptedException e) {
            throw new InternalRepositoryException(e);
        }
    }
    
    /**
     * Returns the future values for the keys; the values that are not cached are computed in one batch.
     * 
     * @param keys a collection of keys that should be retrieved from the database. 
     * @param context an optional context (may be null)
     * @param curTxnStatus Specifies the current transaction status, must not be completed
     * @return the future values
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    public List get(Collection keys, Object context, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        if (curTxnStatus != null) validateCurTxnStatus(curTxnStatus);
        if (keys == null) throw new IllegalArgumentException(NEED_KEY_MSG);
        
        final List<Future<V>> results = new ArrayList<Future<V>>(keys.size());
        
        // if no keys exist, then optimize for that case
        if (keys.isEmpty()) {
            return results;
        }
        
        scrub();
        
        final ComputeMultipleAndCache multiTask = new ComputeMultipleAndCache();
        try {
            boolean doCompute = false;
            for (Iterator it = keys.iterator(); it.hasNext();) {
                final K key = (K) it.next();
                try {
                    final ComputeLaterAndSet task = new ComputeLaterAndSet(multiTask);
                    final IFutureValue<V> fV = internalGet(key, task, (C) context, curTxnStatus);
                    if (fV == task) {
                        // this is not from the cache, do the real work for it
                        doCompute = true;
                    }
                    results.add(fV);
                } catch (InterruptedException e) {
                    throw new InternalRepositoryException(e);
                }
            }
            // all tasks have been set up and recorded; now perform the computation, if any is needed
            if (doCompute) {
                multiTask.compute((C) context);
            } else {
                multiTask.cancel(false);
            }
            return results;
        } finally {
            // Reached when an exception escaped. Cancelling releases tasks that were registered
            // but never computed.
            if (!multiTask.isDone()) {
                multiTask.cancel(false);
            }
        }
    }
    
    /**
     * Lock-free read loop over the ConcurrentMap: entries are immutable, and each change swaps a
     * whole entry with putIfAbsent or replace, retrying when another thread changed the slot
     * first. Only the thread whose entry gets installed runs the task, so concurrent readers of
     * one key share one computation.
     */
    private IFutureValue<V> internalGet(final K key, final ComputeTask task, final C context, final ITransactionStatus curTxnStatus) throws TeamRepositoryException, InterruptedException {
        final I iKey = keyToInternalKey(key);
        do {
            CacheEntry ce = cache.get(iKey);
            if (ce == null) {
                policy.cacheMiss(key);
                if (task == null) {
                    return null;
                }
                // this creates a speculative entry with an uncompleted future value
                final CacheEntry newEntry = new CacheEntry(key, task, null);
                final CacheEntry conflictingEntry = putIfAbsent(iKey, newEntry);
                if (conflictingEntry == null) {
                    // The task is stored in the map before it computes, so other readers find the
                    // pending future instead of starting their own. For ComputeLaterAndSet this
                    // only records the key, and the value arrives when the batch runs.
                    task.compute(key, context);
                    policy.cacheAdded(key);
                    return task;
                }
                ce = conflictingEntry;
            }
            final EntryStatus es = ce.getEntryStatus(curTxnStatus);
            if (es == EntryStatus.LOCALLY_INVALID) {
                // compute the effects of the current transactions on the entry
                final IFutureValue<V> result = ce.getLocalFuture(task, context, curTxnStatus);
                return result;
            }
            if (es.isValid()) {
                final IFutureValue<V> result = ce.getFuture(); // this will not block
                // UnknownValueHolder reports itself cancelled, so a missing or cleared value falls
                // through to a recompute.
                if ((result != null) && !result.isCancelled()) {
                    if (es == EntryStatus.VALID_BUT_DIRTY) {
                        // there were some failed transactions -> update the entry if we can do so effectively
                        final CacheEntry newEntry = new CacheEntry(ce);
                        replace(iKey, ce, newEntry);
                    }
                    policy.cacheHit(key);
                    return result;
                }
                // no future value available -> continue to attempt to compute a new value
            } else {
                // Promotes the committed transaction's own value. A lost replace is fine because
                // the value is still right for this read.
                final IFutureValue<V> next = ce.getSoleProvisionalValue();
                if (next != null) {
                    // this is an invented future value of an already computed value
                    if (!(next instanceof ValueHolder)) throw new IllegalStateException();
                    final ValueHolder vh = (ValueHolder) next;
                    final V v = vh.get();
                    final E extraInfo = policy.computeExtraInfo(key, v);
                    final CacheEntry newEntry = new CacheEntry(key, next, extraInfo);
                    if (replace(iKey, ce, newEntry)) {
                        policy.cacheAutoUpdated(key);
                    }
                    policy.cacheHit(key);
                    return next;
                }
            }
            // the entry is invalid, try to replace it with a pending compute task
            if (task == null) {
                return null;
            }
            // Keeps only the invalidators of still-active transactions. Completed ones are dropped
            // because the task computes after this swap.
            final CacheEntry newEntry = new CacheEntry(ce, task); // this has an uncompleted future value
            if (replace(iKey, ce, newEntry)) {
                task.compute(key, context);
                policy.cacheInvalidated(key);
                return task;
            }
            // lost the race -> try again!
        } while(true);
    }

    /**
     * Null keys and null internal keys are rejected before any map access.
     */
    private I keyToInternalKey(final K key) throws IllegalArgumentException {
        if (key == null) throw new IllegalArgumentException(NEED_KEY_MSG);
        final I iKey = policy.toInternalKey(key);
        if (iKey == null) throw new IllegalArgumentException(NEED_INTERNAL_KEY_MSG);
        return iKey;
    }
    
    private void validateCurTxnStatus(ITransactionStatus curTxnStatus) throws IllegalArgumentException {
        if (curTxnStatus == null) throw new IllegalArgumentException(NEED_TX_STATUS_MSG);
        if (curTxnStatus.isDone()) throw new IllegalArgumentException(MUST_BE_IN_TX_MSG);
    }

    /**
     * Invalidates the entry for the key within the caller's transaction, without a known value.
     * @param key the key
     * @param curTxnStatus the status of the caller's transaction, can't already be committed/aborted
     */
    public void invalidateInTxn(Object key, ITransactionStatus curTxnStatus) {
        validateCurTxnStatus(curTxnStatus);
        // A null holder records that the value after commit is unknown, so the key is fetched
        // again.
        final ValueHolder fV = null;
        internalReplaceInTxnNoInterrupt((K) key, fV, curTxnStatus);
    }

    /**
     * Records the value the key will have once the caller's transaction commits.
     * @param key
     * @param value
     * @param curTxnStatus the status of the caller's transaction, can't already be committed/aborted
     */
    public void replaceInTxn(Object key, Object value, ITransactionStatus curTxnStatus) {
        validateCurTxnStatus(curTxnStatus);
        // The value stays with this transaction's invalidator. Other readers use it only after the
        // commit, through getSoleProvisionalValue or clean.
        final ValueHolder fV = new ValueHolder((V) value);
        internalReplaceInTxnNoInterrupt((K) key, fV, curTxnStatus);
    }

    /**
     * Same retry rule as clean: the update is always finished, and an interrupt is only re-raised
     * afterwards.
     */
    private void internalReplaceInTxnNoInterrupt(final K key, final ValueHolder futureInTxn, final ITransactionStatus curTxnStatus) {
        boolean interrupted = false;
        try {
            do {
                try {
                    internalReplaceInTxn(key, futureInTxn, curTxnStatus);
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                }
            } while (true);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @param key
     * @param futureInTxn a non-null future value means the caller will commit to the given value. 
     *                    A null future value means the caller refuses to specify a local value for the key -- the key will always be fetched after commit.
     * @param curTxnStatus the current transaction status, or null if there is none
     */
    private void internalReplaceInTxn(final K key, final ValueHolder futureInTxn, final ITransactionStatus curTxnStatus) throws InterruptedException {
        final I iKey = keyToInternalKey(key);
        
        // Without a transaction only invalidation is allowed, never a value.
        if (curTxnStatus == null) {
            if (futureInTxn != null) {
                // a value can only be given within a transaction
                throw new IllegalArgumentException(REPLACE_VALUE_IN_TX_MSG);
            }
        }
        
        scrub();
        
        do {
            final CacheEntry ce = cache.get(iKey);
            final CacheEntry newEntry;
            if (ce == null) {
                // An invalidation without a transaction has nothing to invalidate when no entry
                // exists.
                if (curTxnStatus == null) {
                    // no entry -> can't put an invalidator!
                    return;
                }
                newEntry = new CacheEntry(key, curTxnStatus, futureInTxn);
                final CacheEntry conflictingEntry = putIfAbsent(iKey, newEntry);
                if (conflictingEntry == null) {
                    // successfully added a new entry
                    return;
                }
                continue;
            }
            // Without a transaction the value is reset to unknown and completed invalidators are
            // dropped, with no new invalidator added.
            if (curTxnStatus == null) {
                final IFutureValue<V> fV = null;
                newEntry = new CacheEntry(ce, fV);
            } else {
                newEntry = new CacheEntry(ce, curTxnStatus, futureInTxn);
            }
            if (replace(iKey, ce, newEntry)) {
                return;
            }
        } while (true);
    }

    public void invalidateInTxnIfMatching(KeyMatcher matcher, ITransactionStatus curTxnStatus) {
        if (matcher == null) throw new IllegalArgumentException(NEED_MATCHER_MSG);
        // deal with the case where the transaction has already been completed, i.e. auto-transactions
        if (curTxnStatus != null && curTxnStatus.isDone()) {
            curTxnStatus = null;
        }
        // it would be more efficient if the scan, collection of items, and invalidation,
        // were done all at once or at least in "chunks" of some size. Ideally, a per bin
        // iterator of the ConcurrentHashMap could be obtained.
        final Iterator<Map.Entry<I, CacheEntry>> itr = cache.entrySet().iterator();
        while(itr.hasNext()) {
            final Map.Entry<I, CacheEntry> mapEntry = itr.next();
            final CacheEntry ce = mapEntry.getValue();
            final I iKey = mapEntry.getKey();
            // if any of the items are null the hash map must have been concurrently modified
            if ((iKey != null) && (ce != null)) {
                final K key = ce.key;
                // NOTE invalidation is best effort, we do not lock the keys!
                if (matcher.matches(key)) {
                    final ValueHolder fV = null;
                    internalReplaceInTxnNoInterrupt(key, fV, curTxnStatus);
                }
            }
        }
    }

    /**
     * Extra info is attached only while the entry still holds this very future, compared by
     * identity. If another thread swapped the entry between get and replace, it retries.
     */
    protected void recordExtraInfo(K key, E extraInfo, IFutureValue<V> fV) {
        final I iKey = policy.toInternalKey(key);
        do {
            final CacheEntry ce = cache.get(iKey);
            if (ce == null) break;
            final IFutureValue<V> curFV = ce.getFuture();
            if (curFV != fV) {
                // the cache entry has been replaced with a new fV, so don't set extra info of the old one
                break;
            }
            final CacheEntry newEntry = new CacheEntry(ce, extraInfo);
            if (replace(iKey, ce, newEntry)) {
                break;
            }
        } while (true);
    }

    /**
     * internalClean may block on a transaction result. Interrupts are retried, and the flag is
     * restored at the end so the caller still sees it.
     */
    private void clean(final K key) {
        final I iKey = keyToInternalKey(key);
        boolean interrupted = false;
        try {
            do {
                try {
                    internalClean(iKey);
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                }
            } while (true);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void internalClean(final I iKey) throws InterruptedException {
        while (true) {
            final CacheEntry ce = cache.get(iKey);
            if (ce == null) break;
            final CacheEntry newEntry;
            // clean() returns this when nothing changed, null when the entry should be removed, or
            // a replacement. A lost race just ends the attempt, because the winner wrote a newer
            // entry.
            newEntry = ce.clean();
            if (newEntry == ce) {
                break;
            } else if (newEntry == null) {
                final boolean succeeded = remove(iKey, ce);
                if (!succeeded) {
                    // someone else beat us to it -> leave
                    break;
                }
                policy.cacheInvalidated(ce.key);
                break;
            } else {
                if (!replace(iKey, ce, newEntry)) {
                    // someone else beat us to it -> leave
                    break;
                }
                policy.cacheAutoUpdated(ce.key);
                // we are done!
                break;
            }
        }
    }    

    /**
     * Drains the reference queue on the caller's thread at the start of each operation. Cleared
     * values and anchors of released transactions trigger a clean of their key, and other
     * reference types are skipped.
     */
    private void scrub() {
        Reference<?> ref = null;
        while ((ref = referenceQueue.poll()) != null) {
            K key = null;
            if (ref instanceof TransactionalCache.FVReference) {
                @SuppressWarnings("unchecked")
                final FVReference fvRef = (FVReference) ref;
                key = fvRef.key;
                // clear also resets mayHaveAFuture, so hasAFuture stops reporting the value.
                fvRef.clear();
            } else if (ref instanceof ITransactionStatus.MemoryAnchor) {
                @SuppressWarnings("unchecked")
                final ITransactionStatus.MemoryAnchor<K> anchor = (ITransactionStatus.MemoryAnchor<K>) ref;
                key = anchor.getContext();
                // Once cleared, a later pass over the same anchor gets no key.
                anchor.clearContext();
            } else {
                continue;
            }
            if (key != null) {
                clean(key);
            }
        }
    }

    private CacheEntry putIfAbsent(I iKey, CacheEntry newEntry) {
        final CacheEntry conflictingEntry = cache.putIfAbsent(iKey, newEntry);
        // Extra info of a new entry is reported as a change from null. Like replace and remove,
        // the policy is told only after the map update succeeded, and values are compared by
        // identity.
        if (conflictingEntry == null) {
            @SuppressWarnings("unchecked")
            final E oldExtraInfo = null;
            final E newExtraInfo = newEntry.getExtraInfo();
            if (oldExtraInfo == newExtraInfo) {
                return null;
            }
            final K key = newEntry.key;
            policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
            return null;
        }
        return conflictingEntry;
    }
    
    private boolean replace(I iKey, CacheEntry oldEntry, CacheEntry newEntry) {
        final boolean didReplace = cache.replace(iKey, oldEntry, newEntry);
        if (!didReplace) {
            return false;
        }
        final E oldExtraInfo = oldEntry.getExtraInfo();
        final E newExtraInfo = newEntry.getExtraInfo();
        if (oldExtraInfo == newExtraInfo) {
            return true;
        }
        final K key = oldEntry.key;
        policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
        return true;
    }

    private boolean remove(I iKey, CacheEntry oldEntry) {
        // Removal reports the old extra info as changed to null.
        final boolean didRemove = cache.remove(iKey, oldEntry);
        if (!didRemove) {
            return false;
        }
        final E oldExtraInfo = oldEntry.getExtraInfo();
        @SuppressWarnings("unchecked")
        final E newExtraInfo = null;
        if (oldExtraInfo == newExtraInfo) {
            return true;
        }
        final K key = oldEntry.key;
        policy.extraInfoChanged(key, oldExtraInfo, newExtraInfo);
        return true;
    }
    
}
