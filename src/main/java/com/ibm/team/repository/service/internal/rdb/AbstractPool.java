package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.ScalarCounterImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements a fixed pool of elements that can be reused.  Consumers of the
 * pool do not need to be aware of the fixed size, parameter constructors take
 * care of that for us.
 *
 */
public abstract class AbstractPool<E> {

	static final String RESOURCE_USAGE = "resource usage";

	/*
	 * Keys used in the counting of pool usage and waits
	 */
	static final String USAGE = "usage percentage";
	
	/*
	 * Keys used in the counting of semaphore operations 
	 */
	static final String ATTEMPT = "Attempt = ";
	static final String IMMEDIATE = "; Immediate = ";
	static final String WAIT = "; Wait = ";
	static final String EXPIRE = "; Expire = ";
	static final String OOPS = "; Oops = ";
	static final String INTERRUPT = "; Interrupt = ";

	/*
	 * Keys for each of the above counters for this pool
	 */
	static final String SCALAR_USAGE = "active connections";

	/*
	 * The current maximum wait time for acquiring a resource -
	 */
	private int fMaxWait = 30*1000; // 30 seconds
	/*
	 * The maximum number of entries in the pool
	 */
	private int fMaxEntries = 128;
	/*
	 * The name of the pool, useful for tracing purposes.
	 */
	private String poolName;
	
	/* Setting this system property to true will configure the internal
	 * data structure to use a fair scheme of queueing, where
	 * threads accessing each resource acquire the resource in
	 * FIFO order.
	 */
	static final Boolean useFairQueueAccess = Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.AbstractPool.useFairQueueAccess");

	
	/*
	 * The free entries currently available in the pool.
	 */
	private final ArrayBlockingQueue<E> pool;

	/*
	 * This map contains those entries which have been allocated to some thread,
	 * and is indexed by the entry itself.
	 */
	
	private final Map<E, AllocatedPoolEntry<E>> currentlyAllocated;

	
	/*
	 * Indicates that the counters are initialized
	 */
	private boolean initializedCounters = false;

	/*
	 * These are local fields used by the counter system so that we have an
	 * easy handle to each of the counters in use without having to go back
	 * via the singleton every time.
	 */
	private IRangeCounter poolUsageCounter;
	private IScalarCounter poolQueueLengthCounter;
	private IIntegralRangeCounter poolWaitCounter;	
	
	
	private boolean enablePoolTraces = false;

	private ScalarCounterImpl poolActiveConnections;
	
	/**
	 * Passing zeros keeps the defaults of 128 entries and a 30000 ms wait.
	 */
	public AbstractPool()
	{
		this(0, 0, null);
	}
	
	/**
	 * Values of zero or less keep the defaults. For example, (0, 5000, name) gives 128 entries and
	 * a 5000 ms wait.
	 */
	public AbstractPool(int maxEntries, int maxWaitMs, String poolName)
	{
		if (maxEntries > 0)
			fMaxEntries = maxEntries;
		if (maxWaitMs > 0)
			fMaxWait = maxWaitMs;

		this.poolName = poolName;

		// The queue capacity equals fMaxEntries, so free entries never exceed the pool size.
		// Fairness comes from a system property read once at class load.
		pool = new ArrayBlockingQueue<E>(fMaxEntries, useFairQueueAccess);
		currentlyAllocated = new ConcurrentHashMap<E, AllocatedPoolEntry<E>>(fMaxEntries);
		poolActiveConnections = (ScalarCounterImpl)CounterManager.INSTANCE.createScalarCounter(RESOURCE_USAGE, poolName, SCALAR_USAGE);
	}
	
	/**
	 * Set whether stack traces should be tracked for connection usage.  Defaults to false, but can be forced to true
	 * for add'l debugging, though at a performance cost
	 * @param enablePoolTraces
	 */
	public void setEnablePoolTraces(boolean enablePoolTraces)
	{
		// The flag is captured when each entry is acquired, so a change affects only later
		// acquisitions.
		this.enablePoolTraces = enablePoolTraces;
	}
	
	/**
	 * This method is called by the pool to create a new element while the pool
	 * is not yet full.  It is called while holding the lock on the map of
	 * allocated entries.
	 * This method is not and should not call offer.
	 * @return an entry to add to the pool.
	 * @throws TeamRepositoryException 
	 */
	protected abstract E createEntry() throws TeamRepositoryException;
	
