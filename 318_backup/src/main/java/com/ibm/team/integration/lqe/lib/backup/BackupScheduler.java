/*
 * Schedules timed backups for one node on a single-thread task executor. A monitor on a second
 * single-thread executor runs every minute while holding the scheduler's lock. On each run it
 * checks whether the tracked backup is pending, running, finished or out of date with the
 * configuration. It clears the finished or out-of-date future, controller and task, then schedules
 * the next run through SchedulerUtils. setConfig marks the configuration dirty so the pending run
 * is replaced, and setState can request an immediate backup on this node. start must come before
 * anything runs, and after shutdown the instance cannot be started again.
 */
package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupTask;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.utils.IBackgroundService;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.text.DateFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The maintenance task scheduler monitors the input IBackupConfig and schedules a backup task if the configuration
 * requires it.
 */
public final class BackupScheduler implements IBackgroundService {

  /**
   * Shared by all instances to name executor threads; start uses getAndIncrement for the task
   * executor, then get for the monitor, so the first instance gets "BackupScheduler0-task" and
   * "BackupScheduler1", the next "BackupScheduler1-task" and "BackupScheduler2".
   */
  static final AtomicInteger _id = new AtomicInteger(0);
  private static final Log logger = LogFactory.getLog(BackupScheduler.class);
  private final IBackupListener listener;
  private final IBackupAdvisor advisor;
  private final IMetrics metrics;
  /**
   * Both stay null until start; maintenanceExecutor runs backup tasks, monitorExecutor runs the
   * Monitor.
   */
  private ScheduledThreadPoolExecutor maintenanceExecutor, monitorExecutor;
  private final AtomicBoolean shutdown;
  /**
   * backupFuture, backupController and backupTask together describe the tracked timed backup;
   * isMaintenanceScheduled requires all three to be non-null.
   */
  private ScheduledFuture<?> backupFuture = null;
  private ITaskController backupController = null;
  private Runnable backupTask = null;
  private IBackupConfig config;
  private IBackupState state;
  /**
   * Set by setConfig and cleared by scheduleBackupTask once the configuration is found to belong
   * to this node.
   */
  private boolean dirtyConfig;
  private Monitor monitor;
  private final String nodeId;
  /**
   * True only while the last state names this node with a non-empty backup-now path; cleared once
   * backupNow accepts the request.
   */
  private boolean backupNowRequested;

  public BackupScheduler(String nodeId, final IBackupListener listener, final IBackupAdvisor advisor, final IMetrics metrics) {
    if (nodeId == null || nodeId.isEmpty()) {
      throw new IllegalArgumentException("nodeId can not be null"); //$NON-NLS-1$
    }
    if (advisor == null) {
      throw new IllegalArgumentException("Advisor can not be null"); //$NON-NLS-1$
    }
    if (listener == null) {
      throw new IllegalArgumentException("Maintainable can not be null"); //$NON-NLS-1$
    }
    if (metrics == null) {
      throw new IllegalArgumentException("Metrics Store can not be null"); //$NON-NLS-1$
    }
    this.nodeId = nodeId;
    this.listener = listener;
    this.advisor = advisor;
    this.metrics = metrics;
    this.config = null;
    this.state = null;
    this.shutdown = new AtomicBoolean(false);
    this.dirtyConfig = false;
    this.backupNowRequested = false;
  }

  /**
   * Start the scheduler
   */
  public synchronized void start() {
    if (this.isShutdown()) {
      throw new IllegalStateException("This scheduler was previously shutdown. A new instance must be used."); //$NON-NLS-1$
    }
    if (this.maintenanceExecutor != null) {
      throw new IllegalStateException("This scheduler is already started."); //$NON-NLS-1$
    }
    // One thread, so isMaintenanceTaskRunning can compare the active count with 1.
    this.maintenanceExecutor = ThreadUtil
        .createScheduledThreadPoolExecutor(BackupScheduler.class.getSimpleName() + _id.getAndIncrement() + "-task", 1); //$NON-NLS-1$
    // With both policies off, shutdown drops a timed backup still waiting in the queue instead of
    // running it.
    this.maintenanceExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    this.maintenanceExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    if (this.monitorExecutor != null) {
      throw new IllegalStateException("This scheduler is already started."); //$NON-NLS-1$
    }
    this.monitorExecutor = ThreadUtil
        .createScheduledThreadPoolExecutor(BackupScheduler.class.getSimpleName() + _id.get(), 1);
    this.monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    this.monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    this.monitor = new Monitor(this);
    // Initial delay zero, then one minute, so a new config or backup-now request is acted on
    // within about a minute.
    this.monitorExecutor.scheduleAtFixedRate(this.monitor, 0, 1, TimeUnit.MINUTES);
    logger.info(Messages.getServerString("BackupScheduler.start")); //$NON-NLS-1$

  }

