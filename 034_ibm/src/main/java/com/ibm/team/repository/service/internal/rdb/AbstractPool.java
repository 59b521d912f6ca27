package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Abstract pool implementation suitable for subclasses that define a method to create entries in
 * this factory. This implementation does not perform any validation of entries in the pool.
 * Subclasses must implement the createEntry() method that creates objects to be cached in this
 * pool.
 * <p>
 * The number of active entries returned from this pool is maintained. If the number of current
 * active entries reaches <code>fMaxEntries</code>, then a caller will
 * block in getEntry() for a maximum of <code>fMaxWait</code> milliseconds. If after
 * <code>fMaxWait</code> milliseconds an entry is not available from the pool, then null will be
 * returned by getEntry(). The <code>getEntry()</code> method should check for the null entry.
 * <p>
 * Implementations may override flushEntry() to close an entry.
 */
public abstract class AbstractPool<E> {
    static final String RESOURCE_USAGE = "resource usage"; //$NON-NLS-1$
    static final String USAGE = "usage (pct)"; //$NON-NLS-1$
    static final String ATTEMPT = "Attempt = "; //$NON-NLS-1$
    static final String IMMEDIATE = "; Immediate = "; //$NON-NLS-1$
    static final String WAIT = "; Wait = "; //$NON-NLS-1$
    static final String EXPIRE = "; Expire = "; //$NON-NLS-1$
    static final String OOPS = "; Oops = "; //$NON-NLS-1$
    static final String INTERRUPT = "; Interrupt = "; //$NON-NLS-1$
    
    /**
     * Boolean.getBoolean is true only when the system property is set to "true", so the queue is
     * non-fair by default. A fair queue hands entries to waiting threads in arrival order.
     */
    static final Boolean useFairQueueAccess = Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.AbstractPool.useFairQueueAccess");

    private final ArrayBlockingQueue<E> pool;
    private final Map<E, AllocatedPoolEntry<E>> currentlyAllocated;
    private int fMaxWait;
    private int fMaxEntries;
    private String poolName;
    private boolean initializedCounters;
    private IRangeCounter poolUsageCounter;
    private IScalarCounter poolQueueLengthCounter;
    private IIntegralRangeCounter poolWaitCounter;
    private boolean enablePoolTraces;
    
    // statistics
    private int attempts;
    private int immediate;
    private int wait;
    private int expire;
    private int oops;
    private int interrupt;

    /**
     * Default constructor for a maximum of 128 entries and a maximum wait time of 30 seconds.
     */
    public AbstractPool() {
        this(0, 0, null);
    }

    /**
     * This constructor sets the maximum number of entries in the pool and the maximum wait time
     * before getEntry() returns a null entry. Setting a value less than or equal to 0 indicates a
     * default value should be used.
     * <p>
     * Subclasses must implement the <code>createEntry()</code> method that the pool uses when
     * creating objects.
     * 
     * @param maxEntries maximum number of objects that the pool will create
     * @param maxWaitMs maximum wait time before getEntry() returns null
     * @param poolName name of pool to be used for performance monitoring
     */
    public AbstractPool(int maxEntries, int maxWaitMs, String poolName) {
        // These defaults apply when an argument is 0 or less. For example, AbstractPool(0, 5000,
        // name) gives 128 entries and a 5 s wait.
        fMaxEntries = 128;
        fMaxWait = 30000;
        initializedCounters = false;
        enablePoolTraces = false;
        
        if (maxEntries > 0) {
            fMaxEntries = maxEntries;
        }
        if (maxWaitMs > 0) {
            fMaxWait = maxWaitMs;
        }
        this.poolName = poolName;
        
        // Queue capacity equals fMaxEntries, so offer in releaseEntry fails only when that many
        // idle entries are already queued.
        pool = new ArrayBlockingQueue<E>(fMaxEntries, useFairQueueAccess.booleanValue());
        currentlyAllocated = new ConcurrentHashMap<E, AllocatedPoolEntry<E>>(fMaxEntries);
    }
    
    public void setEnablePoolTraces(boolean enablePoolTraces) {
        this.enablePoolTraces = enablePoolTraces;
    }

    /**
     * Each subclass must implement a method to create entries associated with its pool. For
     * example, an implementation might create an entry in the pool by creating a database
     * connection.
     * 
     * @return an entry to be added to the pool.
     * @throws TeamRepositoryException
     */
    protected abstract E createEntry() throws TeamRepositoryException;