	/**
	 * Acquire an entry from the pool.  If this is the first time this entry has been
	 * used (ie the pool is as yet not full), a new entry is created.  If not, the next
	 * entry is retrieved from the pool.  Once the maximum number of entries exists,
	 * this method will block until an entry becomes available, or the maximum wait
	 * time (fMaxWait) is exceeded.  This method may be called from multiple threads.
	 * @return an entry from the pool, or null if the maximum time to wait for an entry has been exceeded.
	 * @throws TeamRepositoryException if the wait is interrupted or if creating an entry fails.
	 */
	protected final E getEntry() throws TeamRepositoryException {
		attempts++;
		E entry;

		// Fast path: take a free entry without blocking.
		entry = pool.poll();
		if (entry != null) {
			immediate++;
			AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
			currentlyAllocated.put(entry, ape);
			poolActiveConnections.increment(1);
			return entry;
		}
		
		/* See if we can allocate a new entry */
		synchronized(currentlyAllocated) {
			int ca = currentlyAllocated.size();
			if (ca < fMaxEntries)
			{
				immediate++;
				// If createEntry returns null, no entry is recorded and the caller falls through
				// to the timed wait.
				entry = createEntry();
				/* Never return null */
				if (entry != null) {
					// This counts the new entry. For example, 63 already allocated gives 64 of
					// 128, which is 50 percent.
					countUsage(ca+1);
					AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
					currentlyAllocated.put(entry, ape);
					poolActiveConnections.increment(1);
					return entry;
				}
			}
		}
			
		/* Haven't gotten one yet, need to go into timed wait mode */
		long startTime = System.currentTimeMillis();
		countStartWaiting();
		try {
			// This blocks for at most fMaxWait ms (30000 by default). It returns null on expiry
			// rather than throwing.
			entry = pool.poll(fMaxWait, TimeUnit.MILLISECONDS);
			if (entry != null) {
				wait++;
				AllocatedPoolEntry<E> ape = new AllocatedPoolEntry<E>(entry, Thread.currentThread(), enablePoolTraces);
				currentlyAllocated.put(entry, ape);
				poolActiveConnections.increment(1);
				return entry;
			}
			expire++;
			return null;
		} catch (InterruptedException e) {
			interrupt++;
			throw new TeamRepositoryException(e);
		} finally {
			countEndWaiting(startTime);
		}
	}

	
	/**
	 * This method is used to release an entry back to the general pool for some other
	 * thread to use.
	 * @param entry to release back to the pool
	 */
	protected final void releaseEntry(E entry)
	{
		// never add null to the pool
		if (entry == null)
			return;
		// An entry that is no longer tracked, for example one already discarded, is not put back
		// into the queue.
		boolean wasAllocated = currentlyAllocated.remove(entry) != null;
		poolActiveConnections.decrement(1);
		if (wasAllocated)
		{
			// The offer fails only when the queue is at capacity. The entry is then handed to
			// flushEntry for cleanup instead of being kept.
			boolean accepted = pool.offer(entry);
			if (!accepted)
			{
				oops++;
				flushEntry(entry);
			}
		}
	}
	
	/**
	 * This method is used to stop tracking an allocated entry without returning it
	 * to the pool, freeing its slot for a newly created entry.
	 * @param entry to discard
	 */
	protected final void discardEntry(E entry)
	{
		if (entry == null)
			return;
		// The entry is neither requeued nor flushed, so its cleanup stays with the caller.
		// Removing it frees a slot for createEntry.
		currentlyAllocated.remove(entry);
	}
	
	/**
	 * Remove all currently free entries, ie those in the queue itself.
	 * @return the number of free entries at the start of the flush
	 */
	public final int flushAll() {
		// The lock serialises this with apply and the tracking report, but not with getEntry or
		// releaseEntry, which never lock the pool. The returned count is the size before draining;
		// entries released during the loop are flushed too.
		synchronized(pool) {
			int numEntries=0;;
			E entry = null;
			numEntries = pool.size();
			while ((entry = pool.poll())!=null) {
				flushEntry(entry);
			}
			return numEntries;
		}
	}

	public String getPoolTrackingReport() {
		
		synchronized (pool) {
			StringBuilder sb = new StringBuilder();
			// This reports allocated entries, not free ones.
			sb.append("GetPoolStackTraces:  Pool contains " +currentlyAllocated.size() + " currently allocated entries.");
			
			int i=1;
			for (AllocatedPoolEntry<E> ape : currentlyAllocated.values()) {
				sb.append("\nGetEntry item " + i++ + " - " + ape.getEntry().toString() + ":");
				
				sb.append("\nThread: " +ape.getThreadName());
				
				for (StackTraceElement ste : ape.getStackTrace())
					sb.append("\n\tat " + ste);
			}
			return sb.toString();
		}
	}

	/**
	 * Called on each entry, either when releasing back to the pool if the pool is
	 * full or during a flush process.  Expectation is that callers will override this
	 * method to perform any necessary cleanup.  The default is to do nothing.
	 * @param entry the entry to flush
	 */

