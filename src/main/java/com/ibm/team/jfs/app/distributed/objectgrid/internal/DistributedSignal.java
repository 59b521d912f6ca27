/*
 * Implements a cluster-wide signal as one counter stored under the key "latest" in a grid map.
 * trigger() raises that counter inside a transaction and retries whenever an optimistic collision
 * is reported. waitFor() polls the counter in a session until it exceeds the value this instance
 * last saw, or until the timeout runs out. lastSeen only moves forward, and every wait compares
 * against it. watch() collects latches in a copy-on-write list, and whoever adds the first latch
 * starts a daemon thread that waits once, then releases and clears every registered latch.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** A {@link IDistributedSignal} implementation on top of a {@link AbstractMapBasedObject}
 * using ObjectGrid. */
public class DistributedSignal extends AbstractMapBasedObject<Long> implements IDistributedSignal<DistributedOperationException> {

    /**
     * Single key in the map whose value is the trigger counter; trigger and wait read or write
     * only this key.
     */
    private static final String LATEST = "latest"; //$NON-NLS-1$
    
    private static final Log LOG = LogFactory.getLog(DistributedSignal.class);

    /** Interval at which the grid is polled while not triggered. */
    private static final String WAIT_FOR_POLL_TIME_PROPERTY_NAME = "com.ibm.team.jfs.app.distributed.objectgrid.internal.DistributedSignal.waitForPollTime"; //$NON-NLS-1$
    /**
     * Poll interval in milliseconds, which is also the longest single sleep between reads of the
     * counter.
     */
    private static final long DEFAULT_WAIT_FOR_POLL_TIME = 250L;
    private static long WAIT_FOR_POLL_TIME;
    static {
        // Read once at class load. A missing property silently uses the default, while a value
        // that Long.parseLong rejects, such as "abc", is logged and then falls back to 250.
        String waitForPollTimeProperty = System.getProperty(WAIT_FOR_POLL_TIME_PROPERTY_NAME); 
        if (waitForPollTimeProperty == null) {
            WAIT_FOR_POLL_TIME = DEFAULT_WAIT_FOR_POLL_TIME;
        } else {
            LOG.info(WAIT_FOR_POLL_TIME_PROPERTY_NAME + " = " + waitForPollTimeProperty); //$NON-NLS-1$
            long parsed;
            try {
                parsed = Long.parseLong(waitForPollTimeProperty);
            } catch (NumberFormatException nfe) {
                parsed = DEFAULT_WAIT_FOR_POLL_TIME;
            }
            WAIT_FOR_POLL_TIME = parsed;
        }
    }

    /** Last seen trigger value */
    private final AtomicReference<Long> lastSeen = new AtomicReference<Long>(null);
    /** Chain of watchers */
    private final AtomicReference<List<CountDownLatch>> watchers = new AtomicReference<List<CountDownLatch>>(null);
    
    public DistributedSignal(ObjectGrid grid, int transTimeout,
            int retryTimeout, ClassLoader loader, String mapName)
            throws DistributedOperationException {
        // Counter values go into the map as bytes produced by this serializer, which trigger()
        // uses through getValueSerializer().
        super(grid, transTimeout, retryTimeout, loader, mapName, new LongValueSerializer());
    }

    public void trigger() throws DistributedOperationException {
        try {
            runWithSession(false, new RunnableWithSession<Object>() {
                public Object runWithSession(Session session)
                        throws DistributedOperationException, ObjectGridException {
                    LOG.debug(MessageFormat.format("Starting trigger() on signal {0}", getMapName())); //$NON-NLS-1$
                    ObjectMap map = getMap(session);
                    // these loops handle optimistic concurrency problems.
                    // yes, it's busywaiting, but has to deal with the lack of method to
                    // atomically increment a counter in the backend.
                    while (true) {
                        // Checked before every retry so a thread spinning on collisions can still
                        // be stopped; the interruption surfaces wrapped in
                        // DistributedOperationException rather than as a bare
                        // InterruptedException.
                        if (Thread.currentThread().isInterrupted()) {
                            InterruptedException exp = new InterruptedException();
                            throw new DistributedOperationException(exp);
                        }
                        try {
                            session.begin();
                            try {
                                Long latest = get(map, LATEST, true, getMapName() + ".trigger()"); //$NON-NLS-1$
                                Long newLatest;
                                // A missing counter starts at 0, otherwise it is raised by one, so
                                // 4 becomes 5.
                                if (latest == null) {
                                    newLatest = 0L;
                                } else {
                                    newLatest = latest + 1; 
                                }
                                final byte[] valueBytes = getValueSerializer().serialize(newLatest);
                                map.put(LATEST, valueBytes);
                                session.commit();
                                LOG.debug(MessageFormat.format("Call to trigger() caused latest value update to {0} in signal {1}", latest, getMapName())); //$NON-NLS-1$
                                break;
                            } finally {
                                // If get, serialize, put or commit threw, the transaction is still
                                // active and is rolled back here before the retry or rethrow, so
                                // the next session.begin() starts on a session with no open
                                // transaction.
                                if (session.isTransactionActive()) {
                                    session.rollback();
                                }
                            }
                        } catch (ObjectGridException exp) { 
                            // Only exceptions that isOptimisticCollisionException accepts lead to
                            // a new transaction and a fresh read; any other one escapes and is
                            // wrapped by the outer catch.
                            if (isOptimisticCollisionException(exp)) 
                                continue;
                            throw exp;
                        }
                    }
                    return null;
                }
            });
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        }
    }

