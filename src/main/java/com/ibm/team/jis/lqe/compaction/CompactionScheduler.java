package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maintenance scheduler owns maintenance task and associated executor. It is responsible
 * to determine if another task should be scheduled, or requested, or cancelled.
 * <p> Calling {@link #start()} will initialize threads and start state machine transitions.
 * Changing the configuration or schedule will reschedule the task if necessary.
 * Changing the state may request an immediate compaction run on this node.
 * Once {@link #shutdown()} has been called, a new scheduler must be created.
 *
 */
public final class CompactionScheduler implements IBackgroundService {

    /**
     * Shared by all instances so each started scheduler gets its own thread-name suffix.
     */
    static final AtomicInteger _id = new AtomicInteger(0);

    private static final Log logger = LogFactory.getLog(CompactionScheduler.class);

    // Use a monitor to manage state transitions.
    // Use a second scheduler for the monitoring task.
    // Schedule maintenance task when necessary.

    // a scheduler with a single thread for running the maintenance task
    private ScheduledThreadPoolExecutor maintenanceExecutor;

    // a scheduler with a single thread for running the maintenance monitor
    private ScheduledThreadPoolExecutor monitorExecutor;

    // for stopping while a maintenance task is running
    private ITaskController compactionController = null;

    // to check for completion of maintenance task
    private ScheduledFuture<?> compactionFuture = null;

    // reference to runnable easily add/remove the task to the executor queue
    private Runnable compactionTask = null;

    private ICompactionConfig config;
    private ICompactionState state;

    // monitors for this scheduler
    private Monitor monitor;

    // for state transition
    private final AtomicBoolean shutdown;

    // for knowing if config has changed since last scheduling
    private boolean dirtyConfig;

    // for knowing when compaction is explicitly requested. overrides schedule
    private boolean compactionNowRequested;

    // node identifier
    private final String nodeId;

    // interface for getting stores
    private final ServletContext sc;

    // for creating the compaction tasks.
    private final ICompactionController listener;
    private final IDispatcher<HealthMetric> metrics;

    /**
     *
     * @param nodeId
     *          {@link String} used to identify this node.
     * @param listener
     *          {@link ICompactionController} passed to the compaction tasks. Can not be null.
     * @param sc
     *          {@link ServletContext} for retrieving stores.
     * @param metrics
     *          {@link IDispatcher} for health metrics. Can not be null.
     */
    public CompactionScheduler(String nodeId, ICompactionController listener, ServletContext sc,
            IDispatcher<HealthMetric> metrics) {

        // An empty id is rejected as well. It is compared with the node id of every config and
        // state.
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Maintainable can not be null");
        }
        if (metrics == null) {
            throw new IllegalArgumentException("Metrics Store can not be null");
        }

        this.nodeId = nodeId;
        this.listener = listener;
        this.metrics = metrics;

        config = null;
        state = null;
        this.sc = sc;
        shutdown = new AtomicBoolean(false);
        dirtyConfig = false;
        compactionNowRequested = false;
    }

    /**
     * Starts threads for executing task.
     *
     */
    public synchronized void start() {
        if (isShutdown()) {
            throw new IllegalStateException("This scheduler was previously shutdown. A new instance must be used.");
        }
        if (maintenanceExecutor != null) {
            throw new IllegalStateException("This scheduler is already started.");
        }
        // task executor
        maintenanceExecutor =
                ThreadUtil.createScheduledThreadPoolExecutor(
                        CompactionScheduler.class.getSimpleName() + _id.getAndIncrement() + "-task", 1);
        // After shutdown, a pending delayed compaction is discarded instead of run.
        maintenanceExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        maintenanceExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        if (monitorExecutor != null) {
            throw new IllegalStateException("This scheduler is already started.");
        }
        // monitor executor
        monitorExecutor =
                ThreadUtil.createScheduledThreadPoolExecutor(
                        CompactionScheduler.class.getSimpleName() + _id.get(), 1);
        // Stops the periodic monitor at shutdown instead of letting it keep ticking.
        monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // monitoring task
        monitor = new Monitor(this);
        // All scheduling decisions are made here. The first tick runs immediately, then one every
        // minute, so a new config or a manual request takes effect within about a minute.
        monitorExecutor.scheduleAtFixedRate(monitor, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Shuts down the threads and interrupts any running task. This method must always
     * be called to ensure the executors are cleaned.
     *
     * After shutdown has been called, the scheduler can not be restarted.
     */
    @Override
    public synchronized void shutdown() {
        if (isShutdown()) {
            throw new IllegalStateException("The scheduler is already shutdown");
        }

        // Runs before the executors shut down, because abortCompactionTask calls
        // maintenanceExecutor.remove and may wait for the task to end.
        abortCompactionTask();

        maintenanceExecutor.shutdown();
        monitorExecutor.shutdown();

        // Set last. The monitor reads this flag before taking the lock, and later ticks are
        // dropped by the executor shutdown policy.
        shutdown.compareAndSet(false, true);
    }

    /**
     *
     * @return true iff {@link #shutdown()} has been called.
     */
    public boolean isShutdown() {
        return shutdown.get();
    }

    /**
     * Cleanup any running tasks, or pending tasks.
     */
    public synchronized void
            abortCompactionTask() {

        logger.trace("Removing compaction task");

        if (compactionController != null) {
            // The controller is signalled before the interrupt below, so a running task sees the
            // abort through both.
            compactionController.abort();
            compactionController = null;
        }

        if (compactionFuture != null) {
            // interrupt thread to try to get it to stop.
            if (!compactionFuture.cancel(true)) {
                // could not cancel.
                // The task has probably finished but it might still be
                // either pending or in final steps of cleanup.
                logger.debug("Canceling compaction task failed. Waiting for it to complete.");
                // When cancel(true) fails, the task has finished or is finishing. get() then
                // blocks until it ends while this method still holds the scheduler lock, so
                // setConfig, setState and the monitor all wait too.
                try {
                    compactionFuture.get();
                }
                catch (Exception e) {
                    // ignore because it might have been due to being aborted.
                    // if it wasn't due to abort, the task should have already
                    // logged the issue.
                    logger.debug(e);
                }
            }
            compactionFuture = null;
        }

        if (compactionTask != null) {
            // Removes the task from the executor queue if it is still waiting. This has no effect
            // if it already ran.
            maintenanceExecutor.remove(compactionTask);
            compactionTask = null;
        }
    }

    /**
     * Sets new compaction config. Critical section is protected from monitor.
     */
    public synchronized void setConfig(ICompactionConfig config) {
        // If a run is pending and has not started, the next monitor tick cancels it and
        // reschedules from this config. A task that is already running is left alone.
        dirtyConfig = true;
        this.config = config;
    }

    /**
     * Sets new compaction state. Critical section is protected from monitor.
     */
    public synchronized void setState(ICompactionState state) {
        this.state = state;

        if (state != null) {
            // did we manually request compaction task to run?
            if (state.getProgress() != null && !state.getProgress().isEmpty()) {
                // A manual run is requested only when the state has non-empty progress and names
                // this node. Any other state clears the request.
                compactionNowRequested = this.state.getNodeId().equals(nodeId);
            } else {
                compactionNowRequested = false;
            }
        } else {
            // A null state also drops a manual request that has not been served yet.
            compactionNowRequested = false;
        }
    }

    /**
     *
     * @return <tt>true</tt> if a maintenance task is scheduled,
     *         <tt>false</tt> otherwise.
     */
    synchronized boolean isMaintenanceScheduled() {
        // All three fields are set together by scheduleCompactionTask. When the schedule has no
        // days, compactionFuture stays null, so this stays false and every monitor tick builds a
        // new task and recomputes the schedule.
        if ((compactionFuture != null) &&
                (compactionController != null) &&
                (compactionTask != null)) {
            return true;
        }

        return false;
    }

    /**
     * Creates a compaction task for execution.
     *
     * @param taskController
     *            {@link ITaskController} for allowing stopping the task.
     * @return a {@link Runnable} that can be submitted to an executor.
     */
    private final Runnable createCompactionTask(ITaskController taskController) {

        // for accessing the KVStores
        final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        // directory for lucene indexes
        File dataDir = (File)sc.getAttribute("lqe.appDataDirectory");

        // provide access to IDataPartitionConfig instances
        Map<String, IDatasetProvider> datasetProviders =
                (Map<String, IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders");

        // get the set of IDataPartitionConfig instances for the lucene data indicies
        Collection<IDataPartitionConfig> dpconfigs = new HashSet<IDataPartitionConfig>();
        // Context attributes are read on every call, so each task sees the current stores and
        // providers. The HashSet merges providers that return equal partition configs.
        for (IDatasetProvider dp : datasetProviders.values()) {
            dpconfigs.add(dp.getDataPartitionConfig());
        }

        return new CompactionTask(taskController, nodeId, dpconfigs, lqeConfigStore, dataDir, listener, metrics);
    }

    /**
     * Runs compaction now, on this node.
     * Executed even if config dis-allow it (i.e. disabled, other node id).
     *
     * @return <tt>true</tt> iff the run can be scheduled and was scheduled.
     *
     */
    private final boolean compactionNow() {
        if (maintenanceExecutor == null || monitorExecutor == null) {
            throw new IllegalStateException("The scheduler has not been started.");
        }

        // With a single thread, a running task blocks the manual run. Returning false keeps
        // compactionNowRequested set, so the monitor retries on its next tick.
        if (isMaintenanceTaskRunning()) {
            return false;
        }

        logger.debug("Running compaction now from manual request");

        ITaskController tc = new TaskController();
        // The manual run is not stored in the tracked fields, so the monitor sees it only through
        // the executor's active count.
        maintenanceExecutor.schedule(createCompactionTask(tc), 0, TimeUnit.MILLISECONDS);

        return true;
    }

    /**
     * Determines if a maintenance task is currently being executed.
     *
     * @return true iff the maintenance executor has an active thread.
     */
    private synchronized boolean isMaintenanceTaskRunning() {
        if (maintenanceExecutor != null) {
            // If a task is running, then the active count is 1
            if (maintenanceExecutor.getActiveCount() == 1) {
                // With one thread the active count is only 0 or 1.
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if a maintenance task has completed.
     *
     * @return true IFF a task is scheduled and has finished executing.
     */
    private synchronized boolean isMaintenanceComplete() {
        if ((compactionFuture != null) &&
                (compactionController != null) &&
                (compactionTask != null) &&
                compactionFuture.isDone()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true iff the config can be used for scheduling.
     * If compaction has been requested manually, config won't be
     * used until manual run has been scheduled.
     *
     * @return <tt>true</tt> iff a config exists, no manual run is requested
     *         and the config has not changed since last scheduling.
     */
    private boolean isConfigUpToDate() {
        // config exists
        if (config != null &&
                // no manual run requested
                !compactionNowRequested) {
            // config is not dirty
            return !dirtyConfig;
        }

        // A missing config or a pending manual request counts as out of date. This sends a
        // pending, not yet running task down the monitor's cancel-and-reschedule path.
        return false;
    }

    /**
     * Schedules a maintenance task. Critical section is protected by
     * monitor to avoid removing tasks while task finishes.
     *
     * Guarantees a single maintenance task per scheduler.
     * Hence, packages a maintenance run as a scheduled task.
     *
     * pre : the monitor has confirmed that no maintenance task is scheduled, or
     *       the previous one has completed.
     * eff : submits a task to the scheduler
     *
     */
    private void scheduleCompactionTask() {
        // This is critical section and protected by monitor.

        if (compactionNowRequested) {
            // The manual request is checked before the config checks, so it runs even when the
            // config is missing, disabled or names another node.
            if (compactionNow()) {
                // Left set on failure so the next monitor tick tries again.
                compactionNowRequested = false;
            }
            return;
        }

        if (config == null) {
            // not enough information to make decision.
            // wait for future state change to next try.
            return;
        }

        if (!config.getNodeId().equals(nodeId)) {
            // config is meant for another node.
            return;
        }

        // Cleared only after the null and node checks. A disabled config still counts as handled,
        // so nothing is rescheduled until setConfig is called again.
        dirtyConfig = false;

        // these won't change while task is running.
        final ICompactionConfig currentCompactionConfig = config;

        // task enabled?
        if (!currentCompactionConfig.isEnabled()) {
            return;
        }

        logger.debug("Scheduling compaction task");

        // Kept so abortCompactionTask can stop this task while it runs.
        compactionController = new TaskController();
        compactionTask = createCompactionTask(compactionController);

        // This is a one-shot task. The monitor schedules the next run after this one completes, so
        // nothing repeats here.
        compactionFuture =
                scheduleNextRun(compactionTask, currentCompactionConfig);
    }

    /**
     * Schedules the next run from the compaction config.
     *
     * @pre scheduler is running.
     * @pre The monitor is locked, scheduling a maintenance task is only
     *      done from the monitor.
     * @param task
     *            {@link Runnable} to schedule.
     * @param config
     *            {@link ICompactionConfig} holding the schedule.
     * @return the {@link ScheduledFuture} of the task, or <tt>null</tt> if the
     *         schedule has no days selected.
     */
    private ScheduledFuture<?> scheduleNextRun(Runnable task, ICompactionConfig config) {

        logger.trace("scheduling CompactionConfig = hour:" + config.getHour() +
                " min:" + config.getMinute());

        long nextTime =
                CompactionSchedulerUtils.computeNextRun(System.currentTimeMillis(), config);

        // computeNextRun returns -1 when no day is selected. Nothing is scheduled and the future
        // stays null.
        if (nextTime == -1) {
            logger.debug("Schedule does not have any days selected.");
            return null;
        } else {
            logger.debug("Next compaction is scheduled for: " +
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(nextTime)));

            // The delay uses a fresh clock reading. If the moment has already passed, a negative
            // delay makes the executor run the task at once, e.g. nextTime 02:00:00.000 with now
            // 02:00:00.005 gives -5 ms.
            return maintenanceExecutor.schedule(task,
                    nextTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);

        }
    }

    /**
     * Kicks off a new maintenance run, if needed and allowed.
     * Implements {@link Runnable} to be run periodically by the monitor executor.
     *
     * Monitor state transitions are handled in this class.
     *
     * States:
     *
     * 1- !isMaintenanceScheduled : maybe schedule a task
     * 2- isMaintenanceScheduled and maintenanceTaskRunning : cleanup and schedule
     *    next once the task is done
     * 3- isMaintenanceScheduled and !maintenanceTaskRunning : schedule next once the
     *    task is complete, or reschedule when the config changed
     *
     */
    private static final class Monitor implements Runnable {

        // for calling CompactionScheduler methods
        private final CompactionScheduler scheduler;

        private Monitor(CompactionScheduler scheduler) {
            this.scheduler = scheduler;
        }

        // cleanup tasks on completion, polled every minute
        @Override
        public void run() {
            logger.trace("Running monitor");

            // Checked before taking the lock, so a tick queued before shutdown exits here.
            if (scheduler.isShutdown()) {
                return;
            }

            // Same lock as the synchronized methods, so setConfig, setState, start and shutdown
            // cannot change fields during a tick.
            synchronized (scheduler) {
                if (scheduler.isMaintenanceScheduled()) {
                    logger.trace("a task is scheduled");

                    if (scheduler.isMaintenanceTaskRunning()) {
                        // While the scheduled task runs, config changes wait. The next run is
                        // scheduled only once its future is done, using the latest config.
                        logger.trace("task is running");

                        // maybe cleanup...
                        if (scheduler.compactionFuture.isDone()) {
                            // The future is done while a thread is still active, so the task is
                            // finishing. The fields are cleared and the next run is scheduled.
                            logger.trace("cleanup and schedule next");

                            // task is done, remove the task.
                            scheduler.compactionController = null;
                            scheduler.compactionFuture = null;

                            if (scheduler.compactionTask != null) {
                                scheduler.maintenanceExecutor.remove(scheduler.compactionTask);
                                scheduler.compactionTask = null;
                            }

                            scheduler.scheduleCompactionTask();
                        }
                    } else {
                        logger.trace("task is not running, maybe reschedule");

                        // maybe reschedule...
                        if (scheduler.isMaintenanceComplete()) {
                            // The task finished between ticks and is no longer queued, so no
                            // remove is needed.
                            logger.trace("task is complete, schedule next task");

                            // task is done, remove the task.
                            scheduler.compactionController = null;
                            scheduler.compactionFuture = null;
                            scheduler.compactionTask = null;
                            scheduler.scheduleCompactionTask();
                        } else if (!scheduler.isConfigUpToDate()) {
                            // cancel(false) does not interrupt. If it fails, the task has already
                            // started, and dirtyConfig stays set, so the reschedule is retried on
                            // a later tick.
                            logger.trace("reschedule task because config changed");

                            // need to reschedule if task is pending
                            if (scheduler.compactionFuture != null && !scheduler.compactionFuture.cancel(false)) {
                                // can't cancel, task is starting
                                logger.trace("can't reschedule, task just started, we'll do it next time");
                           } else {
                               // task was canceled, remove task and schedule next
                               scheduler.maintenanceExecutor.remove(scheduler.compactionTask);

                               scheduler.compactionController = null;
                               scheduler.compactionFuture = null;
                               scheduler.compactionTask = null;
                               scheduler.scheduleCompactionTask();
                           }
                        }
                    }
                } else {
                    // Also reached after a schedule with no days, a null or disabled config, or a
                    // config for another node.
                    logger.trace("task is not scheduled, maybe start a task");
                    // maybe start...
                    scheduler.scheduleCompactionTask();
                }
            }
        }
    }
}