    /**
     * Gets a pool entry from the pool if there is one available. If
     * the pool is empty, new entries are created if the number of allocated entries is still less
     * than the maximum number of entries. Otherwise, wait up to a max time of fMaxWait ms for an
     * entry to be deposited into the pool.
     * 
     * @return an entry from the pool or null is an entry can not be obtained in a timely manner
     */
    protected final E getEntry() throws TeamRepositoryException {
        // There are three stages: take an idle entry, else create one while below the limit, else
        // wait up to fMaxWait ms.
        attempts++;
        
        // Non-blocking (but synchronized) poll
        E entry = pool.poll();
        if (entry != null) {
            immediate++;
            AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
            // Entries are tracked only while handed out. Idle entries in the queue are not in
            // currentlyAllocated.
            currentlyAllocated.put(entry, ape);
            return entry; 
        }
        
        // The size check and the put share a lock, so two creating threads cannot both pass the
        // check for the last free slot.
        synchronized (currentlyAllocated) {
            int ca = currentlyAllocated.size();
            if (ca < fMaxEntries) {
                immediate++;
                entry = createEntry();
                // A null from createEntry falls through to the timed wait. An exception from it
                // propagates, and nothing is tracked.
                if (entry != null) {
                    // The percentage uses the count before this entry: 64 of 128 gives 50.
                    countUsage(ca);    
                    AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
                    currentlyAllocated.put(entry, ape);
                    return entry;
                }
            }
        }
        
        long startTime = System.currentTimeMillis();
        countStartWaiting();
        try {
            // Wait up to fMaxWait milliseconds for an entry
            entry = pool.poll(fMaxWait, TimeUnit.MILLISECONDS);
            if (entry != null) {
            	wait++;
                AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
                currentlyAllocated.put(entry, ape);
                return entry; 
            } else {
                expire++;
                return null;
            }
        } catch (InterruptedException e) {
            interrupt++;
            throw new TeamRepositoryException(e);
        } finally {
            // Because this runs in finally, the queue-length counter is decremented on success,
            // timeout and interruption alike.
            countEndWaiting(startTime);
        }
    }

    /**
     * Return a pool entry back to the pool for reuse. If the pool cannot accept the entry,
     * the entry will be flushed/closed.
     * 
     * @param entry pool object to be returned to the pool for reuse.
     */
    protected final void releaseEntry(E entry) {
        if (entry == null) {
            return;
        }
        // Discard if not currently allocated (i.e. guard against duplicate release)
        boolean wasAllocated = currentlyAllocated.remove(entry) != null;
        if (wasAllocated) {
            // Non-blocking add - flush/close on failure
            boolean accepted = pool.offer(entry);
            // A full queue rejects the entry, which is then flushed instead of kept.
            if (!accepted) {
                oops++;
                flushEntry(entry);
            }
        }
    }

    /**
     * Discard this pool entry.
     * <p>
     * This happens when entry is not returned to the pool like releaseEntry() does. Keep the
     * currentlyAllocated in sync with the entries obtained from getEntry().
     * 
     * @param entry pool object to be discarded.
     */
    protected final void discardEntry(E entry) {
        if (entry == null) {
            return;
        }
        // This only stops tracking the entry; it is neither queued nor flushed here. Its slot
        // counts as free for createEntry again.
        currentlyAllocated.remove(entry);
    }

    /**
     * Close all entries currently idle in the pool and calls flush on each entry. Use flushall
     * with caution. Entries still in use are not flushed.
     * 
     * @return the number of entries that were in the pool.
     */
    public final int flushAll() {
        int numEntries = 0;
        // The size is read before draining. Entries in use are untouched and later return through
        // releaseEntry. flushEntry does nothing unless overridden.
        synchronized (pool) {
            numEntries = pool.size();
            E entry;
            while ((entry = pool.poll()) != null) {
                flushEntry(entry);
            }
            return numEntries;
        }
    }
    
    /**
     * Get a report which lists all entries currently allocated from the pool, and, for each of
     * them, lists the stack trace of the getEntry call that assigned it
     * 
     * Stack traces are only recorded when enablePoolTraces is true.
     */
    public String getPoolTrackingReport() {
        synchronized (pool) {
            StringBuilder sb = new StringBuilder();
            sb.append(new StringBuilder().append("GetPoolStackTraces:  Pool contains ").append(currentlyAllocated.size()).append(" currently allocated entries.").toString());
            int i = 1;
            for (AllocatedPoolEntry<E> ape : currentlyAllocated.values()) {
                sb.append(new StringBuilder().append("\nGetEntry item ").append(i++).append(" - ").append(ape.getEntry().toString()).append(":").toString());
                sb.append(new StringBuilder().append("\nThread: ").append(ape.getThreadName()).toString());
                for (StackTraceElement ste : ape.getStackTrace()) {
                    sb.append(new StringBuilder().append("\n\tat ").append(ste).toString());
                }
            }
            return sb.toString();
        }
    }