    /**
     * Compare-and-set loop that only ever raises lastSeen: with lastSeen at 5, a newValue of 3 or
     * 5 returns without change, while 7 replaces it unless another thread changed lastSeen in
     * between, in which case the comparison repeats. An interrupted thread leaves without
     * updating.
     */
    private void updateLatestSeen(Long newValue) {
        while (true) {
            if (Thread.currentThread().isInterrupted()) return;
            Long lastValue = lastSeen.get();
            if (lastValue != null && lastValue.compareTo(newValue) >= 0) 
                return;
            boolean updated = lastSeen.compareAndSet(lastValue, newValue);
            if (updated) return;
        }
    }

    public void waitFor(final long timeout) throws DistributedOperationException, InterruptedException {
        // The wait is measured against the value seen before this call; a null lastSeen means any
        // existing counter value satisfies the wait at once.
        Long prevLatest = lastSeen.get();
        Long newLatest = internalWaitFor(prevLatest, timeout);
        // null means the timeout expired with no newer trigger; lastSeen then stays as it was and
        // the method returns without an exception.
        if (newLatest != null) {
            updateLatestSeen(newLatest);
        }
    }
    
    /** Sentinel returned from the polling session when the wait was interrupted. */
    private static final Long INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION = Long.MIN_VALUE;

    /** Time-bounded wait.  If the <code>timeout</code> is negative, waits without a time limit. */
    private Long internalWaitFor(final Long prevLatest, final long timeout) throws DistributedOperationException, InterruptedException {
        // The start time is fixed once, so the timeout covers every session and pass rather than
        // restarting per poll.
        final long start = System.currentTimeMillis();
        try {
            LOG.debug(MessageFormat.format("Starting waitFor() on signal {0}", getMapName())); //$NON-NLS-1$
            Long latest = null; // At the end of the method, it will always be != INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION
            do {
                // The sentinel is compared by reference, which works because the session code
                // returns this same constant object; seeing it on the next pass turns it into an
                // InterruptedException.
                if (Thread.currentThread().isInterrupted() ||
                        (latest != null && latest == INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION)) {
                    throw new InterruptedException();
                }
                // The session yields a newer counter value, null on timeout, or the sentinel on
                // interruption; only the sentinel makes the do-while go round, and the check at
                // its top then throws.
                latest = runWithSession(false, 0, new RunnableWithSession<Long>() {
                    public Long runWithSession(Session session)
                            throws ObjectGridException, DistributedOperationException {
                        ObjectMap map = getMap(session);
                        LOG.debug(MessageFormat.format("In waitFor(), waiting for new keys in signal {0}", getMapName())); //$NON-NLS-1$
                        // check if `latest` signal is bigger than my `latest`
                        while (!Thread.currentThread().isInterrupted()) {
                            long timeWaited = System.currentTimeMillis() - start;
                            Long latest;
                                latest = get(map, LATEST, false, getMapName() + ".internalWaitFor()"); //$NON-NLS-1$
                            LOG.debug(MessageFormat.format("In waitFor(), saw new trigger {0} in signal {1}", latest, getMapName())); //$NON-NLS-1$
                            if (latest != null) {
                                // With no previous value, the first non-null counter is accepted;
                                // otherwise only a strictly larger one is, so with lastSeen 5 a
                                // counter of 5 keeps polling and 6 returns.
                                if (prevLatest == null) return latest; // there was no prevLatest when waitFor was called 
                                if (latest.compareTo(prevLatest) > 0) // otherwise, only return latest if it's newer than prevLatest
                                    return latest;
                            }
                            try {
                                long wait = WAIT_FOR_POLL_TIME;
                                // A negative timeout skips this block and polls without limit.
                                // With a timeout of 600 ms and 500 ms elapsed, 100 ms remain, so
                                // the sleep is min(100, 250) = 100; at 610 ms elapsed timeLeft is
                                // negative and null is returned.
                                if (timeout >= 0) {
                                    timeWaited = System.currentTimeMillis() - start;
                                    long timeLeft = timeout - timeWaited;
                                    if (timeLeft < 0) {
                                        return null;
                                    } else {
                                        wait = Math.min(timeLeft, wait);
                                    }
                                } 
                                Thread.sleep(wait);
                            } catch (InterruptedException e) {
                                // Thread.sleep clears the interrupt flag when it throws, so the
                                // interruption is carried out of the session as the sentinel
                                // instead.
                                return INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION; 
                            }
                        }
                        // Reached when the interrupt flag was set before a read, which is again
                        // reported through the sentinel.
                        return INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION;
                    }
                });
            } while (latest == INTERNAL_WAIT_FOR_THROW_INTERRUPTED_EXCEPTION);
            return latest;
        } catch (ObjectGridException e) {
            // An ObjectGridException that isExceptionType matches to InterruptedException is
            // rethrown as InterruptedException, with the original kept as its cause.
            if (isExceptionType(e, InterruptedException.class)) {
                InterruptedException exp = new InterruptedException();
                exp.initCause(e);
                throw exp;
            }
            throw new DistributedOperationException(e);
        }
    }
    
