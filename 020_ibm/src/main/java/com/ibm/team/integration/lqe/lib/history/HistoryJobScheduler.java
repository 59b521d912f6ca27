/*
 * Schedules one history job per job config and keeps each config's next run queued. start creates
 * a job pool of the configured size and a single-thread monitor that runs every minute, starting
 * at once. Each monitor pass walks all configs under the scheduler's lock: it queues configs with
 * no pending future according to their schedule, and for finished ones it pushes a history health
 * metric and queues the next run. The map from config id to future is the state shared by the
 * monitor, cancelJob, scheduleJobNow and shutdown. An instance can be started once and shut down
 * once.
 */
package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.history.nls.Messages;
import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HistoryJobScheduler implements IBackgroundService {
    private static final Log logger = LogFactory.getLog(HistoryJobScheduler.class);

    /**
     * Shared by all instances; it numbers the executor thread names, as shown in start.
     */
    static final AtomicInteger _id = new AtomicInteger(0);

    private final AtomicBoolean shutdown;
    private final IHistoryJobFactory factory;
    private final IHistoryAdvisor advisor;
    private final IDispatcher<HealthMetric> metricsDispatcher;
    private ScheduledThreadPoolExecutor jobExecutor;
    private ScheduledThreadPoolExecutor monitorExecutor;
    /**
     * The constructor has already checked that this is at least 1; start uses it as the job pool
     * size.
     */
    private Integer poolSize;

    /**
     * Holds at most one future per config id; removing an entry is what makes a job count as not
     * scheduled, so the next monitor pass queues it again.
     */
    private final Map<String, ScheduledFuture<HistoryJobHealthMetric>> scheduledJobs;

    public HistoryJobScheduler(IHistoryJobFactory factory, IHistoryAdvisor advisor, IDispatcher<HealthMetric> metricsDispatcher, Integer maxThreads) {
        if (factory == null) {
            throw new IllegalArgumentException("factory cannot be null"); //$NON-NLS-1$
        }
        if (advisor == null) {
            throw new IllegalArgumentException("advisor cannot be null"); //$NON-NLS-1$
        }
        if (metricsDispatcher == null) {
            throw new IllegalArgumentException("metricsdispatcher cannot be null"); //$NON-NLS-1$
        }
        if (maxThreads == null || maxThreads < 1) {
            throw new IllegalArgumentException("maxThreads must be a number greater than 0"); //$NON-NLS-1$
        }
        this.factory = factory;
        this.advisor = advisor;
        this.metricsDispatcher = metricsDispatcher;
        this.scheduledJobs = new ConcurrentHashMap<>();
        this.shutdown = new AtomicBoolean(false);
        this.poolSize = maxThreads;
    }

    public synchronized void start() {

        if (isShutdown()) {
            throw new IllegalStateException("This scheduler was previously shutdown. A new instance must be used."); //$NON-NLS-1$
        }

        if (jobExecutor != null) {
            throw new IllegalStateException("This scheduler is already started."); //$NON-NLS-1$
        }

        // The job pool takes the counter value and then increments it, while the monitor reads the
        // incremented value. With no other start in between, a first instance gets
        // "HistoryJobScheduler0-task" and "HistoryJobScheduler1".
        jobExecutor = ThreadUtil.createScheduledThreadPoolExecutor(HistoryJobScheduler.class.getSimpleName() + _id.getAndIncrement() + "-task", poolSize);
        // With both policies false, shutdown drops queued delayed runs and stops periodic ones
        // instead of letting them fire.
        jobExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        jobExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        if (monitorExecutor != null) {
            throw new IllegalStateException("This scheduler is already started."); //$NON-NLS-1$
        }

        monitorExecutor = ThreadUtil.createScheduledThreadPoolExecutor(HistoryJobScheduler.class.getSimpleName() + _id.get(), 1);
        monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        final Monitor monitor = new Monitor(this);
        // An initial delay of 0 makes the first pass schedule every config immediately, then it
        // repeats each minute.
        monitorExecutor.scheduleAtFixedRate(monitor, 0L, 1, TimeUnit.MINUTES);
        logger.info(Messages.getServerString("HistoryJobScheduler.info.started")); //$NON-NLS-1$
    }

    public boolean isShutdown() {
        return shutdown.get();
    }

    /**
     * Cancels every tracked future with interruption before the executors shut down, then sets the
     * flag so later monitor passes return early and start refuses to run.
     */
    public synchronized void shutdown() {
        if (isShutdown()) {
            throw new IllegalStateException("The scheduler is already shutdown"); //$NON-NLS-1$
        }

        // stop scheduling jobs
        abortScheduledTasks();

        jobExecutor.shutdown();
        monitorExecutor.shutdown();
        shutdown.compareAndSet(false, true);

        logger.info(Messages.getServerString("HistoryJobScheduler.info.shutdown")); //$NON-NLS-1$
    }

    /**
     * Changes only the core size of the job pool; the monitor keeps its single thread.
     */
    public void setThreadPoolSize(int value) {
        // adjust the core pool size of the job executor
        jobExecutor.setCorePoolSize(value);
    }

    private void abortScheduledTasks() {
        // The concurrent map's key set can be iterated while cancelJob removes entries without
        // throwing ConcurrentModificationException.
        for (final String jobId : scheduledJobs.keySet()) {
            cancelJob(jobId);
        }
    }

    /**
     * Queues a run with zero delay whatever the config's schedule says; put replaces any future
     * already stored for the id, so the monitor tracks only this new one.
     */
    public synchronized void scheduleJobNow(String configId) {
        scheduleJob(configId, 0L);
        logger.trace(MessageFormat.format("Job {0} is scheduled to run now.", configId)); //$NON-NLS-1$
    }

    /**
     * The delay is the next schedule time minus now; for example, a next time 60000 ms ahead gives
     * a delay of 60000. A next time already past gives a negative delay, which the executor runs
     * immediately. With a null or disabled schedule nothing is queued and the id stays absent, so
     * every monitor pass checks it again.
     */
    private void scheduleJob(String configId) {
        IHistoryJobConfig config = advisor.getJobConfig(configId);
        ISchedule schedule = config.getSchedule();
        if (schedule != null && schedule.enabled()) {
            final long now = System.currentTimeMillis();
            final long nextTime = schedule.nextTime(now);
            final long delay = nextTime - now;
            scheduleJob(configId, delay);
            logger.trace(MessageFormat.format("Job {0} is scheduled to run at {1}.", configId, new Date(nextTime))); //$NON-NLS-1$
        } else {
            logger.trace(MessageFormat.format("Job {0} is not scheduled because it has no scheduled, or the scheduled is not enabled.", configId)); //$NON-NLS-1$
        }
    }

    private void scheduleJob(String configId, long delay) {
        // The factory creates a new Callable for each run, so each execution starts with fresh job
        // state.
        Callable<HistoryJobHealthMetric> jobRunner = factory.createNew(advisor, configId);
        scheduledJobs.put(configId, jobExecutor.schedule(jobRunner, delay, TimeUnit.MILLISECONDS));
    }

    boolean isScheduled(String configId) {
        return scheduledJobs.containsKey(configId);
    }

    /**
     * isDone is also true for futures that were cancelled or that ended by throwing, so those
     * count as finished too.
     */
    boolean isFinished(String configId) {
        if (scheduledJobs.containsKey(configId) && scheduledJobs.get(configId).isDone()) {
            return true;
        }
        return false;
    }

    private void handleFinishedJob(String jobId) {
        //Job must be in the scheduled map to finish
        ScheduledFuture<HistoryJobHealthMetric> future = scheduledJobs.remove(jobId);
        if (future != null && future.isDone()) {
            HistoryJobHealthMetric metric;
            try {
                // get throws for a cancelled or failed run; the catch below logs it, and no health
                // metric is pushed for that run.
                metric = future.get();
                LinkedHashMap<String, String> params = new LinkedHashMap<String,String>();
                params.put("jobId", jobId);
                // Wraps the job's metric as a history health metric timestamped with its end time,
                // with the job id as its only parameter.
                metricsDispatcher.push(new HealthMetric(HealthMetricType.history, metric.toString(false), metric.getEndTime(), params));
            }
            catch (Exception e1) {
                logger.error(MessageFormat.format(Messages.getServerString("HistoryJobScheulder.error.metric"), jobId)); //$NON-NLS-1$
            }

        } else {
            logger.trace(MessageFormat.format("cannot finish job {0} because it is not scheduled or not finished", jobId)); //$NON-NLS-1$
        }
    }

    public synchronized void cancelJob(String jobId) {
        logger.trace(MessageFormat.format("Attempting to cancel job {0}", jobId)); //$NON-NLS-1$
        Future<HistoryJobHealthMetric> jobFuture = scheduledJobs.remove(jobId);
        if (jobFuture != null) {
            // Passing true interrupts a run that is already executing; cancel returns false when
            // the future has already completed.
            boolean cancelled = jobFuture.cancel(true);
            if (cancelled) {
                logger.trace(MessageFormat.format("Successfully cancelled job {0}", jobId)); //$NON-NLS-1$
            } else {
                logger.trace(MessageFormat.format("Attempted to cancel job {0}, but job could not be cancelled", jobId)); //$NON-NLS-1$
            }
        } else {
            logger.trace(MessageFormat.format("Attempted to cancel job {0}, but it is not scheduled.", jobId)); //$NON-NLS-1$
        }
    }

    private static final class Monitor implements Runnable {

        private final HistoryJobScheduler scheduler;

        private Monitor(HistoryJobScheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            try {
                logger.trace("Running monitor for history job scheduler"); //$NON-NLS-1$
                // Checked before taking the lock, so a pass that starts after shutdown does
                // nothing.
                if (scheduler.isShutdown()) {
                    return;
                }
				// Locks the same object used by start, shutdown, scheduleJobNow and cancelJob, so
				// a pass cannot interleave with those calls.
				synchronized (scheduler) {
                    for (IHistoryJobConfig jobConfig : scheduler.advisor.getAllJobConfigs()) {
                        String jobId = jobConfig.getId();
                        if (scheduler.isScheduled(jobId)) {
                            logger.trace(MessageFormat.format("Job {0} is currently scheduled", jobId)); //$NON-NLS-1$
                            // A finished job is reported and queued again in the same pass; a job
                            // that is still pending is left alone.
                            if (scheduler.isFinished(jobId)) {
                                logger.trace(MessageFormat.format("Job {0} is finished", jobId)); //$NON-NLS-1$
                                scheduler.handleFinishedJob(jobId);
                                logger.trace(MessageFormat.format("Job {0} is being rescheduled", jobId)); //$NON-NLS-1$
                                scheduler.scheduleJob(jobId);
                            }
                        } else {
                            logger.trace(MessageFormat.format("Job {0} is not currently scheduled; scheduling", jobId)); //$NON-NLS-1$
                            scheduler.scheduleJob(jobId);
                        }
                    }
                }
                logger.trace("Finished monitor for history job scheduler"); //$NON-NLS-1$
            }
            catch (Exception e) {
                logger.error(e);
            }
        }
    }
}
