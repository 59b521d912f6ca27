package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupTask;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.text.DateFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class used by service to periodically perform backups.
 */
public final class BackupScheduler implements IBackgroundService {

  /**
   * Shared by all instances. start takes one value for the task thread and names the monitor
   * thread with the value after it. For example, BackupScheduler0-task and BackupScheduler1 when
   * no other start runs in between.
   */
  static final AtomicInteger _id;

  static {
    _id = new AtomicInteger(0);
  }

  private static final Log logger;

  static {
    logger = LogFactory.getLog(BackupScheduler.class);
  }

  private final IBackupListener listener;
  private final IBackupAdvisor advisor;
  private final IDispatcher<HealthMetric> metrics;
  private ScheduledThreadPoolExecutor maintenanceExecutor;
  private ScheduledThreadPoolExecutor monitorExecutor;
  private final AtomicBoolean shutdown;

  /* These properties are synchronized */
  private ScheduledFuture<?> backupFuture = null;
  private ITaskController backupController = null;
  private Runnable backupTask = null;
  private IBackupConfig config;
  private IBackupState state;
  private boolean dirtyConfig;
  private Monitor monitor;
  private boolean backupNowRequested;

  /* This property does not change */
  private final String nodeId;

  /**
   * Create a new scheduler
   * 
   * @param nodeId
   *          The id of the entity associated with this backup scheduler
   * @param listener
   *          The listener notified by backup tasks
   * @param advisor
   *          The advisor describing what to back up
   * @param metrics
   *          The dispatcher for health metrics
   */
  public BackupScheduler(final String nodeId, final IBackupListener listener,
      final IBackupAdvisor advisor, final IDispatcher<HealthMetric> metrics) {

    if ((nodeId == null) || (nodeId.isEmpty())) {
      throw new IllegalArgumentException("nodeId can not be null");
    }

    if (advisor == null) {
      throw new IllegalArgumentException("Advisor can not be null");
    }

    if (listener == null) {
      throw new IllegalArgumentException("Maintainable can not be null");
    }

    if (metrics == null) {
      throw new IllegalArgumentException("Metrics Store can not be null");
    }

    /* Set all properties and initialize the others to defaults */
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
   * Schedule periodic maintenance.
   */
  public synchronized void start() {

    // Shutdown is final; a stopped scheduler cannot be started again.
    if (isShutdown()) {
      throw new IllegalStateException(
          "This scheduler was previously shutdown. A new instance must be used.");
    }

    if (this.maintenanceExecutor != null) {
      throw new IllegalStateException("This scheduler is already started.");
    }

    this.maintenanceExecutor = ThreadUtil
        .createScheduledThreadPoolExecutor(BackupScheduler.class.getSimpleName()
            + BackupScheduler._id.getAndIncrement() + "-task", 1);

    // Pending delayed runs are dropped on shutdown, so a backup queued hours ahead never starts
    // afterwards.
    this.maintenanceExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    this.maintenanceExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

    if (this.monitorExecutor != null) {
      throw new IllegalStateException("This scheduler is already started.");
    }

    this.monitorExecutor = ThreadUtil
        .createScheduledThreadPoolExecutor(BackupScheduler.class.getSimpleName()
            + BackupScheduler._id.get(), 1);

    this.monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    this.monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

    this.monitor = new Monitor(this);

    // schedule at least one minute apart.
    this.monitorExecutor.scheduleAtFixedRate(this.monitor, 0, 1, TimeUnit.MINUTES);

    BackupScheduler.logger.info(Messages.getServerString("BackupScheduler.start"));
  }

  /**
   * Remove any pending tasks. Calling shutdown a second time throws an IllegalStateException.
   */
  @Override
  public synchronized void shutdown() {
    if (isShutdown()) {
      throw new IllegalStateException("The scheduler is already shutdown");
    }

    // Abort runs first, so a running backup is stopped before the executors are shut down.
    abortBackupTask();

    this.maintenanceExecutor.shutdown();
    this.monitorExecutor.shutdown();

    this.shutdown.compareAndSet(false, true);

    BackupScheduler.logger.info(Messages.getServerString("BackupScheduler.shutdown"));
  }

  public boolean isShutdown() {
    return this.shutdown.get();
  }

  /**
   * Remove the backup task unconditionally
   */
  public synchronized void abortBackupTask() {
    BackupScheduler.logger.trace("Removing backup task");

    if (this.backupController != null) {
      // Abort through the controller first, then cancel the future with interruption.
      this.backupController.abort();
      this.backupController = null;
    }

    if (this.backupFuture != null) {
      // abort running task
      if (!this.backupFuture.cancel(true)) {
        BackupScheduler.logger
            .debug("Canceling backup task failed. Waiting for it to complete.");
        try {
          // Blocks until the running task ends while holding the scheduler lock, so the monitor
          // and the setters wait too. Any exception from get is only logged, including task
          // failure and cancellation.
          this.backupFuture.get();
        } catch (final Exception e) {
          BackupScheduler.logger.debug(e);
        }
      }
      this.backupFuture = null;
    }

    if (this.backupTask != null) {
      // remove scheduled task
      this.maintenanceExecutor.remove(this.backupTask);
      this.backupTask = null;
    }
  }

  /**
   * Specify a new backup configuration that will be used next time a task is scheduled.
   * 
   * @param config
   */
  public synchronized void setConfig(final IBackupConfig config) {
    // Marks the config stale, so a later tick can cancel a queued, not yet started task and
    // reschedule it from this config. A null config is accepted and stops new periodic scheduling.
    this.dirtyConfig = true;
    this.config = config;
  }

  /**
   * Specify a new backup operation state that will be used next time a task is scheduled.
   * 
   * @param state
   */
  public synchronized void setState(final IBackupState state) {
    this.state = state;
    if (this.state != null) {
      final String now = this.state.getBackupNowDirectoryPath();
      // Backup-now is requested only for a non-empty directory and a state whose node id matches
      // this scheduler. The flag then stays set until backupNow starts a run.
      this.backupNowRequested = (now != null) && !now.isEmpty()
          && this.state.getNodeId().equals(this.nodeId);
    } else {
      this.backupNowRequested = false;
    }
  }

  /**
   * This scheduler has scheduled a task
   * 
   * @return true, if a backup task is scheduled
   */
  synchronized boolean isMaintenanceScheduled() {
    // All three fields must be set. When scheduleNextRun returned null because no day is selected,
    // the future is null and this reports false, so each monitor tick calls scheduleBackupTask
    // again.
    if ((this.backupFuture == null) || (this.backupController == null)
        || (this.backupTask == null)) {
      return false;
    }

    return true;
  }

  /**
   * Create a backup task writing to the given location.
   * 
   * @return the backup task
   */
  private final Runnable createBackupTask(final ITaskController taskController, final String location,
      final boolean compress) {
    return new BackupTask(taskController, this.nodeId, location, compress, this.listener, this.advisor, this.metrics);
  }

  /**
   * Create a backup task based on the current backup operation state and set the task running.
   * 
   * @param backupDirectory
   * @param compress
   * @return true, if the backup task started successfully
   */
  private final boolean backupNow(final String backupDirectory, final boolean compress) {
    // Not synchronized itself; its only caller runs under the lock taken by the monitor.
    if (backupDirectory == null) {
      throw new IllegalArgumentException("Backup directory can not be null");
    }

    if ((this.maintenanceExecutor == null) || (this.monitorExecutor == null)) {
      throw new IllegalStateException("The scheduler has not been started.");
    }

    // The maintenance executor has one thread, so a busy thread means some backup is running.
    // Returning false leaves backupNowRequested set, and the monitor retries each minute.
    if (isMaintenanceTaskRunning()) {
      // do nothing and wait until the task completes before starting a new one
      return false;
    }

    BackupScheduler.logger.debug("Running backup now from manual request");
    // The future and controller of this manual run are not kept, so abortBackupTask and
    // isMaintenanceScheduled never see it.
    this.maintenanceExecutor.schedule(
        createBackupTask(new TaskController(), backupDirectory, compress), 0, TimeUnit.MILLISECONDS);

    return true;
  }

  /**
   * Maintenance is running and has not yet completed.
   * 
   * @return true, if a maintenance activity is running
   */
  private synchronized boolean isMaintenanceTaskRunning() {
    // getActiveCount is an approximation, so this can lag behind a task that has just started or
    // finished.
    if ((this.maintenanceExecutor != null) && (this.maintenanceExecutor.getActiveCount() == 1)) {
      return true;
    }

    return false;
  }

  /**
   * Maintenance completion. This should catch the case in which the task completes between thread wake-ups.
   * 
   * @return true, if the scheduled task is done
   */
  private synchronized boolean isMaintenanceComplete() {
    if ((this.backupFuture == null) || (this.backupController == null)
        || (this.backupTask == null)) {
      return false;
    }

    if (this.backupFuture.isDone()) {
      return true;
    }

    return false;
  }

  /**
   * Check if any tasks need to be created
   * 
   * @return true, if the config has not changed and no backup now is requested
   */
  private boolean isConfigUpToDate() {
    // A pending backup-now request makes the config count as stale, so a queued periodic task is
    // cancelled. scheduleBackupTask then starts only the manual run, and the periodic task is
    // recreated on a later tick once the fields are clear.
    if ((this.config == null) || this.backupNowRequested) {
      return false;
    }

    return !this.dirtyConfig;
  }

  /**
   * Run a requested backup now or schedule a new task from the current config
   */
  private void scheduleBackupTask() {

    // handle backup now
    if (this.backupNowRequested) {
      // state is non-null here, because setState sets the request only with a non-null state.
      // After a manual request this returns, leaving periodic scheduling to a later tick.
      if (backupNow(this.state.getBackupNowDirectoryPath(), this.state.isBackupNowCompressed())) {
        this.backupNowRequested = false; // reset the backup now state as we are running
      }

      return;
    }

    // check if a tasks needs scheduling
    final IBackupConfig config = this.config;
    if (config == null) {
      // do not schedule if there is no config for this node
      return;
    }

    // config belongs to another node
    if (!config.getNodeId().equals(this.nodeId)) {
      return;
    }

    // Cleared before the enabled and directory checks, so a disabled or pathless config counts as
    // applied. A config for another node returns above and leaves the flag set.
    this.dirtyConfig = false;

    if (!config.isEnabled()) {
      // backup is disabled
      return;
    }

    if (config.getBackupDirectoryPath() == null) {
      // nowhere to backup
      return;
    }

    // create the backup task
    BackupScheduler.logger.debug("Scheduling backup task");
    this.backupController = new TaskController();
    this.backupTask = createBackupTask(this.backupController, config.getBackupDirectoryPath(),
        config.isCompressed());

    // schedule the backup task
    this.backupFuture = scheduleNextRun(this.backupTask, config);
  }

  /**
   * Schedule the task so that it will run once at the next time the config selects
   * 
   * @param task
   * @param config
   */
  private ScheduledFuture<?> scheduleNextRun(final Runnable task,
      final IBackupConfig config) {
    BackupScheduler.logger.trace(new StringBuilder()
        .append("scheduling BackupConfig = hour:").append(config.getHour())
        .append(" min:").append(config.getMinute()).toString());

    final long nextTime = SchedulerUtils.computeNextRun(System.currentTimeMillis(), config);
    // computeNextRun returns -1 when no day is selected, and the caller then keeps a null future.
    if (nextTime == -1) {
      BackupScheduler.logger.debug("Schedule does not have any days selected.");
      return null;
    }

    BackupScheduler.logger.debug(new StringBuilder()
        .append("Next backup is scheduled for: ")
        .append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(nextTime))
        .toString());

    // The clock is read again here. For example, a next run 30 minutes away gives a delay of
    // 1,800,000 ms. A time already passed gives a negative delay, which the executor runs at once.
    return this.maintenanceExecutor.schedule(task, nextTime - System.currentTimeMillis(),
        TimeUnit.MILLISECONDS);
  }

