package com.ibm.team.jis.lqe.util;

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
 * An executor which attempts to tune the number of threads in the pool based on historical performance.
 */
public class DynamicThreadPoolExecutor extends ThreadPoolExecutor {
    private static Log logger = LogFactory.getLog(DynamicThreadPoolExecutor.class);

    private Object statsLock = new Object();
    private long count = 0;

    /**
     * Position between perfect scaling (0) and no gain (1) below which the larger thread count is considered better
     */
    protected double lowerThreshold = 0.15;
    /**
     * Position between perfect scaling (0) and no gain (1) above which the larger thread count is considered worse
     */
    protected double upperThreshold = 0.3;
    /** Number of executions between thread count evaluations */
    protected int resizeFrequency = 500;
    /** Number of iterations for which to record statistics */
    protected int statIterationsToRemember = 5;

    private final int maxThreads;

    private Map<Long, Long> execStartTimes = new HashMap<Long, Long>();

    /**
     * Field initializers run in declaration order, so these trackers are sized from the default
     * values: 5 * 500 = 2500 task samples and 5 iteration samples. Changing resizeFrequency or
     * statIterationsToRemember later does not resize them.
     */
    private StatTracker statTracker = new StatTracker(statIterationsToRemember * resizeFrequency, 4);
    private StatTracker iterationTimes = new StatTracker(statIterationsToRemember, 1);

    long iterationStartTime;
    boolean beginNewIteration = true;

