/*
 * Runs scheduled and on-demand backups for one node. start creates two executors. One runs
 * BackupTask instances. The other runs a Monitor every minute that, while holding this scheduler's
 * lock, decides whether to schedule the next backup, replace a pending one after a configuration
 * change, or clean up after a finished one. setConfig and setState only record input, and the
 * Monitor acts on it at its next tick through scheduleBackupTask, which submits either an
 * immediate backup or a delayed one timed by SchedulerUtils.computeNextRun. The fields
 * backupFuture, backupController and backupTask describe the pending scheduled backup and are
 * cleared together; the call order is construct, start once, then shutdown once.
 */
package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupTask;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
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
 * Backup Scheduler Attempts to run backups at the time configured.
 * 
 * 
 */
public final class BackupScheduler {

    /**
     * Shared by every instance to build executor names. For the first start in the process, the
     * task executor is named from BackupScheduler0-task and the monitor executor from
     * BackupScheduler1, because the second name reads the counter after getAndIncrement has
     * advanced it.
     */
    static final AtomicInteger _id = new AtomicInteger(0);

    private static final Log logger = LogFactory.getLog(BackupScheduler.class);

    private final IBackupListener listener;

    private final IBackupAdvisor advisor;
    
    private final IMetrics metrics;

    /**
     * Together with the next two fields, describes the pending scheduled backup.
     * isMaintenanceScheduled requires all three to be non-null, and the Monitor clears them
     * together. backupFuture stays null when scheduleNextRun finds no selected days.
     */
    private ScheduledFuture<?> backupFuture = null;
    private ITaskController backupController = null;
    private Runnable backupTask = null;

    private IBackupConfig config;
    private IBackupState state;
    /**
     * Set by setConfig and cleared by scheduleBackupTask once a config for this node is read.
     * While it is true, isConfigUpToDate reports false and the Monitor replaces a backup that has
     * not started yet.
     */
    private boolean dirtyConfig;

    /**
     * Runs the backup tasks, and its active thread count is how the scheduler tells whether a
     * backup is executing.
     */
    private ScheduledThreadPoolExecutor maintenanceExecutor;
    /**
     * Runs only the Monitor, once a minute.
     */
    private ScheduledThreadPoolExecutor monitorExecutor;

    private final String nodeId;

    /**
     * Atomic so that the Monitor thread can read it through isShutdown without taking the
     * scheduler's lock.
     */
    private final AtomicBoolean shutdown;

    private Monitor monitor;

    /**
     * Set by setState and cleared only when backupNow accepts the request, so a refused request is
     * retried on each Monitor tick.
     */
    private boolean backupNowRequested;