    /**
     * Flush/close the pool entry. Subclasses should override this method to close the pool entry.
     * For example, this method would close a database connection and release any associated
     * resources.
     * 
     * @param entry pool entry to be flushed.
     */
    protected void flushEntry(E entry) {
    }

    /**
     * The maximum time the pool will block waiting on an object to be deposited in the pool. This
     * occurs only in the case where the number of allocated items is equal to the maximum that can
     * be in the pool.
     * 
     * @return maximum time the pool will block on a request for an entry.
     */
    public int getMaxWaitMilliseconds() {
        return fMaxWait;
    }

    /**
     * The maximum number of items the pool will keep actively in the collection.
     * 
     * @return maximum number of cache items in this pool.
     */
    public int getMaxPoolSize() {
        return fMaxEntries;
    }

    /**
     * @return the number of allocated cache entries active in the system.
     */
    public int getAllocatedCount() {
        return currentlyAllocated.size();
    }

    /**
     * @return the current number of cache entries that are in the pool and not allocated.
     */
    public int getCurrentPoolSize() {
        return pool.size();
    }

    /**
     * Get the name of this pool. It is used for performance monitoring of the pool.
     * 
     * @return poolName of this pool.
     */
    public String getPoolName() {
        return poolName;
    }

    /**
     * Set the name of the pool. It is used for performance monitoring of the pool.
     * 
     * @param poolName the new name of this pool.
     */
    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    private synchronized void initCounters() {
        // This creates the counters once, under the pool's own lock. They keep the poolName
        // current at that moment; a later setPoolName does not rename them.
        if (initializedCounters) {
            return;
        }
        poolUsageCounter = CounterManager.INSTANCE.createRangeCounter(AbstractPool.RESOURCE_USAGE, poolName, AbstractPool.USAGE);
        poolQueueLengthCounter = CounterManager.INSTANCE.createScalarCounter(AbstractPool.RESOURCE_USAGE, poolName, "queue length"); //$NON-NLS-1$
        poolWaitCounter = CounterManager.INSTANCE.createIntegralRangeCounter(AbstractPool.RESOURCE_USAGE, poolName, "wait time (ms)"); //$NON-NLS-1$
        initializedCounters = true;
    }

    private void countUsage(int currentlyAllocatedSize) {
        initCounters();
        if (poolUsageCounter != null) {
            /**
             * count pct. usage of resource in this pool
             */
            int pct = (100 * currentlyAllocatedSize) / fMaxEntries;
            CounterManager.INSTANCE.updateCounter(poolUsageCounter, pct);
        }
    }

    private void countStartWaiting() {
        initCounters();
        if (poolQueueLengthCounter != null) {
            CounterManager.INSTANCE.incrementCounter(poolQueueLengthCounter, 1L);
        }
    }

    private void countEndWaiting(long startTime) {
        initCounters();
        if (poolQueueLengthCounter != null) {
            CounterManager.INSTANCE.decrementCounter(poolQueueLengthCounter, 1L);
        }
        if (poolWaitCounter != null) {
            long waited = System.currentTimeMillis() - startTime;
            // account for clock changes...
            if (waited < 0) {
                waited = 0;
            }
            CounterManager.INSTANCE.updateCounter(poolWaitCounter, waited);
        }
    }

    public String getSemaphoreStatsReport() {
        StringBuffer b = new StringBuffer(128);
        synchronized (this) {
            b.append(ATTEMPT).append(attempts);
            b.append(IMMEDIATE).append(immediate);
            b.append(WAIT).append(wait);
            b.append(EXPIRE).append(expire);
            b.append(OOPS).append(oops);
            b.append(INTERRUPT).append(interrupt);
        }
        return b.toString();
    }

    /**
     * This method allows us to apply a function to all entries in the queue
     */
    public void apply(VoidFunction<E> aFunction) throws TeamRepositoryException {
        synchronized (pool) {
            // This visits only idle entries in the queue. An exception from the function stops the
            // loop and propagates.
            for (E entry : pool) {
                aFunction.value(entry);
            }
        }
    }

    public interface VoidFunction<E> {
        void value(E aObject) throws TeamRepositoryException;
    }
}
