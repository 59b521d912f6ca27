/*
 * Runs history metric execution configurations on a timer. A once-a-minute monitor asks the
 * advisor for all execution configurations and schedules one job per enabled job id on a separate
 * job pool. When every job of a configuration is done, the monitor pushes each job's result to the
 * metrics dispatcher and schedules the next run. The map from configuration id to job futures is
 * the state shared by the monitor, scheduleNow and cancelExecution, and all three hold the
 * scheduler's lock while changing it. start must be called once before anything is scheduled, and
 * a shut-down instance cannot be started again.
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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HistoryMetricExecutionScheduler implements IBackgroundService, IHistoryMetricExecutionScheduler {
  private static final Log logger = LogFactory.getLog(HistoryMetricExecutionScheduler.class);
  /**
   * Static counter feeding the thread-pool name prefixes, so pools of successive started instances
   * get different names.
   */
  static final AtomicInteger _id = new AtomicInteger(0);
  /**
   * Set only at the end of shutdown; start refuses to run once it is true, and the monitor skips
   * its work.
   */
  private final AtomicBoolean shutdown;
  private final IHistoryJobFactory factory;
  private final IHistoryAdvisor advisor;
  private final IDispatcher<HealthMetric> metricsDispatcher;
  private ScheduledThreadPoolExecutor jobExecutor;
  private ScheduledThreadPoolExecutor monitorExecutor;
  /**
   * Thread count for the job pool, checked in the constructor to be at least 1 and applied when
   * start creates the pool.
   */
  private Integer poolSize;

  /**
   * Execution config id to (job id to future). An entry exists from the moment a run is scheduled
   * until its results are handled or it is cancelled, which is how the monitor tells pending runs
   * from unscheduled ones.
   */
  private final Map<String, Map<String, ScheduledFuture<HistoryJobHealthMetric>>> scheduledExecutions;

  /**
   * Only validates and stores its arguments; no threads exist until start is called.
   */
  public HistoryMetricExecutionScheduler(IHistoryJobFactory factory, IHistoryAdvisor advisor,
      IDispatcher<HealthMetric> metricsDispatcher, Integer maxThreads) {
    super();
    if (factory == null) {
      throw new IllegalArgumentException("factory cannot be null");
    }
    if (advisor == null) {
      throw new IllegalArgumentException("advisor cannot be null");
    }
    if (metricsDispatcher == null) {
      throw new IllegalArgumentException("metricsdispatcher cannot be null");
    }
    if (maxThreads == null || maxThreads < 1) {
      throw new IllegalArgumentException("maxThreads must be a number greater than 0");
    }

    this.factory = factory;
    this.advisor = advisor;
    this.metricsDispatcher = metricsDispatcher;
    scheduledExecutions = new ConcurrentHashMap<String, Map<String, ScheduledFuture<HistoryJobHealthMetric>>>();
    shutdown = new AtomicBoolean(false);
    poolSize = maxThreads;
  }

  public synchronized void start() {
    if (isShutdown()) {
      throw new IllegalStateException("This scheduler was previously shutdown. A new instance must be used.");
    }

    // create the job executor.
    if (jobExecutor == null) {
      jobExecutor = ThreadUtil.createScheduledThreadPoolExecutor(
          HistoryMetricExecutionScheduler.class.getSimpleName() + _id.getAndIncrement() + "-task", poolSize);
      // With both policies false, shutting the pool down drops jobs that are still waiting on
      // their delay instead of running them.
      jobExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
      jobExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    } else {
      throw new IllegalStateException("This scheduler is already started.");
    }

    // schedule monitor.
    if (monitorExecutor == null) {
      monitorExecutor = ThreadUtil.createScheduledThreadPoolExecutor(
          HistoryMetricExecutionScheduler.class.getSimpleName() + _id.get(), 1);
      monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
      monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      // job monitor has a schedule of 1 minute and schedules jobs that need to be run.
      Monitor monitor = new Monitor(this);
      // Initial delay 0 makes the first check happen at once; after that the monitor runs every
      // minute for the life of the executor.
      monitorExecutor.scheduleAtFixedRate(monitor, 0, 1, TimeUnit.MINUTES);
    } else {
      throw new IllegalStateException("This scheduler is already started.");
    }

    logger.info(Messages.getServerString("HistoryJobScheduler.info.started"));
  }

  @Override
  public boolean isShutdown() {
    return shutdown.get();
  }

  @Override
  public synchronized void shutdown() {
    if (isShutdown()) {
      throw new IllegalStateException("The scheduler is already shutdown");
    }
    // Futures are cancelled first, with interruption, so running jobs are interrupted and their
    // entries are removed before the executors stop taking work.
    abortScheduledTasks();
    jobExecutor.shutdown();
    monitorExecutor.shutdown();
    shutdown.compareAndSet(false, true);
    logger.info(Messages.getServerString("HistoryJobScheduler.info.shutdown"));
  }

  public void setThreadPoolSize(int value) {
    jobExecutor.setCorePoolSize(value);
  }

  private void abortScheduledTasks() {
    // Iterating the key set of a ConcurrentHashMap tolerates the removals that cancelExecution
    // makes during the loop.
    for (final String id : scheduledExecutions.keySet()) {
      cancelExecution(id);
    }
  }

  @Override
  public synchronized void scheduleNow(String executionConfigId) {
    final IHistoryMetricExecutionConfig executionConfig = advisor.getExecutionConfig(executionConfigId);

    if (executionConfig != null) {
      scheduleExecution(executionConfig, 0);
      logger.trace(MessageFormat.format("Execution configuration {0} is scheduled to run now.", executionConfigId));
    }
  }

  /**
   * Derives the delay from the configuration's own schedule, and leaves a configuration without an
   * enabled schedule unrecorded, so the monitor looks at it again on every tick.
   */
  private void scheduleExecution(IHistoryMetricExecutionConfig executionConfig) {
    ISchedule schedule = executionConfig.getSchedule();
    if (schedule == null || !schedule.enabled()) {
      logger.trace(MessageFormat
          .format("Execution configuration {0} is not scheduled because it has no scheduled, or the scheduled is not enabled.", executionConfig.getId()));
      return;
    }
    long now = System.currentTimeMillis();
    long nextTime = schedule.nextTime(now);
    // Example: now is 10:00:00.000 and nextTime returns 10:05:00.000, so the delay is 300000 ms; a
    // nextTime already in the past gives a negative delay, which the executor runs at once.
    long delay = nextTime - now;
    scheduleExecution(executionConfig, delay);
    logger.trace(MessageFormat.format("Execution configuration {0} is scheduled to run at {1}.", executionConfig
        .getId(), new Date(nextTime)));
  }

  /**
   * Records the run and submits one job per enabled job id with the same delay; the job id is
   * passed to the factory as the metric config id.
   */
  private void scheduleExecution(IHistoryMetricExecutionConfig executionConfig, long delay) {
    Map<String, ScheduledFuture<HistoryJobHealthMetric>> scheduledJobs =
        new HashMap<String, ScheduledFuture<HistoryJobHealthMetric>>();
    // The new map is put before any job is submitted and replaces any earlier entry for this id.
    // With no enabled job ids the map stays empty, isFinished reports true on the next tick, and
    // the configuration is simply rescheduled.
    scheduledExecutions.put(executionConfig.getId(), scheduledJobs);

    for (String jobId : executionConfig.getEnabledJobIds()) {
      Callable<HistoryJobHealthMetric> jobRunner = factory.createNew(advisor, jobId, executionConfig);
      ScheduledFuture<HistoryJobHealthMetric> job = jobExecutor.schedule(jobRunner, delay, TimeUnit.MILLISECONDS);
      logger.trace(MessageFormat.format("Scheduling job {0} to run in {1} ms.", jobId, delay));
      scheduledJobs.put(jobId, job);
    }
  }

  boolean isScheduled(IHistoryMetricExecutionConfig executionConfig) {
    return scheduledExecutions.containsKey(executionConfig.getId());
  }

  /**
   * True only when the configuration has an entry and every one of its futures is done, which
   * counts completed, failed and cancelled jobs alike; an unscheduled configuration is never
   * finished.
   */
  boolean isFinished(IHistoryMetricExecutionConfig executionConfig) {
    if (scheduledExecutions.containsKey(executionConfig.getId())) {
      Map<String, ScheduledFuture<HistoryJobHealthMetric>> configJobs =
          scheduledExecutions.get(executionConfig.getId());
      for (ScheduledFuture<HistoryJobHealthMetric> job : configJobs.values()) {
        if (!job.isDone()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the configuration's entry, then turns each job's result into a history health metric
   * tagged with jobId, gc and executionId, in that order.
   */
  private void handleFinishedJobs(IHistoryMetricExecutionConfig executionConfig) {
    final Map<String, ScheduledFuture<HistoryJobHealthMetric>> jobs = scheduledExecutions.remove(executionConfig
        .getId());
    if (jobs == null) {
      logger.trace(MessageFormat.format("cannot finish {0} no scheduled jobs are found", executionConfig.getId()));
      return;
    }
    final String gc = executionConfig.getGlobalConfiguration();
    for (final Map.Entry<String, ScheduledFuture<HistoryJobHealthMetric>> entry : jobs.entrySet()) {
      final String jobId = entry.getKey();
      try {
        // get does not block here because isFinished has already seen every future done. A
        // cancelled or failed job throws, and the exception is logged so the remaining jobs are
        // still pushed.
        final HistoryJobHealthMetric metric = entry.getValue().get();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("jobId", jobId);
        params.put("gc", gc);
        params.put("executionId", executionConfig.getId());

        metricsDispatcher.push(new HealthMetric(HealthMetricType.history, metric.toString(false), metric
            .getEndTime(), params));
      } catch (Exception e) {
        logger.error(MessageFormat.format(Messages.getServerString("HistoryJobScheulder.error.metric"), jobId));
      }
    }
  }

  @Override
  public synchronized void cancelExecution(String executionConfigId) {
    logger.trace(MessageFormat.format("Attempting to cancel execution {0}", executionConfigId));
    final Map<String, ScheduledFuture<HistoryJobHealthMetric>> jobFuture =
        scheduledExecutions.remove(executionConfigId);
    if (jobFuture != null) {
      for (final Map.Entry<String, ScheduledFuture<HistoryJobHealthMetric>> entry : jobFuture.entrySet()) {
        boolean cancelled = entry.getValue().cancel(true);
        if (cancelled) {
          logger.trace(MessageFormat.format("Successfully cancelled execution {0}", entry.getKey()));
        } else {
          logger.trace(MessageFormat.format("Attempted to cancel execution {0}, but execution could not be cancelled",
              entry.getKey()));
        }
      }
    } else {
      logger.trace(MessageFormat.format("Attempted to cancel execution {0}, but it is not scheduled.", executionConfigId));
    }
  }

  /**
   * Periodic task that drives the scheduler. It processes finished runs and schedules new ones for
   * every configuration the advisor currently reports.
   */
  private static final class Monitor implements Runnable {
    private final HistoryMetricExecutionScheduler scheduler;

    private Monitor(HistoryMetricExecutionScheduler scheduler) {
      this.scheduler = scheduler;
    }

    @Override
    public void run() {
      try {
        logger.trace("Running monitor for history job scheduler");
        // The periodic task may still fire after shutdown has begun, so it does nothing once the
        // flag is set.
        if (scheduler.isShutdown()) {
          return;
        }

        // Locks the scheduler itself, the same lock its synchronized methods use, so a tick cannot
        // interleave with scheduleNow, cancelExecution or shutdown.
        synchronized (this.scheduler) {
          Collection<IHistoryMetricExecutionConfig> configs = scheduler.advisor.getAllExecutionConfigs();
          for (IHistoryMetricExecutionConfig config : configs) {
            logger.trace(MessageFormat.format("Processing execution configuration {0}", config.getId()));
            if (scheduler.isScheduled(config)) {
              if (scheduler.isFinished(config)) {
                logger.trace(MessageFormat.format("Jobs for execution {0} have completed", config.getId()));
                scheduler.handleFinishedJobs(config); // handle finished jobs
                logger.trace(MessageFormat.format("Execution {0} is being rescheduled", config.getId()));
                scheduler.scheduleExecution(config); // reschedule job, this will be no-op if job is disabled or not
                                                     // on a schedule
              }
            } else {
              logger.trace(MessageFormat.format("Execution {0} is being scheduled", config.getId()));
              // Covers configurations that are new, cancelled, or were skipped earlier because
              // they had no enabled schedule.
              scheduler.scheduleExecution(config);
            }
          }
        }
        logger.trace("Finished monitor for history job scheduler");
      } catch (Exception e) {
        logger.error(e);
      }
    }
  }

}