	protected void flushEntry(E entry) {
		// nothing
	}

	/**
	 * Returns the current max time in milliseconds for which a waiter will wait on the pool.
	 * @return max wait in milliseconds
	 */
	public int getMaxWaitMilliseconds()
	{
		return fMaxWait;
	}
	
	/**
	 * Return the maximum size of this pool, ie the number of entries that there can be
	 * contained in the pool.
	 * @return the maximum size of the pool
	 */
	public int getMaxPoolSize() {
		return fMaxEntries;
	}
	
	/**
	 * Return the current count of allocated entries.
	 * @return count of allocated entries
	 */
	public int getAllocatedCount() {
		return currentlyAllocated.size();
	}
	
	/**
	 * Return the current size of the pool
	 * @return the pool size
	 */
	public int getCurrentPoolSize()
	{
		return pool.size();
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * Helper method to initialize the usage counters for this pool.
	 */
	private synchronized void initCounters() {
		// The method is synchronized and checks the flag, so the counters are created only once.
		// The first usage or wait triggers creation.
		if (initializedCounters)
			return;
		
		poolUsageCounter = CounterManager.INSTANCE.createRangeCounter(RESOURCE_USAGE, poolName, USAGE);
		poolQueueLengthCounter = CounterManager.INSTANCE.createScalarCounter(RESOURCE_USAGE, poolName, "queue length");
		poolWaitCounter = CounterManager.INSTANCE.createIntegralRangeCounter(RESOURCE_USAGE, poolName, "wait time in ms");
		
		initializedCounters = true;
	}
	
	/**
	 * A helper method to bulk collect usage and other activity on the monitored pool.
	 * @param currentlyAllocatedSize the current width of the pool
	 */
	private void countUsage(int currentlyAllocatedSize) {

			initCounters();
			
			// Track the usage percentage
			if (poolUsageCounter!=null) {
				// Integer division truncates. For example, 1 of 128 gives 0 percent and 127 of 128
				// gives 99.
				int pct=(100*currentlyAllocatedSize) / fMaxEntries;
				CounterManager.INSTANCE.updateCounter(poolUsageCounter, pct);
			}
	}

	private void countStartWaiting()
	{
		initCounters();
		if (poolQueueLengthCounter != null)
			CounterManager.INSTANCE.incrementCounter(poolQueueLengthCounter, 1);
	}
	
	private void countEndWaiting(long startTime)
	{
		initCounters();
		if (poolQueueLengthCounter != null)
			CounterManager.INSTANCE.decrementCounter(poolQueueLengthCounter, 1);
		if (poolWaitCounter != null) {
			
			long waited = System.currentTimeMillis() - startTime;
			// This clamps a negative span if the wall clock stepped backwards.
			if (waited < 0) waited = 0;
			CounterManager.INSTANCE.updateCounter(poolWaitCounter, waited);
		}

	}
	
	
	/*
	 * The following variables are used to store the cumulative semaphore counters
	 * for connection pool entry access.  They are simply incremented via standard
	 * ++ operators.  It's possible these can roll over, in which case the value
	 * may be reported as negative.
	 */
	private int attempts;
	private int immediate;
	private int wait;
	private int expire;
	private int oops;
	private int interrupt;
	
	
	/**
	 * Builds a report of the cumulative semaphore counters of this pool.
	 * @return the report text
	 */
	public String getSemaphoreStatsReport() {
		StringBuffer b = new StringBuffer(128);
		synchronized(this) {
			b.append(ATTEMPT);
			b.append(attempts);
			b.append(IMMEDIATE);
			b.append(immediate);
			b.append(WAIT);
			b.append(wait);
			b.append(EXPIRE);
			b.append(expire);
			b.append(OOPS);
			b.append(oops);
			b.append(INTERRUPT);
			b.append(interrupt);
		}
		
		return b.toString();
	}
	/**
	 * A 'void' function, one that takes one parameter and has no return value
	 * 
	 * @param <E>
	 *            Type of parameter to function
	 */
	public static interface VoidFunction<E> {
		public void value(E member) throws TeamRepositoryException;
	}

	/**
	 * Only free entries in the queue are visited, under the pool lock. An exception from the
	 * function stops the iteration and propagates. The queue's iterator is weakly consistent, so
	 * an entry taken concurrently by getEntry may still be visited.
	 */
	public void apply(VoidFunction<E> aFunction) throws TeamRepositoryException {
		synchronized (pool) {
			for (Iterator<E> it = pool.iterator(); it.hasNext(); ) {
				E e = it.next();
				aFunction.value(e);
			}
		}
	}
	
}
