package com.ibm.team.integration.lqe.lib.utils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class dynamically re-adjusts the size of the thread pool associated with
 * it in order to find the optimum number of threads to perform its work in the
 * shortest time possible. It accomplishes this by trying different numbers of
 * threads and tracking how long its has taken to process a given number of tasks
 * with a specific number of threads. It then uses that historical information to
 * determine where it should go from there.
 */
public class DynamicThreadPoolExecutor extends ThreadPoolExecutor {

    private static Log logger = LogFactory.getLog(DynamicThreadPoolExecutor.class);

    private Object statsLock = new Object();
    /**
     * Read and written only under statsLock.
     */
    private long count = 0L;

    /** Fraction of the gap between the ideal ratio and 1.0 that sets the lower limit in {@link #compare}.
     * A ratio below this limit favours the larger thread pool. */
    protected double lowerThreshold = 0.15;

    /** Fraction of the gap between the ideal ratio and 1.0 that sets the upper limit in {@link #compare}.
     * A ratio above this limit favours the smaller thread pool. */
    protected double upperThreshold = 0.3;

    /** How often (in terms of number of processed tasks) to re-assess whether to adjust the thread pool size */
    protected int resizeFrequency = 500;

    /** The number of pool size adjustment iterations to track and use to compare stats */
    protected int statIterationsToRemember = 5;

    private final int maxThreads;
    private Map<Long, Long> execStartTimes = new HashMap<Long, Long>();
    /**
     * Built in a field initializer, so it is sized from the defaults (5 × 500 = 2500 task samples)
     * at construction. Changing resizeFrequency or statIterationsToRemember later never resizes
     * either tracker.
     */
    private StatTracker statTracker = new StatTracker(
            statIterationsToRemember * resizeFrequency, 4.0);
    private StatTracker iterationTimes = new StatTracker(statIterationsToRemember, 1.0);
    long iterationStartTime;
    boolean beginNewIteration = true;