    public void waitFor() throws DistributedOperationException, InterruptedException {
        waitFor(-1); // Effectively no timeout.
    }

    public void watch(final CountDownLatch latch) throws DistributedOperationException {
        if (latch == null) throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
        // Captured before registering, so the watch thread waits for a trigger newer than what
        // this instance had seen when the first latch was added; later watchers share that thread
        // and its starting point.
        final Long prevLatest = lastSeen.get();
        
        List<CountDownLatch> oldSet, newSet;
        // Each attempt builds a fresh list from the snapshot, so the immutable singleton list is
        // never modified, and compareAndSet succeeds only if no other thread replaced the list
        // meanwhile.
        do {
            // snapshot
            oldSet = watchers.get();
            if (oldSet == null) {
                newSet = Collections.singletonList(latch);
            } else {
                newSet = new ArrayList<CountDownLatch>(oldSet);
                newSet.add(latch);
            }
        } while (!watchers.compareAndSet(oldSet, newSet));
        
        // Only the call that found no list starts a thread; later watchers join the list that this
        // thread serves.
        if (oldSet == null) { // we added the first watcher, need to create a watch thread
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Long newLatest;
                    try {
                        // Waits with no timeout; getAndSet(null) then takes every latch registered
                        // so far and resets the list, so the next watch() call starts a new
                        // thread.
                        newLatest = internalWaitFor(prevLatest, -1);
                        if (newLatest != null) {
                            updateLatestSeen(newLatest);
                            List<CountDownLatch> latches = watchers.getAndSet(null);
                            for (CountDownLatch latch : latches) {
                                latch.countDown();
                            }
                        } 
                    } catch (Exception e) {
                        // Failures, including interruption, are only logged, and the latches are
                        // then not counted down.
                        LOG.warn(Messages.getServerString("DistributedSignal.5"), e); //$NON-NLS-1$
                    }
                }},
                MessageFormat.format("Distributed signal watcher for {0}", getMapName())); //$NON-NLS-1$
            // As a daemon thread, a pending watch does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void unwatch(CountDownLatch latch) throws DistributedOperationException {
        if (latch == null) throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
        
        List<CountDownLatch> oldSet, newSet;
        do {
            // snapshot
            oldSet = watchers.get();
            // With no list there is nothing to remove; otherwise the first equal latch is dropped
            // from a fresh copy before the swap.
            if (oldSet == null) return;
            newSet = new ArrayList<CountDownLatch>(oldSet);
            newSet.remove(latch);
        } while (!watchers.compareAndSet(oldSet, newSet));
    }
    
}
