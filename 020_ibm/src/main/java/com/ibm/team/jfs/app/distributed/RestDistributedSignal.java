package com.ibm.team.jfs.app.distributed;

import com.ibm.team.jfs.app.distributed.internal.IServiceContainer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link IDistributedSignal} using REST.
 */
public class RestDistributedSignal implements IDistributedSignal<DistributedOperationException>, IDistributedFamilyObject, IServiceContainer {

    static final Log LOG = LogFactory.getLog(RestDistributedSignal.class);
    
    public static final String SIGNAL = "signal";

    private String fullyQualifiedId;
    private IDistributedValue<Long, DistributedOperationException> distributedCounter;

    // Records the last seen value. This is needed for the waitFor(long) implementation
    // to behave as expected.
    private AtomicReference<Long> lastSeen;

    // When watchers are attached a background thread is started and uses internalWaitFor() to know
    // when to stop everything. In that case any new watchers are added to this set, and the
    // atomic reference is cleared to null to indicate the events should be processed again.
    private AtomicReference<List<CountDownLatch>> watchers;

    private static final String WAIT_FOR_POLL_TIME_PROPERTY_NAME = "com.ibm.team.jfs.app.distributed.RestDistributedSignal.waitForPollTime";
    private static final long DEFAULT_WAIT_FOR_POLL_TIME = 250L;
    /**
     * Poll interval in milliseconds for internalWaitFor. It is set once at class load from the
     * system property and stays 250 when the property is absent.
     */
    private static long WAIT_FOR_POLL_TIME;
    static {
        String waitForPollTimeProperty = System.getProperty(WAIT_FOR_POLL_TIME_PROPERTY_NAME);
        if (waitForPollTimeProperty == null) {
            WAIT_FOR_POLL_TIME = DEFAULT_WAIT_FOR_POLL_TIME;
        } else {
            LOG.info(WAIT_FOR_POLL_TIME_PROPERTY_NAME + " = " + waitForPollTimeProperty);
            long temp;
            try {
                // A value that does not parse as a long falls back to the default; the raw
                // property text is still logged above.
                temp = Long.parseLong(waitForPollTimeProperty);
            } catch (NumberFormatException e) {
                temp = DEFAULT_WAIT_FOR_POLL_TIME;
            }
            WAIT_FOR_POLL_TIME = temp;
        }
    }

    /**
     * Create a distributed signal in the client space of the given application id.
     * This call may contact the server and may execute asynchronously.
     * @param appId The ID of the application that owns this signal.
     * @param signalId The ID of this signal. It is scoped to the provided application id.
     * @param dataService The data service to use for creating any distributed data objects
     *  that back this signal. Must not return null. Must support providing a value holder
     *  with {@link LongValueSerializer} to {@link IDistributedDataService#getValueHolder(String, com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer)}.
     * @throws DistributedOperationException If an error occurred while creating any necessary
     *  distributed data objects for this signal.
     */
    public RestDistributedSignal(IDistributedDataService dataService, String appId, String signalId) throws DistributedOperationException {
        // Used only in log messages and the watcher thread name; the counter itself is looked up
        // under signalId plus ".signal".
        this.fullyQualifiedId = appId + '.' + signalId + '.' + SIGNAL;
        this.distributedCounter = dataService.getValueHolder(signalId + '.' + SIGNAL, new LongValueSerializer());
        this.lastSeen = new AtomicReference<Long>(null);
        this.watchers = new AtomicReference<List<CountDownLatch>>(null);
    }

    @Override
    public void trigger() throws DistributedOperationException {
        Long latest = this.distributedCounter.get();
        Long newLatest;
        // The first trigger stores 0 rather than 1, so any non-null value counts as a signal for
        // waiters that have seen nothing. Later triggers go 0, 1, 2 and so on.
        if (latest == null) {
            // Start with zero.
            newLatest = Long.valueOf(0L);
        } else {
            // Increment the counter.
            newLatest = latest + 1;
        }
        // A failed compareAndSet is only logged, not retried; whichever call won still moved the
        // counter, so waiters see a new value.
        boolean updated = this.distributedCounter.compareAndSet(latest, newLatest);
        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format("{0}.trigger() {1} to new latest of {2}", this.fullyQualifiedId, updated ? "updated" : "did not update", newLatest)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Moves lastSeen forward only, replacing it when it is null or smaller and retrying the
     * compareAndSet under contention. A value at or below the current one is dropped. An interrupt
     * stops the loop and leaves lastSeen as it was.
     */
    private void updateLatestSeen(Long newValue) {
        for(;;) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            Long oldValue = this.lastSeen.get();
            if (oldValue == null || oldValue.compareTo(newValue) < 0) {
                // update to the new value
                boolean success = this.lastSeen.compareAndSet(oldValue, newValue);
                if (success) {
                    break;
                }
            } else {
                // oldValue >= newValue
                // just break and don't care what happened.
                break;
            }
        }
    }
    