  public synchronized void shutdown() {
    if (this.isShutdown()) {
      throw new IllegalStateException("The scheduler is already shutdown"); //$NON-NLS-1$
    }
    // Aborting first signals and waits for a running backup before the executors stop accepting
    // work.
    this.abortBackupTask();
    this.maintenanceExecutor.shutdown();
    this.monitorExecutor.shutdown();
    this.shutdown.compareAndSet(false, true);
    logger.info(Messages.getServerString("BackupScheduler.shutdown")); //$NON-NLS-1$
  }

  public boolean isShutdown() {
    return this.shutdown.get();
  }

  /**
   * Call this to abort the currently running maintenance task.
   */
  public synchronized void abortBackupTask() {
    // Aborts in order: signals the controller, cancels the future with interruption, and if cancel
    // fails, blocks on get until the task ends, only logging any exception it throws; finally
    // removes the task from the queue.
    logger.trace("Removing backup task"); //$NON-NLS-1$
    if (this.backupController != null) {
      this.backupController.abort();
      this.backupController = null;
    }
    if (this.backupFuture != null) {
      if (!this.backupFuture.cancel(true)) {
        logger.debug("Canceling backup task failed. Waiting for it to complete."); //$NON-NLS-1$
        try {
          this.backupFuture.get();
        }
        catch (final Exception e) {
          logger.debug(e);
        }
      }
      this.backupFuture = null;
    }
    if (this.backupTask != null) {
      // Removes a task still waiting in the executor queue so it does not start later.
      this.maintenanceExecutor.remove(this.backupTask);
      this.backupTask = null;
    }
  }

  /**
   * Set a new configuration object to monitor here. This may be called multiple times.
   */
  public synchronized void setConfig(IBackupConfig config) {
    // Marks dirty even when the same object is passed again, so the monitor cancels the pending
    // run and reschedules from this config.
    this.dirtyConfig = true;
    this.config = config;
  }

  public synchronized void setState(IBackupState state) {
    this.state = state;
    if (this.state != null) {
      final String now = this.state.getBackupNowDirectoryPath();
      // For example, a state whose node id differs from this scheduler's, or whose path is empty,
      // gives false and no immediate backup.
      this.backupNowRequested = ((now != null) && !now.isEmpty() && this.state.getNodeId().equals(this.nodeId));
    }
    else {
      this.backupNowRequested = false;
    }
  }

  /**
   * @return true if a maintenance task has been scheduled. False otherwise.
   */
  synchronized boolean isMaintenanceScheduled() {
    if ((this.backupFuture == null) || (this.backupController == null) || (this.backupTask == null)) {
      return false;
    }
    return true;
  }

  /**
   * @return true if a maintenance task is running. False if the job has not started running.
   */
  private synchronized boolean isMaintenanceTaskRunning() {
    // The executor has one thread, so the count is 0 or 1; it counts any task, including a
    // backup-now run that the tracking fields do not hold.
    if ((this.maintenanceExecutor == null) || (this.maintenanceExecutor.getActiveCount() != 1)) {
      return false;
    }
    return true;
  }

  /**
   * A cancelled or failed future also counts as done here.
   */
  private synchronized boolean isMaintenanceComplete() {
    if ((this.backupFuture == null) || (this.backupController == null) || (this.backupTask == null)) {
      return false;
    }
    if (!this.backupFuture.isDone()) {
      return false;
    }
    return true;
  }

  /**
   * Reports false while a backup-now is pending, so the monitor's reschedule branch reaches
   * scheduleBackupTask.
   */
  private boolean isConfigUpToDate() {
    if ((this.config == null) || this.backupNowRequested) {
      return false;
    }
    return !this.dirtyConfig;
  }

  /**
   * A pending backup-now takes priority; the flag is cleared only when backupNow accepts it, so a
   * busy executor means a retry on the next monitor run.
   */
  private void scheduleBackupTask() {
    if (this.backupNowRequested) {
      // state is non-null here because setState sets the flag only for a non-null state.
      if (this.backupNow(this.state.getBackupNowDirectoryPath(), this.state.isBackupNowCompressed())) {
        this.backupNowRequested = false;
      }
      return;
    }
    if (this.config == null) {
      return;
    }
    // A configuration for another node is ignored and leaves dirtyConfig set.
    if (!this.config.getNodeId().equals(this.nodeId)) {
      return;
    }
    this.dirtyConfig = false;
    final IBackupConfig currentBackupConfig = this.config;
    if (!currentBackupConfig.isEnabled()) {
      return;
    }
    if (currentBackupConfig.getBackupDirectoryPath() == null) {
      return;
    }
    logger.debug("Scheduling backup task"); //$NON-NLS-1$
    this.backupController = new TaskController();
    this.backupTask = this.createBackupTask(this.backupController, currentBackupConfig.getBackupDirectoryPath(),
        currentBackupConfig.isCompressed());
    // scheduleNextRun may return null when no day is selected; then isMaintenanceScheduled stays
    // false and the monitor tries again each minute with a new controller and task.
    this.backupFuture = this.scheduleNextRun(this.backupTask, currentBackupConfig);
  }