    /**
     * Constructor
     *
     * @param corePoolSize The pool size from which the thread pool will start
     * @param maximumPoolSize The maximum number of threads allowed in the pool
     * @param keepAliveTime Passed on to {@link ThreadPoolExecutor}
     * @param unit The time unit of {@code keepAliveTime}
     * @param workQueue The tasks queue parameter
     */
    public DynamicThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        // Core and maximum start equal, so the pool never grows past corePoolSize on its own. Only
        // updatePoolSize moves the size, and maxThreads holds the real ceiling.
        super(corePoolSize,
                corePoolSize, // the maximum starts at the core size and is adjusted up to maximumPoolSize later
                keepAliveTime, unit, workQueue);
        maxThreads = maximumPoolSize;
    }

    /**
     * Constructor
     *
     * @param corePoolSize The pool size from which the thread pool will start
     * @param maximumPoolSize The maximum number of threads allowed in the pool
     * @param keepAliveTime Passed on to {@link ThreadPoolExecutor}
     * @param unit The time unit of {@code keepAliveTime}
     * @param workQueue The tasks queue parameter
     * @param threadFactory The factory used to create new threads
     */
    public DynamicThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize,
                corePoolSize, // the maximum starts at the core size and is adjusted up to maximumPoolSize later
                keepAliveTime, unit, workQueue, threadFactory);
        maxThreads = maximumPoolSize;
    }

    /**
     * Calls {@link ThreadPoolExecutor#beforeExecute(Thread, Runnable)}.
     * Records the start time of a task for use in computing execution time.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        synchronized (statsLock) {
            long time = System.currentTimeMillis();
            // Keyed by thread id. afterExecute runs on the same worker thread and removes this
            // entry by Thread.currentThread().
            execStartTimes.put(t.getId(), time);

            if (beginNewIteration) {
                beginNewIteration = false;
                iterationStartTime = time;
            }
        }
    }

    /**
     * Updates statistics and calls {@link #evaluateThreadCount()}
     * accordingly.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        synchronized (statsLock) {
            long time = System.currentTimeMillis();
            long execTime = time -
                    execStartTimes.remove(Thread.currentThread().getId())
                    .longValue();
            // The sample is filed under the core size at completion time. A task that started
            // before a resize therefore counts toward the new size.
            statTracker.addStat(getCorePoolSize(), execTime);

            // Every resizeFrequency-th completion closes an iteration. Evaluation then runs under
            // statsLock on the worker thread that finished that task.
            if (++count % resizeFrequency == 0) {
                // Iteration time runs from the first task start after the previous iteration
                // closed to this completion.
                iterationTimes.addStat(getCorePoolSize(), time - iterationStartTime);
                beginNewIteration = true;
                evaluateThreadCount();
            }
        }

        super.afterExecute(r, t);
    }

    /**
     * Compares statistics for the current thread count and its neighbours, and
     * decides whether to make the thread pool bigger, smaller, or stay the same.
     */
    protected void evaluateThreadCount() {
        int curThreads = getCorePoolSize();

        Map<Integer, Double> means = statTracker.getWeightedMeans();
        Map<Integer, Double> iterationMeans = iterationTimes.getWeightedMeans();

        if (logger.isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("\nWeighted mean fetch times:");
            Integer[] keys = means.keySet().toArray(new Integer[means.size()]);
            Arrays.sort(keys);
            for (Integer key : keys) {
                sb.append(MessageFormat.format("\n  {0} - {1} ms / {2} ms",
                        key, means.get(key), iterationMeans.get(key)));
            }

            logger.trace(sb.toString());
        }

        // Look at the stats recorded for neighbouring thread counts in order to make an informed decision

        if (means.containsKey(curThreads - 1)) {
            if (means.containsKey(curThreads + 1)) {
                // Growing needs both the per-task and the per-iteration comparisons to favour the
                // bigger pool. Shrinking needs only one of them to favour the smaller pool.
                if (compare(means.get(curThreads + 1), curThreads + 1, means.get(curThreads), curThreads) == 1 &&
                        compare(iterationMeans.get(curThreads + 1), curThreads + 1, iterationMeans.get(curThreads), curThreads) == 1) {
                    updatePoolSize(curThreads + 1);
                } else if (compare(means.get(curThreads - 1), curThreads - 1, means.get(curThreads), curThreads) == 1 ||
                        compare(iterationMeans.get(curThreads - 1), curThreads - 1, iterationMeans.get(curThreads), curThreads) == 1) {
                    updatePoolSize(curThreads - 1);
                } else {
                    logger.debug("Keeping pool size at " + curThreads);
                }
            } else {
                // With only the lower neighbour known, the size always moves. It goes up only if
                // the current size beats the smaller pool on both measures.
                if (compare(means.get(curThreads), curThreads, means.get(curThreads - 1), curThreads - 1) == 1 &&
                        compare(iterationMeans.get(curThreads), curThreads, iterationMeans.get(curThreads - 1), curThreads - 1) == 1) {
                    updatePoolSize(curThreads + 1);
                } else {
                    updatePoolSize(curThreads - 1);
                }
            }
        } else {
            if (means.containsKey(curThreads + 1)) {
                if (compare(means.get(curThreads + 1), curThreads + 1, means.get(curThreads), curThreads) == 1 &&
                        compare(iterationMeans.get(curThreads + 1), curThreads + 1, iterationMeans.get(curThreads), curThreads) == 1) {
                    updatePoolSize(curThreads + 1);
                } else {
                    updatePoolSize(curThreads - 1);
                }
            } else {
                // With no neighbour data, it probes upward one thread at a time until maxThreads.
                if (curThreads < maxThreads) {
                    updatePoolSize(curThreads + 1);
                } else {
                    // Can't go any higher, so bring it back down a tad to see what happens
                    updatePoolSize(curThreads - 1);
                }
            }
        }
    }

    /**
     * Sets the pool size if it lies between 1 and the maximum number of threads
     *
     * @param newPoolSize The new pool size
     */
    protected void updatePoolSize(int newPoolSize) {
        // Sizes outside 1..maxThreads are ignored, so a step down from 1 or up from maxThreads
        // leaves the pool unchanged.
        if (newPoolSize > 0 && newPoolSize <= maxThreads) {
            logger.debug("Updating pool size to " + newPoolSize);
            setCorePoolSize(newPoolSize);
            // Core and maximum are kept equal, so the pool holds exactly newPoolSize threads.
            setMaximumPoolSize(newPoolSize);
        }
    }

    /**
     * Compares two trials with different thread pool sizes.
     *
     * @param stat1 A fetch time trial
     * @param stat2 A fetch time trial
     * @return Positive if {@code stat1} is better, zero if neither is meaningfully better than the other, or negative if {@code stat2} is better
     */
    protected int compare(double stat1, int stat1Threads, double stat2, int stat2Threads) {
        double actual;
        double ideal;
        double lowerLimit;
        double upperLimit;

        // Example with 4 against 3 threads: ideal = 0.75, lower = 0.7875, upper = 0.825. Against a
        // 100 ms mean at 3 threads, 70 returns 1, 90 returns -1, and 80 returns 0.
        if (stat1Threads > stat2Threads) {
            actual = stat1 / stat2;
            ideal = stat2Threads / (double) stat1Threads;
            lowerLimit = ideal + ((1.0 - ideal) * lowerThreshold);
            upperLimit = ideal + ((1.0 - ideal) * upperThreshold);

            // Big enough drop to be worth using the higher thread count
            if (actual < lowerLimit) {
                return 1;
            // Big enough jump to be worth using the lower thread count
            } else if (actual > upperLimit) {
                return -1;
            // Not a big enough difference either way
            } else {
                return 0;
            }
        } else if (stat1Threads < stat2Threads) {
            actual = stat2 / stat1;
            ideal = stat1Threads / (double) stat2Threads;
            lowerLimit = ideal + ((1.0 - ideal) * lowerThreshold);
            upperLimit = ideal + ((1.0 - ideal) * upperThreshold);

            // Big enough drop to be worth using the higher thread count
            if (actual < lowerLimit) {
                return -1;
            // Big enough jump to be worth using the lower thread count
            } else if (actual > upperLimit) {
                return 1;
            // Not a big enough difference either way
            } else {
                return 0;
            }
        } else {
            // Equal thread counts: the lower mean is considered better
            return Double.compare(stat2, stat1);
        }
    }

    private class StatTracker {

        private final CircularFifoList<Stat> stats;
        private final double weighMostRecentMultiplier;

        public StatTracker(int size, double weighMostRecentMultiplier) {
            stats = new CircularFifoList<Stat>(size);
            this.weighMostRecentMultiplier = weighMostRecentMultiplier;
        }

        public void addStat(int threads, long millis) {
            stats.add(new Stat(threads, millis));
        }

        public Map<Integer, Double> getWeightedMeans() {
            Map<Integer, Double> weights = new HashMap<Integer, Double>();
            Map<Integer, Double> weightedTotals = new HashMap<Integer, Double>();
            // The divisor is the current sample count, not the capacity. With no samples the loop
            // never runs and an empty map is returned. With 2500 samples the weights rise from 1.0
            // to about 5.0.
            double weightIncrement = weighMostRecentMultiplier / (double) stats.size();
            double weight = 1.0;

            // Take a weighted sum of the stats, with the most recent having the
            // greatest weight
            for (Stat stat : stats) {
                if (!weights.containsKey(stat.threads)) {
                    weights.put(stat.threads, 0.0);
                }
                if (!weightedTotals.containsKey(stat.threads)){
                    weightedTotals.put(stat.threads, 0.0);
                }

                weights.put(stat.threads, weights.get(stat.threads) + weight);
                weightedTotals.put(stat.threads, weightedTotals.get(stat.threads) + stat.millis * weight);
                weight += weightIncrement;
            }

            Map<Integer, Double> weightedMeans = new HashMap<Integer, Double>();

            for (Integer threads : weights.keySet()) {
                // Normalize the weighted sums
                weightedMeans.put(threads, weightedTotals.get(threads) / (weights.get(threads) * (double) threads));
            }

            return weightedMeans;
        }

        private class Stat {

            public Stat(int threads, long millis) {
                this.threads = threads;
                this.millis = millis;
            }

            public final int threads;
            public final long millis;
        }
    }
}