    /**
     * Create a backup scheduler for the given node.
     * 
     * @param nodeId
     *            the id of the node this scheduler runs backups for.
     * @param listener
     *            the object notified before and after a backup.
     * @param advisor
     *            provides the data to back up.
     * @param metrics
     *            the metrics store.
     */
    public BackupScheduler(String nodeId, IBackupListener listener, IBackupAdvisor advisor, IMetrics metrics)
    {
        if (nodeId == null || nodeId.isEmpty()) {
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

        this.nodeId = nodeId;
        this.listener = listener;
        this.advisor = advisor;
        this.metrics = metrics;
        // With config and state null, scheduleBackupTask does nothing until setConfig or setState
        // supply input.
        this.config = null;
        this.state = null;

        this.shutdown = new AtomicBoolean(false);
        this.dirtyConfig = false;
        this.backupNowRequested = false;
    }

    /**
     * Start the scheduler. As long as backups are enabled, this scheduler will
     * attempt to run backups at the time configured.
     * 
     * @throws IllegalStateException
     *             when shutdown has already been called on this scheduler. A
     *             new instance of this class should be used after shutdown.
     * @throws IllegalStateException
     *             when start has already been called on this scheduler.
     */
    public synchronized void start()
    {
        if (isShutdown()) {
            throw new IllegalStateException(
                    "This scheduler was previously shutdown. A new instance must be used.");
        }
        // A non-null task executor marks a started scheduler; together with the shutdown check
        // this allows at most one start per instance.
        if (maintenanceExecutor != null) {
            throw new IllegalStateException("This scheduler is already started.");
        }

        maintenanceExecutor = ThreadUtil.createScheduledThreadPoolExecutor(BackupScheduler.class
                .getSimpleName()
                + _id.getAndIncrement() + "-task", 1);

        // Once shut down, neither queued delayed backups nor the periodic Monitor run again.
        maintenanceExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        maintenanceExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        if (monitorExecutor != null) {
            throw new IllegalStateException("This scheduler is already started.");
        }

        monitorExecutor = ThreadUtil.createScheduledThreadPoolExecutor(BackupScheduler.class
                .getSimpleName()
                + _id.get(), 1);

        monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        monitor = new Monitor(this);
        // The initial delay of zero makes the first Monitor tick run immediately after start.
        monitorExecutor.scheduleAtFixedRate(monitor, 0, 1, TimeUnit.MINUTES);

        logger.info(Messages.getServerString("BackupScheduler.start")); //$NON-NLS-1$
    }

    /**
     * Shuts down the scheduler. After this method is called, the shutdown
     * method cannot be called again and start() cannot be called. A new
     * scheduler object must be created.
     * 
     * @throws IllegalStateException
     *             if shutdown is already called.
     */
    public synchronized void shutdown()
    {
        if (isShutdown()) {
            throw new IllegalStateException("The scheduler is already shutdown");
        }
        // Aborting before the executors shut down stops and cancels the pending backup through its
        // controller and future.
        abortBackupTask();
        maintenanceExecutor.shutdown();
        monitorExecutor.shutdown();
        shutdown.compareAndSet(false, true);
        logger.info(Messages.getServerString("BackupScheduler.shutdown"));
    }

    /**
     * @return true if this scheduler has been shutdown.
     */
    public boolean isShutdown()
    {
        return shutdown.get();
    }

    /**
     * Will stop the currently running backup task.
     */
    public synchronized void abortBackupTask()
    {
        logger.trace("Removing backup task");
        // Signals the running task through its controller first, then cancels the future with
        // interruption. If cancel returns false, the task has already finished or been cancelled,
        // and get reads its outcome while this method still holds the scheduler's lock, so the
        // Monitor waits too.
        if (backupController != null) {
            backupController.abort();
            backupController = null;
        }
        if (backupFuture != null) {
            if (!backupFuture.cancel(true)) {
                logger.debug("Canceling backup task failed. Waiting for it to complete.");
                try {
                    // Exceptions from the task, including cancellation, are only logged at debug
                    // level.
                    backupFuture.get();
                } catch (Exception e) {
                    // ignored
                    logger.debug(e);
                }
            }
            backupFuture = null;
        }
        if (backupTask != null) {
            // Removes the task from the executor queue if it was still waiting to run.
            maintenanceExecutor.remove(backupTask);
            backupTask = null;
        }
    }

    public synchronized void setConfig(IBackupConfig config)
    {
        // Marking the config dirty makes the next Monitor tick cancel a backup that has not
        // started and schedule again from this config.
        dirtyConfig = true;
        this.config = config;
    }
    
    public synchronized void setState(IBackupState state)
    {
        this.state = state;
        if(this.state != null) {
            String now = this.state.getBackupNowDirectoryPath();
            // True only for a non-empty backup-now directory on a state whose node id equals this
            // scheduler's. A null or empty path, or a state for another node, clears any earlier
            // request.
            this.backupNowRequested = now != null && !now.isEmpty() && this.state.getNodeId().equals(this.nodeId); 
        } else {
            this.backupNowRequested = false;
        }
    }
    

    synchronized boolean isMaintenanceScheduled()
    {
        return backupFuture != null && backupController != null && backupTask != null;
    }

    private final Runnable createBackupTask(ITaskController taskController, String location, boolean compress)
    {
        return new BackupTask(taskController, nodeId, location, compress, listener, advisor, metrics);
    }
    
    /**
     * Called only from scheduleBackupTask, so it runs under the lock the Monitor holds. The manual
     * backup gets its own TaskController and is not stored in backupFuture, backupController or
     * backupTask.
     */
    private final boolean backupNow(String backupDirectory, boolean compress) {
        if (backupDirectory == null) {
            throw new IllegalArgumentException("Backup directory can not be null");
        }
        if (maintenanceExecutor == null || monitorExecutor == null) {
            throw new IllegalStateException("The scheduler has not been started.");
        }
        // Returning false leaves backupNowRequested set, so the next Monitor tick tries again once
        // the executing backup ends.
        if (this.isMaintenanceTaskRunning()) {
            return false;
        }
        logger.debug("Running backup now from manual request");
        // A zero delay queues the backup to run as soon as the task executor's thread is free.
        maintenanceExecutor.schedule(createBackupTask(new TaskController(), backupDirectory, compress), 0, TimeUnit.MILLISECONDS);
        return true;
    }

    private synchronized boolean isMaintenanceTaskRunning()
    {
        // Compares the executor's count of threads actively running tasks with one; this counts
        // manual backups as well as scheduled ones.
        return maintenanceExecutor != null && maintenanceExecutor.getActiveCount() == 1;
    }

    private synchronized boolean isMaintenanceComplete()
    {
        // Complete means all three pending-backup fields are set and the future has finished,
        // whether by success, failure or cancellation.
        return backupFuture != null && backupController != null && backupTask != null && backupFuture.isDone();
    }

    private boolean isConfigUpToDate()
    {
        // A pending backup-now request counts as out of date. The Monitor then cancels a waiting
        // scheduled backup and calls scheduleBackupTask, which serves the manual request first.
        // The scheduled backup is set up again on a later tick, once the request is cleared.
        if (config == null || backupNowRequested) {
            return false;
        }
        return !dirtyConfig;
    }

    private void scheduleBackupTask()
    {
        // A manual request takes priority and returns without scheduling a regular backup in the
        // same call, whether or not it was accepted.
        if (this.backupNowRequested) {
            if (backupNow(this.state.getBackupNowDirectoryPath(), this.state.isBackupNowCompressed())) {
                this.backupNowRequested = false;
            }
            return;
        }
        if (config == null) {
            return;
        }

        // A config for another node is ignored and leaves dirtyConfig as it was.
        if (!config.getNodeId().equals(nodeId)) {
            return;
        }

        // Cleared before the enabled and directory checks, so a disabled config, or one without a
        // directory, counts as up to date.
        dirtyConfig = false;

        IBackupConfig currentBackupConfig = config;

        // Returning here leaves the pending fields null, so every Monitor tick calls this method
        // again.
        if (!currentBackupConfig.isEnabled()) {
            return;
        }

        if (currentBackupConfig.getBackupDirectoryPath() == null) {
            return;
        }

        logger.debug("Scheduling backup task");

        // A new controller and task are made for each scheduled run, replacing fields the caller
        // has already cleared.
        backupController = new TaskController();
        backupTask = createBackupTask(backupController, currentBackupConfig.getBackupDirectoryPath(), currentBackupConfig.isCompressed());

        // Schedule the backup task
        backupFuture = scheduleNextRun(backupTask, currentBackupConfig);
    }

    /**
     * Sets a delay for the next execution.
     * 
     * @param task
     *            the Runnable to schedule.
     */
    private ScheduledFuture<?> scheduleNextRun(Runnable task, IBackupConfig config)
    {
        logger.trace("scheduling BackupConfig = hour:" + config.getHour() + " min:" //$NON-NLS-1$ //$NON-NLS-2$
                + config.getMinute());

        // computeNextRun returns the next run time in epoch milliseconds, or -1, which the log
        // below treats as no selected days.
        long nextTime = SchedulerUtils.computeNextRun(System.currentTimeMillis(), config);

        if (nextTime == -1) {
            logger.debug("Schedule does not have any days selected."); //$NON-NLS-1$
            // A null future leaves isMaintenanceScheduled false, so the next Monitor tick calls
            // scheduleBackupTask again.
            return null;
        }

        logger.debug("Next backup is scheduled for: " + //$NON-NLS-1$
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                        nextTime));

        // The delay is measured from a fresh clock read: a next run at 10:00:00.000 read at
        // 09:58:30.000 gives 90000 milliseconds. A negative delay, if the target has just passed,
        // runs the task at once.
        return maintenanceExecutor.schedule(task, nextTime - System.currentTimeMillis(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * Holds a reference to its scheduler and reads and writes that scheduler's private fields
     * directly.
     */
    private static final class Monitor implements Runnable {

        private final BackupScheduler scheduler;

        private Monitor(BackupScheduler scheduler)
        {
            this.scheduler = scheduler;
        }

        @Override
        public void run()
        {
            logger.trace("Running monitor");

            // Checked before taking the lock, so a tick after shutdown returns at once.
            if (scheduler.isShutdown()) {
                return;
            }

            // Locks on the scheduler, the same lock its synchronized methods use, so setConfig,
            // setState and abortBackupTask cannot interleave with the decision below.
            synchronized (scheduler) {
                if (scheduler.isMaintenanceScheduled()) {
                    logger.trace("a task is scheduled");
                    if (scheduler.isMaintenanceTaskRunning()) {
                        logger.trace("task is running");
                        // The executor is busy, but the scheduled backup has finished, so the
                        // active thread is running another task such as a manual backup. The
                        // finished one is cleaned up and the next run scheduled.
                        if (scheduler.backupFuture.isDone()) {
                            logger.trace("cleanup and schedule next");
                            scheduler.backupController = null;
                            scheduler.backupFuture = null;
                            if (scheduler.backupTask != null) {
                                scheduler.maintenanceExecutor.remove(scheduler.backupTask);
                                scheduler.backupTask = null;
                            }
                            // Finished last time, kick off next
                            scheduler.scheduleBackupTask();
                        }
                    } else {
                        logger.trace("task is not running, maybe reschedule");
                        // The scheduled backup has finished and the executor is idle, so the
                        // fields are cleared and the next run scheduled.
                        if (scheduler.isMaintenanceComplete()) {
                            logger.trace("task is complete, schedule next task");
                            scheduler.backupController = null;
                            scheduler.backupFuture = null;
                            scheduler.backupTask = null;
                            scheduler.scheduleBackupTask();
                        } else if (!scheduler.isConfigUpToDate()) {
                            logger.trace("reschedule task because config changed");
                            // cancel(false) fails once the task has started or finished. The
                            // fields are then left as they are, and the next tick decides again.
                            if (scheduler.backupFuture != null && !scheduler.backupFuture.cancel(false)) {
                                logger.trace("can't reschedule, task just started, we'll do it next time");
                            } else {
                                // Drops the cancelled task from the queue before scheduling again
                                // from the current config.
                                scheduler.maintenanceExecutor.remove(scheduler.backupTask);
                                scheduler.backupController = null;
                                scheduler.backupFuture = null;
                                scheduler.backupTask = null;
                                scheduler.scheduleBackupTask();
                            }
                        }
                    }
                } else {
                    logger.trace("task is not scheduled, maybe start a task");
                    // Nothing is pending here at first start, after a disabled or foreign config,
                    // or after a manual request was served.
                    scheduler.scheduleBackupTask();
                }
            }
        }
    }
}