  private ScheduledFuture<?> scheduleNextRun(final Runnable backupTask, final IBackupConfig backupConfig) {
    logger.trace("scheduling BackupConfig = hour:" + backupConfig.getHour() + " min:" + backupConfig.getMinute()); //$NON-NLS-1$ //$NON-NLS-2$
    // -1 means the schedule has no days selected.
    final long nextTime = SchedulerUtils.computeNextRun(System.currentTimeMillis(), backupConfig);
    if (nextTime == -1) {
      logger.debug("Schedule does not have any days selected."); //$NON-NLS-1$
      return null;
    }
    logger.debug("Next backup is scheduled for: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(nextTime)); //$NON-NLS-1$
    // Delay comes from a fresh clock reading; if nextTime is 02:00:00 and now is 01:59:30, the
    // task waits 30000 ms.
    final ScheduledFuture<?> future = this.maintenanceExecutor.schedule(backupTask,
        nextTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    return future;
  }

  private final Runnable createBackupTask(final ITaskController controller,
      final String backupDirectory, final boolean compress) {
    return new BackupTask(controller, this.nodeId, backupDirectory, compress, this.listener, this.advisor, this.metrics);
  }

  private final boolean backupNow(final String backupDirectory, final boolean compress) {
    if (backupDirectory == null) {
      throw new IllegalArgumentException("Backup directory can not be null"); //$NON-NLS-1$
    }
    if ((this.maintenanceExecutor == null) ||
        (this.monitorExecutor == null)) {
      throw new IllegalStateException("The scheduler has not been started."); //$NON-NLS-1$
    }
    // Refuses while the single thread is busy, which keeps backupNowRequested set for a later
    // retry.
    if (this.isMaintenanceTaskRunning()) {
      return false;
    }
    logger.debug("Running backup now from manual request"); //$NON-NLS-1$
    // Runs immediately with its own controller, which is not stored, so the monitor and
    // abortBackupTask do not track this run.
    this.maintenanceExecutor.schedule(this.createBackupTask(new TaskController(), backupDirectory, compress), 0, TimeUnit.MILLISECONDS);
    return true;
  }

  /**
   * The goal of this class is to monitor the state of the IBackupConfig and attempt to start (or re-start) a
   * maintenance task if the configuration requires it to run.
   */
  private final static class Monitor implements Runnable {

    private final BackupScheduler scheduler;

    private Monitor(BackupScheduler scheduler) {
      this.scheduler = scheduler;
    }

    @Override
    public void run() {
      logger.trace("Running monitor"); //$NON-NLS-1$
      // Skips all work once shutdown has begun, even if a run was already queued.
      if (this.scheduler.isShutdown()) {
        return;
      }
      // Locks the same object as the synchronized methods, so the tracking fields and flags cannot
      // change during these checks.
      synchronized (this.scheduler) {

        if (this.scheduler.isMaintenanceScheduled()) {
          logger.trace("a task is scheduled"); //$NON-NLS-1$
          if (this.scheduler.isMaintenanceTaskRunning()) {
            logger.trace("task is running"); //$NON-NLS-1$
            // The active thread may belong to another task; only when the tracked future is done
            // are its fields cleared and the next run scheduled.
            if (this.scheduler.backupFuture.isDone()) {
              logger.trace("cleanup and schedule next"); //$NON-NLS-1$
              this.scheduler.backupController = null;
              this.scheduler.backupFuture = null;
              if (this.scheduler.backupTask != null) {
                this.scheduler.maintenanceExecutor.remove(this.scheduler.backupTask);
                this.scheduler.backupTask = null;
              }
              this.scheduler.scheduleBackupTask();
            }
          }
          else {
            logger.trace("task is not running, maybe reschedule"); //$NON-NLS-1$
            // Finished, cancelled or failed runs are cleared and the next run is scheduled.
            if (this.scheduler.isMaintenanceComplete()) {
              logger.trace("task is complete, schedule next task"); //$NON-NLS-1$
              this.scheduler.backupController = null;
              this.scheduler.backupFuture = null;
              this.scheduler.backupTask = null;
              this.scheduler.scheduleBackupTask();
            }
            else if (!this.scheduler.isConfigUpToDate()) {
              // Reached when the config is dirty or missing, or a backup-now is pending.
              logger.trace("reschedule task because config changed"); //$NON-NLS-1$
              // Cancel without interruption; false means the task has just started, so it is left
              // to finish and checked again next minute.
              if ((this.scheduler.backupFuture != null) && !this.scheduler.backupFuture.cancel(false)) {
                logger.trace("can't reschedule, task just started, we'll do it next time"); //$NON-NLS-1$
              }
              else {
                // Drops the cancelled task from the queue before scheduling from the current
                // config.
                this.scheduler.maintenanceExecutor.remove(this.scheduler.backupTask);
                this.scheduler.backupController = null;
                this.scheduler.backupFuture = null;
                this.scheduler.backupTask = null;
                this.scheduler.scheduleBackupTask();
              }
            }
          }
        }
        else {
          logger.trace("task is not scheduled, maybe start a task"); //$NON-NLS-1$
          // Nothing is tracked, so each minute tries to schedule from the current config or
          // backup-now request.
          this.scheduler.scheduleBackupTask();
        }
      }
    }

  }

}