  private static final class Monitor implements Runnable {
    private final BackupScheduler scheduler;

    private Monitor(final BackupScheduler scheduler) {
      this.scheduler = scheduler;
    }

    @Override
    public void run() {
      BackupScheduler.logger.trace("Running monitor");
      final BackupScheduler tmp = this.scheduler;

      // Unlocked early exit; the flag is set only after both executors are shut down.
      if (tmp.isShutdown()) {
        return;
      }

      // The whole decision runs under the scheduler lock, so setConfig, setState and
      // abortBackupTask cannot change the fields between a check and the reschedule that follows
      // it.
      synchronized (tmp) {

        // A task is scheduled
        if (tmp.isMaintenanceScheduled()) {
          BackupScheduler.logger.trace("a task is scheduled");

          // task is running
          if (tmp.isMaintenanceTaskRunning()) {
            BackupScheduler.logger.trace("task is running");

            // cleanup and then create a new task
            if (tmp.backupFuture.isDone()) {
              BackupScheduler.logger.trace("cleanup and schedule next");
              tmp.backupController = null;
              tmp.backupFuture = null;
              if (tmp.backupTask != null) {
                tmp.maintenanceExecutor.remove(tmp.backupTask);
                tmp.backupTask = null;
              }

              // check if need to create another task
              tmp.scheduleBackupTask();
            }

          } else { // task not running

            BackupScheduler.logger.trace("task is not running, maybe reschedule");

            // create a new task if complete
            if (tmp.isMaintenanceComplete()) {
              BackupScheduler.logger.trace("task is complete, schedule next task");
              tmp.backupController = null;
              tmp.backupFuture = null;
              tmp.backupTask = null;

              // check if need to create another task
              tmp.scheduleBackupTask();

            } else if (!tmp.isConfigUpToDate()) {
              BackupScheduler.logger.trace("reschedule task because config changed");

              // access backup task
              if ((tmp.backupFuture == null) || tmp.backupFuture.cancel(false)) { // do not interrupt
                tmp.maintenanceExecutor.remove(tmp.backupTask);
                tmp.backupController = null;
                tmp.backupFuture = null;
                tmp.backupTask = null;
                tmp.scheduleBackupTask();
              } else {
                // can't cancel, just wait for next tick
                BackupScheduler.logger
                    .trace("can't reschedule, task just started, we'll do it next time");
              }
            }
          }
        } else {

          // Maybe a task needs to be re-created

          BackupScheduler.logger.trace("task is not scheduled, maybe start a task");
          tmp.scheduleBackupTask();
        }
      }
    }
  }
}