    /**
     * Polls the counter until it is non-null (when previousLatest is null) or greater than
     * previousLatest, and returns it. A negative timeout waits forever; otherwise null is returned
     * once the timeout has passed.
     */
    private Long internalWaitFor(Long previousLatest, long timeoutMillis) throws DistributedOperationException, InterruptedException {
        long startTime = System.currentTimeMillis();
        for(;;) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            Long latest = this.distributedCounter.get();
            if (latest != null) {
                if (previousLatest == null) {
                    // Break whenever we see a non-null distributed value.
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(MessageFormat.format("{0}.internalWaitFor({1},{2}) = {3}", this.fullyQualifiedId, previousLatest, timeoutMillis, latest)); //$NON-NLS-1$
                    }
                    return latest;
                } else if (latest.compareTo(previousLatest) > 0) {
                    // Can't return same value twice. Break if the current value is greater than what we were given.
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(MessageFormat.format("{0}.internalWaitFor({1},{2}) = {3}", this.fullyQualifiedId, previousLatest, timeoutMillis, latest)); //$NON-NLS-1$
                    }
                    return latest;
                }
            } else {
                // Fall through to waiting below.
            }

            // latest is null or not greater than what the caller was holding, so wait
            long waitTime = WAIT_FOR_POLL_TIME;
            // The counter is read before the timeout is checked, so a zero timeout still polls
            // once. Sleeps are capped by the time left: a 600 ms timeout with 500 ms elapsed and a
            // 250 ms poll sleeps 100 ms.
            if (timeoutMillis >= 0) {
                long timeWaited = System.currentTimeMillis() - startTime;
                long timeRemaining = timeoutMillis - timeWaited;
                if (timeRemaining < 0) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(MessageFormat.format("{0}.internalWaitFor({1},{2}) = {3} (timed out)", this.fullyQualifiedId, previousLatest, timeoutMillis, null)); //$NON-NLS-1$
                    }
                    return null; // just get out
                } else {
                    waitTime = Math.min(timeRemaining, waitTime);
                }
            }
            Thread.sleep(waitTime);
        }
    }

    @Override
    public void waitFor() throws DistributedOperationException, InterruptedException {
        // A negative timeout means wait with no limit.
        waitFor(-1L); // Make it easy for us to have one point of truth.
    }

    @Override
    public void waitFor(long timeoutMillis) throws DistributedOperationException, InterruptedException {
        // Waiting starts from the last value this instance saw, so a second waitFor does not
        // return again for the same counter value.
        Long previousLatest = this.lastSeen.get();
        Long currentValue = internalWaitFor(previousLatest, timeoutMillis);
        // Wrap it in an if rather than make internalWaitFor(..) do this.
        // If there are conditions where input value equals the output there isn't a problem.
        if (currentValue != null) {
            updateLatestSeen(currentValue);
        }
    }

    @Override
    public void watch(final CountDownLatch latch) throws DistributedOperationException {
        if (latch == null) throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
        final Long previousLatest = this.lastSeen.get(); // Just rough. If it changes under us from this thread then the ordering was funky anyhow.
        List<CountDownLatch> oldWatchers, newWatchers;
        // Copy-on-write list swapped by compareAndSet, so no list another thread may hold is
        // changed in place. The immutable singletonList is always copied before adding.
        do {
            oldWatchers = this.watchers.get();
            if (oldWatchers == null) {
                newWatchers = Collections.singletonList(latch);
            } else {
                newWatchers = new ArrayList<CountDownLatch>(oldWatchers);
                newWatchers.add(latch);
            }
        } while (!this.watchers.compareAndSet(oldWatchers, newWatchers));
        // Only the caller that moved the list from null starts the watcher thread; later watchers
        // join its wait.
        if (oldWatchers != null) return; // nothing more to do. Master thread already gonna handle it.
        // else this is our thread to get going
        Thread master = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Long newLatest = internalWaitFor(previousLatest, -1L);
                    if (newLatest != null) {
                        updateLatestSeen(newLatest);
                        // Now for each watcher call countdown.
                        List<CountDownLatch> countDowns = RestDistributedSignal.this.watchers.getAndSet(null);
                        for (CountDownLatch l : countDowns) l.countDown();
                    }
                } catch (Exception e) {
                    LOG.warn("CRJZS0198W An error occurred while waiting for a distributed signal.", e); //$NON-NLS-1$
                }
            }},
            MessageFormat.format("Distributed signal watcher for {0}", this.fullyQualifiedId) //$NON-NLS-1$
        );
        // Daemon, because the wait has no timeout and must not keep the JVM alive.
        master.setDaemon(true);
        master.start();
    }

    @Override
    public void unwatch(CountDownLatch latch) throws DistributedOperationException {
        if (latch == null) throw new IllegalArgumentException("The latch argument cannot be null"); //$NON-NLS-1$
        List<CountDownLatch> oldWatchers, newWatchers;
        do {
            oldWatchers = this.watchers.get();
            if (oldWatchers == null) return; // nothing to do
            newWatchers = new ArrayList<CountDownLatch>(oldWatchers);
            // Removes one occurrence. An emptied list stays non-null, so a later watch joins the
            // running thread instead of starting a second one.
            newWatchers.remove(latch);
        } while (!this.watchers.compareAndSet(oldWatchers, newWatchers));
    }

    @Override
    public void activate() throws DistributedOperationException { }

    @Override
    public void deactivate() throws DistributedOperationException {
        this.distributedCounter.destroy();
        // After this isActivated returns false.
        this.distributedCounter = null;
    }

    @Override
    public boolean isActivated() {
        if (this.distributedCounter != null) return true;
        return false;
    }

    @Override
    public void updateServices(IMqttService mqttService, IRetainedMqttService retainedMqttService, IDistributedRestClientService restService) { }

    @Override
    public void setFamilyName(String familyName) {
        // The family name is forwarded only when the backing value supports it. Otherwise it is
        // ignored, and getFamilyName returns null.
        if (this.distributedCounter instanceof IDistributedFamilyObject) {
            ((IDistributedFamilyObject)this.distributedCounter).setFamilyName(familyName);
        }
    }

    @Override
    public String getFamilyName() {
        if (this.distributedCounter instanceof IDistributedFamilyObject) {
            return ((IDistributedFamilyObject)this.distributedCounter).getFamilyName();
        } else {
            return null;
        }
    }
}