    public DynamicThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
        BlockingQueue<Runnable> workQueue) {
        // The superclass gets corePoolSize as both its core and maximum size, so the pool runs at
        // a fixed size that only updatePoolSize changes. maximumPoolSize is kept solely as the
        // upper bound for that tuning.
        super(corePoolSize, corePoolSize, keepAliveTime, unit, workQueue);
        this.maxThreads = maximumPoolSize;
    }

    public DynamicThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
        BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, corePoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.maxThreads = maximumPoolSize;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        synchronized (statsLock) {
            long time = System.currentTimeMillis();
            // Keyed by worker thread id. A worker runs one task at a time, and afterExecute runs
            // on that same thread, so it finds this entry.
            execStartTimes.put(t.getId(), time);
            // The first task to start after an evaluation marks the start of the next iteration.
            // Iteration time therefore covers the wall time for resizeFrequency completions,
            // including any idle gaps.
            if (this.beginNewIteration) {
                beginNewIteration = false;
                this.iterationStartTime = time;
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        synchronized (statsLock) {
            long time = System.currentTimeMillis();
            long execTime = time - execStartTimes.remove(Thread.currentThread().getId());
            statTracker.addStat(getCorePoolSize(), execTime);
            count++;
            if (count % resizeFrequency == 0) {
                // The iteration time is filed under the pool size current at evaluation.
                iterationTimes.addStat(getCorePoolSize(), time - this.iterationStartTime);
                this.beginNewIteration = true;
                // Runs while statsLock is held, so no sample is added during the evaluation.
                evaluateThreadCount();
            }
        }
        super.afterExecute(r, t);
    }

    /**
     * Growing requires both the per-task means and the per-iteration means to favour more threads.
     * Shrinking needs only one of them to favour fewer. Sizes not yet measured are explored one
     * step at a time.
     */
    protected void evaluateThreadCount() {
        int curThreads = getCorePoolSize();

        // Test whether changing our pool size would be beneficial...
        Map<Integer, Double> means = statTracker.getWeightedMeans();
        Map<Integer, Double> iterationMeans = iterationTimes.getWeightedMeans();

        if (logger.isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("\nWeighted mean fetch times:");
            Integer[] keys = means.keySet().toArray(new Integer[means.size()]);
            Arrays.sort(keys);
            for (Integer key : keys) {
                sb.append(MessageFormat.format("\n  {0} - {1} ms / {2} ms", key, means.get(key), iterationMeans
                    .get(key)));
            }
            logger.trace(sb.toString());
        }

        // It always takes an immediate jump to or from the current number of threads.
        if (means.containsKey(curThreads - 1)) {
            if (means.containsKey(curThreads + 1)) {
                // Current, up, and down: see which way to go.
                if (compare(means.get(curThreads + 1), curThreads + 1, means.get(curThreads), curThreads) == 1
                    && compare(iterationMeans.get(curThreads + 1), curThreads + 1, iterationMeans.get(curThreads),
                        curThreads) == 1) {
                    updatePoolSize(curThreads + 1);
                } else if (compare(means.get(curThreads - 1), curThreads - 1, means.get(curThreads), curThreads) == 1
                    || compare(iterationMeans.get(curThreads - 1), curThreads - 1, iterationMeans.get(curThreads),
                        curThreads) == 1) {
                    updatePoolSize(curThreads - 1);
                } else {
                    logger.debug("Keeping pool size at " + curThreads);
                }
            } else {
                // Current and down. No up option.
                if (compare(means.get(curThreads), curThreads, means.get(curThreads - 1), curThreads - 1) == 1
                    && compare(iterationMeans.get(curThreads), curThreads, iterationMeans.get(curThreads - 1),
                        curThreads - 1) == 1) {
                    // The current size beats the smaller size on both measures, so the unmeasured
                    // larger size is tried next.
                    updatePoolSize(curThreads + 1);
                } else {
                    updatePoolSize(curThreads - 1);
                }
            }
        } else {
            if (means.containsKey(curThreads + 1)) {
                // Up and current. No down option.
                if (compare(means.get(curThreads + 1), curThreads + 1, means.get(curThreads), curThreads) == 1
                    && compare(iterationMeans.get(curThreads + 1), curThreads + 1, iterationMeans.get(curThreads),
                        curThreads) == 1) {
                    updatePoolSize(curThreads + 1);
                } else {
                    updatePoolSize(curThreads - 1);
                }
            } else {
                // Current only. Just step in unexplored direction
                if (curThreads < maxThreads) {
                    // With neither neighbour measured, the pool grows until maxThreads and then
                    // shrinks.
                    updatePoolSize(curThreads + 1);
                } else {
                    updatePoolSize(curThreads - 1);
                }
            }
        }
    }

    protected void updatePoolSize(int newPoolSize) {
        // Proposals outside 1..maxThreads are dropped silently. The pool keeps its size and the
        // next evaluation decides again.
        if (newPoolSize <= 0 || newPoolSize > maxThreads) { return; }
        logger.debug("Updating pool size to " + newPoolSize);
        setCorePoolSize(newPoolSize);
        setMaximumPoolSize(newPoolSize);
    }

    /**
     * Compares two execution times, including the number of threads and performance.
     * <p>
     * Specifically:
     * </p>
     * <ul>
     * <li>If both have the same number of threads, then their means are compared in reverse, as with
     * {@link Double#compare(double, double)} applied to (mean2, mean1), so the smaller mean compares higher.</li>
     * <li>If one test has a larger number of threads than the other, then the ratio of the larger-thread mean to the
     * smaller-thread mean is compared to the ideal ratio of perfect scaling (the ratio of the thread counts). Where
     * the actual ratio lies between the ideal ratio and 1 is compared with the lower and upper thresholds to decide
     * whether the larger thread count is better, worse or the same.</li>
     * </ul>
     * 
     * @return 1 if the first test is considered better, -1 if it is considered worse, and 0 if they are treated as
     *         the same
     */
    protected int compare(double mean1, int stat1Threads, double mean2, int stat2Threads) {
        if (stat1Threads > stat2Threads) {
            double actual = mean1 / mean2;
            // Example with 5 threads against 4: ideal = 0.8, lower = 0.8 + 0.2 * 0.15 = 0.83,
            // upper = 0.8 + 0.2 * 0.3 = 0.86. A mean ratio below 0.83 favours 5 threads, above
            // 0.86 favours 4, and anything between counts as equal.
            double ideal = (double) stat2Threads / (double) stat1Threads;
            double lower = ideal + (1 - ideal) * lowerThreshold;
            double upper = ideal + (1 - ideal) * upperThreshold;
            return (actual < lower ? 1 : (actual > upper ? -1 : 0));
        } else if (stat1Threads < stat2Threads) {
            // Mirror of the branch above with the roles swapped, so the signs of the results are
            // reversed.
            double actual = mean2 / mean1;
            double ideal = (double) stat1Threads / (double) stat2Threads;
            double lower = ideal + (1 - ideal) * lowerThreshold;
            double upper = ideal + (1 - ideal) * upperThreshold;
            return (actual < lower ? -1 : (actual > upper ? 1 : 0));
        } else {
            return Double.compare(mean2, mean1);
        }
    }

    /**
     * A tracker for weighted mean statistics over a moving window of samples
     */
    private class StatTracker {
        private class Stat {
            public final int threads;
            public final long millis;

            public Stat(int threads, long millis) {
                this.threads = threads;
                this.millis = millis;
            }

        }

        private final CircularFifoList<Stat> stats;
        private final double weighMostRecentMultiplier;

        public StatTracker(int size, double weighMostRecentMultiplier) {
            this.stats = new CircularFifoList<Stat>(size);
            this.weighMostRecentMultiplier = weighMostRecentMultiplier;
        }

        public void addStat(int threads, long millis) {
            stats.add(new Stat(threads, millis));
        }

        public Map<Integer, Double> getWeightedMeans() {
            // Compute running weighted totals; weighted so that the last stats are weighted more highly
            Map<Integer, Double> weights = new HashMap<Integer, Double>();
            Map<Integer, Double> weightedTotals = new HashMap<Integer, Double>();
            // Weights rise linearly from 1 in iteration order. With 2500 samples and multiplier 4,
            // the last sample weighs almost 5 times the first. With 5 iteration samples and
            // multiplier 1, the weights are 1, 1.2, 1.4, 1.6 and 1.8.
            double weightIncrement = weighMostRecentMultiplier / stats.size();
            double weight = 1;
            for (Stat stat : stats) {
                if (!weights.containsKey(stat.threads)) {
                    weights.put(stat.threads, 0.0);
                }
                if (!weightedTotals.containsKey(stat.threads)) {
                    weightedTotals.put(stat.threads, 0.0);
                }
                weights.put(stat.threads, weights.get(stat.threads) + weight);
                weightedTotals.put(stat.threads, weightedTotals.get(stat.threads) + stat.millis * weight);

                weight += weightIncrement;
            }
            Map<Integer, Double> weightedMeans = new HashMap<Integer, Double>();
            for (Integer threads : weights.keySet()) {
                // Dividing by the thread count stores the mean per thread. For example, a weighted
                // mean of 200 ms at 4 threads is stored as 50.
                weightedMeans.put(threads, weightedTotals.get(threads) / (weights.get(threads) * threads));
            }

            return weightedMeans;
        }
    }
}
