/*
 * Schedules and runs asynchronous tasks that an extension registry contributes, and reports each
 * task's state changes to admin listeners. Registry callbacks record scheduled tasks in
 * activatedTasks and post-transaction tasks in postOutermostTransactionTasks. Each scheduled task
 * gets a TaskState holding its next start date, written either to an in-memory map for this node
 * or to a distributed map shared across the cluster, depending on the task's cluster policy. One
 * thread per map repeatedly claims due entries with a compare-and-replace, hands the tasks to the
 * task manager's pool, and then waits on that map's signal. A suspend counter and read-only or
 * migration checks gate which tasks may start, and activate must run before any other call.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.InMemoryMap;
import com.ibm.team.jfs.app.distributed.InMemorySignal;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberRemovedHandler;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.distributed.RepoDistributedMapWrapper;
import com.ibm.team.repository.service.internal.distributed.RepoDistributedSignalWrapper;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskManager;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskRegistry;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager;
import com.ibm.team.repository.service.internal.util.ThreadHelper;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.emf.ecore.EObject;

/**
 * A task is identified by the ComponentTaskPair of its component id and task id. The class plays
 * several roles: it listens to the registry for tasks being added and removed, offers the public
 * schedule and unschedule calls, fans state changes out to admin listeners, and reschedules the
 * work of a cluster node that has left.
 */
@ServiceName(value = "Asynchronous Task Scheduler Service")
@ServiceDescription(value = "The service to schedule and execute task asynchronously and also use for add/remove admin listener who will be notifying for task operation")
@ArchitecturalComment("")
@ServiceMotivation(value = "Service is created to schedule and execute task asynchronously and notifying the admin listener for any task operation.")
@Visibility(value = "private")
@Comment(value = "The task is identified uniquely by the componentId and taskId")
public class AsynchronousTaskSchedulerService extends AbstractService
        implements IExtensionServiceElementDescriptorListener<IAsynchronousTask>, IAsynchronousTaskSchedulerService,
        IInternalAsynchronousTaskSchedulerService, IAsynchronousTaskSchedulerAdminService, IClusterMemberRemovedHandler {

    /**
     * Message keys, not literal text. They are resolved by log.*Msg or by Messages.getServerString
     * together with the listed arguments.
     */
    private static final String NLS_ErrorCreatingTask = "AsynchronousTaskSchedulerService.ErrorCreatingTask"; //$NLS-AsynchronousTaskSchedulerService.ErrorCreatingTask-ARGS$

    private static final String NLS_ErrorExitingReadOnlyMode = "AsynchronousTaskSchedulerService.ErrorExitingReadOnlyMode"; //$NLS-AsynchronousTaskSchedulerService.ErrorExitingReadOnlyMode-ARGS$

    private static final String NLS_ExceptionInScheduledTask = "AsynchronousTaskSchedulerService.ExceptionInScheduledTask"; //$NLS-AsynchronousTaskSchedulerService.ExceptionInScheduledTask-ARGS$

    private static final String NLS_FailedToRemoveTask = "AsynchronousTaskSchedulerService.FailedToRemoveTask"; //$NLS-AsynchronousTaskSchedulerService.FailedToRemoveTask-ARGS$

    private static final String NLS_FailedToScheduleTask = "AsynchronousTaskSchedulerService.FailedToScheduleTask"; //$NLS-AsynchronousTaskSchedulerService.FailedToScheduleTask-ARGS$

    private static final String NLS_FailedToUnscheduleTask = "AsynchronousTaskSchedulerService.FailedToUnscheduleTask"; //$NLS-AsynchronousTaskSchedulerService.FailedToUnscheduleTask-ARGS$

    private static final String NLS_MigrationInProgress = "AsynchronousTaskSchedulerService.MigrationInProgress"; //$NLS-AsynchronousTaskSchedulerService.MigrationInProgress-ARGS$

    private static final String NLS_NoSuchTask = "AsynchronousTaskSchedulerService.NoSuchTask"; //$NLS-AsynchronousTaskSchedulerService.NoSuchTask-ARGS$

    private static final String NLS_RemovedJob = "AsynchronousTaskSchedulerService.RemovedJob"; //$NLS-AsynchronousTaskSchedulerService.RemovedJob-ARGS$

    private static final String NLS_SchedulingTask = "AsynchronousTaskSchedulerService.SchedulingTask"; //$NLS-AsynchronousTaskSchedulerService.SchedulingTask-ARGS$

    private static final String NLS_UnschedulingTask = "AsynchronousTaskSchedulerService.UnschedulingTask"; //$NLS-AsynchronousTaskSchedulerService.UnschedulingTask-ARGS$

    /**
     * Read in activate. When the property is absent the pool size is never set here, so the task
     * manager keeps its own value.
     */
    private static final String CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME = "scheduler.async.poolsize"; //$NON-NLS-1$

    /**
     * Comma-separated list of ids in the form "componentId.taskId". It is read only when scheduler
     * migration mode is on, and parsed by onlyAllowTheseTasksToRun.
     */
    private static final String CONFIG_PROPERTY_ALLOWED_TASKS = "scheduler.allowed.tasks"; //$NON-NLS-1$

    /**
     * System property read by isGlobalTaskRunnerEnabled. The three cases are: unset, exactly
     * "false", or any other value.
     */
    private static final String GLOBAL_TASK_RUNNER_ENABLED = "run.global.tasks"; //$NON-NLS-1$

    private static final JazzLog log = JazzLog.getLog("com.ibm.team.repository.service.internal.scheduler", //$NON-NLS-1$
    AsynchronousTaskSchedulerService.class);

    /**
     * Created in activate and set to null in deactivate. It supplies the descriptors, and their
     * cluster policies, that validation and routing rely on.
     */
    private volatile AsynchronousTaskRegistry registry;

    /**
     * The scheduled tasks currently contributed, keyed by id. queuePendingTasks iterates this map
     * rather than the state maps, so a TaskState whose task is not activated on this node is never
     * queued here.
     */
    private final ConcurrentMap<ComponentTaskPair, IScheduledTask> activatedTasks = new ConcurrentHashMap<ComponentTaskPair, IScheduledTask>();

    /**
     * Post-transaction tasks, keyed by id. executeTaskNow looks them up here and wraps them for
     * one run.
     */
    private final ConcurrentMap<ComponentTaskPair, IPostOutermostTransactionTask> postOutermostTransactionTasks = new ConcurrentHashMap<ComponentTaskPair, IPostOutermostTransactionTask>();

    private volatile IAsynchronousTaskManager taskManager;

    /**
     * Ids that addTaskToSchedule turned away during a global server rename.
     * rescheduleTasksAfterExitingReadOnlyMode schedules them again and then empties the set.
     */
    private final Set<ComponentTaskPair> tasksSuspendedDuringReadOnlyMode = Collections
            .synchronizedSet(new HashSet<ComponentTaskPair>());

    /**
     * Also serves as the polling thread's stop flag: its loop runs while this field is non-null,
     * and deactivate clears the field before interrupting the thread.
     */
    private volatile Thread readOnlyModePollingThread;

    /**
     * Ids of the form "componentId.taskId" that may still be scheduled while isReadOnlyMode is
     * true. When the list is empty, no task is scheduled in that mode.
     */
    private final List<String> allowedServices = new ArrayList<String>(17);

    /**
     * -1 means the service is inactive, 0 means tasks run normally, and n > 0 means n suspend
     * calls are outstanding. For example, two suspends give 2, one resume gives 1 and tasks stay
     * held, and the second resume gives 0 and wakes both loops.
     */
    private final AtomicInteger suspendCount = new AtomicInteger(-1);

    /**
     * Interval between wake-ups of the polling thread that checks the
     * read-only mode state
     */
    private static final int READ_ONLY_MODE_POLLING_THREAD_INTERVAL = 5000; // milliseconds

    /**
     * Each field also acts as the stop flag for its runQueueingLoop, which keeps looping while the
     * field is non-null.
     */
    private volatile Thread localTasksSchedulingThread;
    private volatile Thread globalTasksSchedulingThread;

    /**
     * Triggering a signal counts down every latch a loop has registered through watch. This wakes
     * that loop so it recomputes what is due.
     */
    private IDistributedOperationService.IDistributedSignal localAppendSignal;
    private IDistributedOperationService.IDistributedSignal globalAppendSignal;
    /**
     * Both maps hold a TaskState per task: the next start date, a running date once the task is
     * claimed, and the node id that created the entry. localTasks lives in this node's memory
     * only, while globalTasks is shared across nodes.
     */
    private IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> localTasks;
    private IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> globalTasks;

    /*
     * A cache of the scheduling states of tasks that are scheduled to run in
     * the future (i.e. not yet scheduled for execution). The tasks that are
     * ready for execution or are running are not put in this map as the map is
     * read twice for these tasks - once to find the TaskState that was used
     * when queuing the task for execution and then again when updating the map.
     */

    private final ConcurrentHashMap<ComponentTaskPair, TaskState> futureTasksMapCache = new ConcurrentHashMap<ComponentTaskPair, TaskState>();

    /**
     * Listener changes take the write lock and notifications take the read lock. activate replaces
     * the lock with a new instance, and deactivate sets it to null.
     */
    private ReadWriteLock listenLock = new ReentrantReadWriteLock();

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private final Set<ISchedulerAdminListener> listeners = new HashSet<ISchedulerAdminListener>(2);

    /**
     * Stamped into every new TaskState. activated and rescheduleGlobalTasks compare it with an
     * entry's creating node.
     */
    private volatile String clusterNodeId;
    private boolean isInCluster;

    /**
     * Static, so it is shared by every instance in the JVM. It holds the class names already
     * logged for lacking the migration-mode annotation, so each name is logged once; access is
     * synchronized on the set itself.
     */
    private static final Set<String> previouslyWarnedTasks = new HashSet<String>();

    private static final String ERROR_RESCHEDULE_GLOBAL_TASKS = "AsynchronousTaskSchedulerService.ErrorReschedulingGlobalTasks"; //$NON-NLS-1$

    /**
     * Outcome of one queuing pass: whether any due task was held back by suspension, and the
     * earliest start date still in the future, or null if there is none.
     */
    static class QueueResult {
        private final boolean skippedDueToSuspend;
        private final Date nextTaskDate;

        public QueueResult(boolean skippedDueToSuspend, Date nextTaskDate) {
            this.skippedDueToSuspend = skippedDueToSuspend;
            this.nextTaskDate = nextTaskDate;
        }

        public Date getNextTaskDate() {
            return nextTaskDate;
        }

        public boolean getSkippedDueToSuspend() {
            return skippedDueToSuspend;
        }

        /**
         * The skip flags are ORed, and the earlier of the two dates is kept, with null meaning "no
         * date". For example, 10:00 and 10:05 give 10:00, while null and 10:05 give 10:05. Equal
         * dates take the other result's date, which is the same instant.
         */
        public QueueResult merge(QueueResult other) {
            boolean mergedSkip = skippedDueToSuspend || other.skippedDueToSuspend;
            Date mergedNextDate;
            if (nextTaskDate != null) {
                if (other.nextTaskDate != null) {
                    if (nextTaskDate.before(other.nextTaskDate)) {
                        mergedNextDate = nextTaskDate;
                    } else {
                        mergedNextDate = other.nextTaskDate;
                    }
                } else {
                    mergedNextDate = nextTaskDate;
                }
            } else {
                mergedNextDate = other.nextTaskDate;
            }
            return new QueueResult(mergedSkip, mergedNextDate);
        }
    }

    /**
     * Validation throws for an unknown component or task. A valid task that is not currently
     * activated is ignored without error.
     */
    @Override
    public void schedule(String componentId, String taskId) throws TeamRepositoryException {
        // validate the component and task ids.
        validateComponentAndTask(componentId, taskId);

        ComponentTaskPair qualifiedId = new ComponentTaskPair(componentId, taskId);

        IScheduledTask task = activatedTasks.get(qualifiedId);
        if (task != null) {
            if (log.isDebugEnabled()) {
                log.debugMsg(NLS_SchedulingTask, taskId, componentId, task.getFixedDelay());
            }
            // Clears the cancelled flag first, because addTaskToSchedule removes a cancelled
            // task's entry and returns instead of scheduling it.
            task.setCancelled(false);
            // true drops an existing entry that is marked running, so putIfAbsent can store the
            // new start date instead of being blocked by the running instance.
            addTaskToSchedule(qualifiedId, task, true);
        }
    }

    /**
     * Removes the task's entries from both maps and from the task manager without waiting for
     * running instances, because waitForRunningTasks is false.
     */
    @Override
    public void unschedule(String componentId, String taskId) throws TeamRepositoryException {
        // validate the component and task ids.
        validateComponentAndTask(componentId, taskId);

        ComponentTaskPair qualifiedId = new ComponentTaskPair(componentId, taskId);

        IScheduledTask task = activatedTasks.get(qualifiedId);
        if (task != null) {
            log.debugMsg(NLS_UnschedulingTask, taskId, componentId);
            removeTaskFromSchedule(qualifiedId, task, false);
        }
    }

    /**
     * The order matters. Collections and the lock are reset, the read-only allow-list is set,
     * suspendCount is set to 0 to mark the service active, then the signals, maps, task manager
     * and registry are created, and the two loop threads start last, once every field they read is
     * in place.
     */
    @Override
    protected void activate() {
        // A new lock is needed because deactivate leaves the field null.
        listenLock = new ReentrantReadWriteLock();
        allowedServices.clear();
        activatedTasks.clear();
        postOutermostTransactionTasks.clear();
        tasksSuspendedDuringReadOnlyMode.clear();

        IBaseServerDescriptionService descriptionService = getService(IBaseServerDescriptionService.class);

        // Migration mode: only the configured ids may be scheduled. isReadOnlyMode reads the same
        // property, so addTaskToSchedule enforces the list.
        if (getBooleanConfigProperty("scheduler.migration.mode.enabled")) { //$NON-NLS-1$
            log.warnMsg(NLS_MigrationInProgress);
            String fullyQualifiedIdsString = getStringConfigProperty(CONFIG_PROPERTY_ALLOWED_TASKS);
            onlyAllowTheseTasksToRun(fullyQualifiedIdsString);
        } else {
            try {
                // During a global rename the allow-list stays empty, so addTaskToSchedule refuses
                // every task and records it in tasksSuspendedDuringReadOnlyMode for later.
                if (isGlobalServerRenameInProgress()) {
                    // in read-only mode only allow explicitly specified tasks
                    // to run
                    onlyAllowTheseTasksToRun(""); //$NON-NLS-1$
                    // in read-only mode, see when the read-only state is
                    // cleared
                    readOnlyModePollingThread = ThreadHelper.createThread(new Runnable() {
                        @Override
                        public void run() {
                            log.debug("The scheduler read-only mode polling thread started."); //$NON-NLS-1$
                            // check whether the read-only mode is cleared on a
                            // regular basis
                            while (readOnlyModePollingThread != null) {
                                try {
                                    Thread.sleep(READ_ONLY_MODE_POLLING_THREAD_INTERVAL);
                                } catch (InterruptedException e) {
                                    // Ignore
                                }
                                try {
                                    log.debug("The scheduler read-only mode polling thread is checking the read-only mode state."); //$NON-NLS-1$
                                    // Once the rename ends, the recorded tasks are scheduled and
                                    // the thread exits. A failure is logged and the check repeats
                                    // after the next sleep.
                                    if (!isGlobalServerRenameInProgress()) {
                                        rescheduleTasksAfterExitingReadOnlyMode();
                                        log.debug("The scheduler read-only mode polling thread exited."); //$NON-NLS-1$
                                        // read-only mode is exited
                                        return;
                                    }
                                } catch (TeamRepositoryException e) {
                                    log.errorMsg(NLS_ErrorExitingReadOnlyMode, e);
                                }
                            }
                        }
                    }, "Asynchronous scheduler read-only mode polling thread", //$NON-NLS-1$
                            descriptionService);
                    readOnlyModePollingThread.start();
                }
            } catch (TeamRepositoryException e) {
                // Activation cannot throw checked exceptions, so a failed rename check fails
                // activation through an unchecked wrapper.
                throw new RuntimeException(e);
            }
        }

        // Marks the service active. Until this point, suspend and resume calls throw
        // IllegalStateException.
        suspendCount.set(0);

        IComponentService componentService = getService(IComponentService.class);
        ICounterService counterService = getService(ICounterService.class);
        // The local signal and map are backed by in-memory objects and are never shared with other
        // nodes.
        localAppendSignal = new RepoDistributedSignalWrapper(new InMemorySignal());
        localTasks = new RepoDistributedMapWrapper<ComponentTaskPair, TaskState>(new InMemoryMap());

        IDistributedOperationService operationService = getService(IDistributedOperationService.class);
        clusterNodeId = operationService.humanReadableNodeId();
        isInCluster = operationService.isInCluster();
        try {
            // The names derive from this class's name, so each node asks the operation service for
            // the same shared signal and map. Keys are written by ComponentTaskPairKeySerializer
            // and values by a SerializeableSerializer built on this class's loader.
            globalAppendSignal = operationService
                    .getSignal(this.getClass().getName() + ".globalAppendSignal"); //$NON-NLS-1$
            globalTasks = operationService.getMap(this.getClass().getName() + ".globalTasks", //$NON-NLS-1$
                    new ComponentTaskPairKeySerializer(), new SerializeableSerializer(getClass().getClassLoader()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        taskManager = AsynchronousTaskManager.create(counterService, descriptionService);
        // See if we have a custom async thread pool size specified
        final Integer poolSize = getIntegerConfigProperty(CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME);
        if (poolSize != null) {
            taskManager.setAsynchronousTaskPoolSize(poolSize);
        }
        // The registry receives this service as its listener. Because the maps, signals and task
        // manager are created first, activated callbacks arriving after start find them in place.
        registry = new AsynchronousTaskRegistry(componentService, this, this.isInCluster);
        registry.start();

        final ITimeService timeService = getService(ITimeService.class);

        localTasksSchedulingThread = ThreadHelper.createThread(new Runnable() {
            @Override
            public void run() {
                runQueueingLoop(timeService, localAppendSignal, localTasks);
            }
        }, "Asynchronous local task scheduler", descriptionService); //$NON-NLS-1$
        localTasksSchedulingThread.start();

        log.debug("Starting global tasks scheduling thread"); //$NON-NLS-1$

        globalTasksSchedulingThread = ThreadHelper.createThread(new Runnable() {
            @Override
            public void run() {
                runQueueingLoop(timeService, globalAppendSignal, globalTasks);
            }
        }, "Asynchronous global task scheduler", descriptionService); //$NON-NLS-1$
        globalTasksSchedulingThread.start();

    }

    /**
     * Returns a tri-state. null means the property is unset, false means it is exactly "false"
     * (case-sensitive), and anything else means true. For example, "FALSE" yields true.
     */
    private Boolean isGlobalTaskRunnerEnabled() {
        String globalTaskRunnerEnabled = System.getProperty(GLOBAL_TASK_RUNNER_ENABLED);
        if (globalTaskRunnerEnabled == null) {
            return null;
        } else if (globalTaskRunnerEnabled.equals(Boolean.FALSE.toString())) {
            return false;

        } else {
            return true;
        }
    }

    /**
     * Stops the registry and task manager first, then clears fields and marks suspendCount
     * inactive. Each loop thread is then stopped in three steps: its field is cleared (the stop
     * flag), the thread is interrupted, and its signal is triggered. Only after that are the
     * threads joined.
     */
    @Override
    protected void deactivate() {
        registry.stop();
        stopTaskManager();

        globalTasks = null;
        localTasks = null;
        registry = null;
        taskManager = null;
        allowedServices.clear();
        listenLock = null;
        suspendCount.set(-1);
        activatedTasks.clear();
        postOutermostTransactionTasks.clear();

        // Stop threads

        Thread tempLocalTaskThread = localTasksSchedulingThread;

        // Cleared before the interrupt so that a loop waking from it already sees its stop
        // condition.
        localTasksSchedulingThread = null;

        tempLocalTaskThread.interrupt();

        Thread tempGlobalTaskThread = globalTasksSchedulingThread;

        globalTasksSchedulingThread = null;

        tempGlobalTaskThread.interrupt();

        // Triggering as well counts down any latch the loop is awaiting, which also wakes a loop
        // blocked in await.
        try {
            localAppendSignal.trigger();
        } catch (TeamRepositoryException e) {
            AsynchronousTaskSchedulerService.log.warn("Error updating the local append value", e); //$NON-NLS-1$
        }

        try {
            globalAppendSignal.trigger();
        } catch (TeamRepositoryException e) {
            log.warn("Error updating the global append value", e); //$NON-NLS-1$
        }

        // Waits for both loops to leave runQueueingLoop before the rename-polling thread and the
        // suspended set are cleaned up.
        try {
            tempLocalTaskThread.join();
        } catch (InterruptedException e) {
            log.warn("The scheduling thread (local) did not stop cleanly.", e); //$NON-NLS-1$
        }

        try {
            tempGlobalTaskThread.join();
        } catch (InterruptedException e) {
            log.warn("The scheduling thread (global) did not stop cleanly.", e); //$NON-NLS-1$
        }

        // The polling thread exists only if activate started it during a rename. It may also
        // already have exited on its own.
        if (readOnlyModePollingThread != null) {
            Thread tempReadOnlyModePollingThread = readOnlyModePollingThread;
            readOnlyModePollingThread = null;

            tempReadOnlyModePollingThread.interrupt();

            try {
                tempReadOnlyModePollingThread.join();
            } catch (InterruptedException e) {
                log.warn("The scheduling read-only mode polling thread did not stop cleanly.", e); //$NON-NLS-1$
            }
        }
        this.tasksSuspendedDuringReadOnlyMode.clear();
    }

    /**
     * Outside test mode the manager is stopped directly. In test mode it is first given a
     * force-stop limit of getShutdownWaitTime() milliseconds.
     */
    private void stopTaskManager() {
        if (!shouldWaitForTaskShutdown()) {
            taskManager.setForceStop(getShutdownWaitTime());
        }
        taskManager.stop();
    }

    /*
     * The system property com.ibm.team.repository.testMode marks a test run;
     * in that mode running tasks are force stopped on shutdown instead of
     * being waited for.
     */
    private boolean shouldWaitForTaskShutdown() {
        // Boolean.parseBoolean treats only a case-insensitive "true" as true, so an unset property
        // means shutdown waits for running tasks.
        boolean isServerInTestMode = Boolean.parseBoolean(System.getProperty("com.ibm.team.repository.testMode")); //$NON-NLS-1$
        return !isServerInTestMode;
    }

    private long getShutdownWaitTime() {
        // 30000 milliseconds, or 30 seconds.
        return 30000l;
    }

    /**
     * Event loop for identifying pending jobs and queuing them when
     * appropriate.
     */
    private void runQueueingLoop(ITimeService service, IDistributedOperationService.IDistributedSignal signal,
            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> tasksMap) {

        // Decided once, by reference, when the loop starts, so the stop check below reads the
        // thread field that matches this map.
        boolean localTasksProcessing = tasksMap == localTasks;

        // The loop ends only when deactivate clears the matching thread field. Errors and
        // interrupts do not end it.
        while (localTasksProcessing ? localTasksSchedulingThread != null : globalTasksSchedulingThread != null) {
            try {
                try {
                    // A TeamRepositoryException is logged and followed by a 60-second pause. An
                    // InterruptedException from that pause or from a latch wait is swallowed, and
                    // the stop field is then rechecked.
                    runQueueingLoopOnce(service, signal, tasksMap);
                } catch (TeamRepositoryException e) {
                    getLog().warn(Messages.getServerString("AsynchronousTaskSchedulerService.ErrorDuringTaskScheduling"), //$NON-NLS-1$
                            e);

                    // Sleep for 60 seconds before trying again
                    Thread.sleep(60000);
                }
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    /**
     * Makes one pass over activatedTasks. Due tasks that are not running are claimed in taskMap
     * and handed to the pool, and the result reports the earliest future start and whether
     * suspension held anything back. The local map uses the JVM clock; the shared map uses the
     * time service.
     */
    private QueueResult queuePendingTasks(ITimeService service,
            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> taskMap)
            throws TeamRepositoryException {

        boolean skippedDueToSuspend = false;
        Date nextTaskDate = null;

        Date now = null;

        if (taskMap == localTasks) {
            now = new Date(System.currentTimeMillis());
        } else {
            now = new Date(service.getCurrentTimeMillis());
        }

        // Loop through all tasks, detecting jobs that need to be run now
        for (Map.Entry<ComponentTaskPair, IScheduledTask> localTask : activatedTasks.entrySet()) {
            ComponentTaskPair taskKey = localTask.getKey();
            IScheduledTask task = localTask.getValue();

            // Get the task out of the map
            TaskState taskState = null;

            boolean isGlobalTasks = taskMap == globalTasks;

            // On the global pass, a task that also has a node-local entry is skipped.
            if (isGlobalTasks && localTasks.get(taskKey) != null) {
                continue; // local tasks take precedence
            }

            // The cached state avoids reading the map for tasks that are not yet due. For example,
            // with a cached start of 10:05 and now 10:00 the cache is used; at 10:05 or later the
            // map is read again to get the current state.
            taskState = futureTasksMapCache.get(taskKey);

            if (taskState == null || taskState.getNextStartDate().compareTo(now) <= 0) {
                taskState = taskMap.get(taskKey);
            }

            if (taskState != null) {
                // Make sure that the next task instance is not already running
                if (taskState.getRunningDate() == null) {
                    // Calculate when we expect this task to next run
                    Date taskStartDate = taskState.getNextStartDate();

                    // See if the next time the task runs is now
                    if (taskStartDate.compareTo(now) <= 0) {
                        // Do not start tasks while execution is suspended
                        if (suspendCount.get() != 0) {
                            // The due task stays in the map unclaimed. runQueueingLoopOnce then
                            // waits for a signal rather than looping.
                            skippedDueToSuspend = true;
                        } else {
                            // The cache is cleared before claiming, since the claimed state
                            // differs from the cached one either way.
                            futureTasksMapCache.remove(taskKey);
                            // Mark the task as running
                            TaskState newState = taskState.startTask(now);
                            // replace(key, old, new) succeeds only if the entry still equals the
                            // state just read. If another node or a concurrent schedule changed
                            // it, this pass leaves the task alone, so a given TaskState is queued
                            // at most once.
                            if (!taskMap.replace(taskKey, taskState, newState)) {
                                continue;
                            }

                            try {
                                // Listeners see WAITING before the task enters the pool. A
                                // listener failure is logged, and the task is then not added to
                                // the pool even though its entry is already marked running.
                                taskWaiting(taskKey.getComponentId(), taskKey.getTaskId(), TaskType.SCHEDULED);

                                // Add the task to the thread pool
                                taskManager.addAsynchronousTask(task);
                            } catch (TeamRepositoryException e) {
                                getLog().warn("An unexceptected TeamRepositoryException was thrown.", e); //$NON-NLS-1$
                            }
                        }
                    } else {
                        // This task starts later, see how long until the next
                        // pending task starts
                        futureTasksMapCache.put(taskKey, taskState);

                        if (nextTaskDate == null || taskStartDate.compareTo(nextTaskDate) < 0) {
                            nextTaskDate = taskStartDate;
                        }
                    }
                }
            }
        }

        return new QueueResult(skippedDueToSuspend, nextTaskDate);
    }

    /**
     * The latch is registered before the pass, so a trigger that fires during the pass still
     * counts it down, and the await below returns at once instead of missing the wake-up.
     */
    private void runQueueingLoopOnce(final ITimeService service, IDistributedOperationService.IDistributedSignal signal,
            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> tasksMap)
            throws TeamRepositoryException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        signal.watch(latch);
        try {
            QueueResult result = queuePendingTasks(service, tasksMap);

            Date now = null;

            if (tasksMap == localTasks) {
                now = new Date(System.currentTimeMillis());
            } else {
                now = new Date(service.getCurrentTimeMillis());
            }

            long howLongToSleep;
            Date nextTaskDate = result.getNextTaskDate();
            if (nextTaskDate == null) {
                // There is no next task, so sleep indefinitely
                howLongToSleep = -1;
            } else {
                // For example, a next start at 10:00:30 with now at 10:00:00 gives a 30000 ms
                // wait. Zero or less means the task is already due, so the loop runs again
                // immediately.
                howLongToSleep = nextTaskDate.getTime() - now.getTime();
                if (howLongToSleep <= 0) {
                    // If there are pending submissions we loop immediately
                    return;
                }
            }

            // When suspension held a task back and the count has since returned to 0, the loop
            // runs again right away. Otherwise it waits without a timeout, even if other tasks
            // have future dates, and relies on resumeScheduledTaskExecution triggering the
            // signals.
            if (result.getSkippedDueToSuspend()) {
                if (suspendCount.get() == 0) {
                    // if there are pending submissions we loop immediately
                    return;
                }
                // At least one job couldn't start due to the global suspend
                // flag. Wait forever since we have to be notified by the latch.
                howLongToSleep = -1;
            }

            if (howLongToSleep == -1) {
                latch.await(); // Sleep indefinitely
            } else {
                latch.await(howLongToSleep, TimeUnit.MILLISECONDS);
            }
        } finally {
            // Unregistered in finally, so latches from earlier passes do not stay attached to the
            // signal.
            signal.unwatch(latch);
        }
    }

    /**
     * Chooses the map and signal from the descriptor's cluster policy. SCOPED_TO_NODE uses the
     * local map. SCOPED_TO_CLUSTER uses the global map when there is no cluster or when the
     * property is unset; it uses the local map when the property is set to anything but "false",
     * and skips scheduling when it is "false". Any other policy keeps the global default.
     */
    private void addTaskToSchedule(ComponentTaskPair qualifiedId, IScheduledTask task, boolean replaceRunningTask)
            throws TeamRepositoryException {
        IDistributedOperationService.IDistributedSignal lastUpdate;

        IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(qualifiedId.getComponentId(),
                qualifiedId.getTaskId());

        // Ids with no descriptor are ignored here without notice. The public entry points reject
        // them earlier through validateComponentAndTask.
        if (descriptor != null) {
            if (!ensureTaskIsAwareOfApplicationMigrationMode(descriptor.getExtensionServiceElementDescriptor())) {
                return;
            }

            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> taskMap;

            IAsynchronousTaskDescriptor.ClusterPolicy clusterPolicy = descriptor.getClusterPolicy();

            taskMap = globalTasks;
            lastUpdate = globalAppendSignal;
            switch (clusterPolicy) {
            case SCOPED_TO_NODE:
                taskMap = localTasks;
                lastUpdate = localAppendSignal;
                break;
            case SCOPED_TO_CLUSTER:
                if (this.isInCluster) {
                    Boolean isGlobalTaskRunner = isGlobalTaskRunnerEnabled();

                    if (isGlobalTaskRunner == null) {
                        // Global/local task was not explicitly set. The default
                        // behavior is for all tasks to be global
                        taskMap = globalTasks;
                        lastUpdate = globalAppendSignal;
                        log.debug(NLS.bind(
                                "Running cluster-scoped task {0} as global because {1} property was not set", //$NON-NLS-1$
                                task.getTaskId(), GLOBAL_TASK_RUNNER_ENABLED));

                    } else if (isGlobalTaskRunner.equals(Boolean.TRUE)) {
                        // This node has been selected to run global tasks
                        taskMap = localTasks;
                        lastUpdate = localAppendSignal;
                        log.debug(NLS.bind(
                                "Running cluster-scoped task {0} as local because this node has {1} property set", //$NON-NLS-1$
                                task.getTaskId(), GLOBAL_TASK_RUNNER_ENABLED));
                    } else {
                        // This node is clustered, but there is another node
                        // that has been selected to run global tasks
                        log.debug(NLS.bind(
                                "Abandoning cluster-scoped task {0} because another node has {1} property set", //$NON-NLS-1$
                                task.getTaskId(), GLOBAL_TASK_RUNNER_ENABLED));

                        return;
                    }

                } else {
                    // This node is not in a cluster, so it follows that it
                    // should run global tasks
                    log.debug(NLS.bind(
                            "Running cluster-scoped task {0} as global because no cluster was detected", //$NON-NLS-1$
                            task.getTaskId()));

                    taskMap = globalTasks;
                    lastUpdate = globalAppendSignal;
                }
            }

            // The actual map update happens in the overload below, against the chosen map, whose
            // signal wakes the matching loop.
            addTaskToSchedule(qualifiedId, task, replaceRunningTask, taskMap, lastUpdate);
        }

    }

    /**
     * Writes one scheduling entry. A cancelled task has its entry removed and listeners see
     * CANCELLED. A task refused in read-only mode is recorded if a rename is running and listeners
     * see NOT_SCHEDULED. A fixed delay of -1 writes nothing. Any other delay stores the start date
     * as now plus delay seconds.
     */
    private void addTaskToSchedule(ComponentTaskPair qualifiedId, IScheduledTask task, boolean replaceRunningTask,
            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> taskMap,
            IDistributedOperationService.IDistributedSignal lastUpdate) throws TeamRepositoryException {
        String componentId = qualifiedId.getComponentId();
        String taskId = qualifiedId.getTaskId();
        if (task.isCancelled()) {
            TaskState taskState = taskMap.get(qualifiedId);
            if (taskState != null) {
                taskMap.remove(qualifiedId, taskState);
            }
            taskCancelled(componentId, taskId, TaskType.SCHEDULED);
            return;
        }

        // in read-only mode only explicitly allowed tasks are scheduled
        if (isReadOnlyMode()) {
            // The id is built as "componentId.taskId" to match the allowedServices entries; a null
            // component id becomes "null".
            String id = new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString();
            if (!allowedServices.contains(id)) {
                // Only tasks refused during a rename are remembered. Tasks refused during
                // migration mode are not scheduled again by this service.
                if (isGlobalServerRenameInProgress()) {
                    // since we are in read-only mode, keep track of the
                    // tasks that should be rescheduled when read-only
                    // mode is exited
                    if (log.isDebugEnabled()) {
                        log.debug("Suspending task in read-only mode: {0}", qualifiedId.getQualifiedId()); //$NON-NLS-1$
                    }
                    this.tasksSuspendedDuringReadOnlyMode.add(qualifiedId);
                }
                // task is not in the allowed list, just return
                taskUnscheduled(componentId, taskId, TaskType.SCHEDULED);
                return;
            }
        }

        long delay = task.getFixedDelay();
        if (delay != -1) {
            // Figure out when the task should next run
            ITimeService timeService = getTimeService();
            Calendar cal = Calendar.getInstance();
            if (taskMap == localTasks) {
                cal.setTimeInMillis(System.currentTimeMillis());
            } else {
                cal.setTimeInMillis(timeService.getCurrentTimeMillis());
            }
            // The delay is in seconds. For example, a delay of 60 with now at 10:00:00 gives a
            // start of 10:01:00.
            cal.add(Calendar.SECOND, (int) delay);

            // Build the new scheduling state
            TaskState newState = new TaskState(cal.getTime(), null, clusterNodeId);
            // Dropping the cached state makes the next pass read the new entry from the map.
            futureTasksMapCache.remove(qualifiedId);

            // Only an entry marked running is removed. An existing future entry is kept, and
            // putIfAbsent below then leaves its earlier date in place.
            if (replaceRunningTask) {
                TaskState state = taskMap.get(qualifiedId);
                if (state != null && state.getRunningDate() != null) {
                    taskMap.remove(qualifiedId, state);
                }
            }

            // When an entry already exists, nothing is notified or triggered and the stored date
            // stands.
            if (taskMap.putIfAbsent(qualifiedId, newState) == null) {
                // Only trigger notification if we actually add
                if (log.isDebugEnabled()) {
                    log.debug("The task {0} has been scheduled to execute at {1,time,long}.", qualifiedId.getQualifiedId(), //$NON-NLS-1$
                            cal.getTime());
                }
                taskScheduled(componentId, taskId, TaskType.SCHEDULED);

                // Wakes the loop that owns this map so it recomputes its wait for the new date.
                lastUpdate.trigger();
            }
        }
    }

    private ITimeService getTimeService() {
        return getService(ITimeService.class);
    }

    /**
     * Both maps are tried whatever the task's policy. waitForRunningTasks is passed to the task
     * manager and also tells the per-map removal whether to leave the global entry in place.
     * Listeners see NOT_SCHEDULED in finally, even when removal from the manager fails.
     */
    private void removeTaskFromSchedule(ComponentTaskPair qualifiedId, IScheduledTask task, boolean waitForRunningTasks)
            throws TeamRepositoryException {
        removeTaskFromSchedule(qualifiedId, task, globalTasks, waitForRunningTasks);

        removeTaskFromSchedule(qualifiedId, task, localTasks, waitForRunningTasks);

        try {
            taskManager.removeAsynchronousTask(task, waitForRunningTasks);
        } catch (InterruptedException e) {
            // Something went wrong, report it to the caller
            String message = Messages.getServerString(NLS_FailedToRemoveTask, qualifiedId.getQualifiedId());
            throw new TeamRepositoryException(message, e);
        } finally {
            taskUnscheduled(qualifiedId.getComponentId(), qualifiedId.getTaskId(), TaskType.SCHEDULED);
        }
    }

    /**
     * When the flag is true and the map is global, the entry stays in the shared map but the task
     * is still treated as removed and cancelled. Otherwise remove(key, state) deletes the entry
     * only if it is unchanged, and the task is cancelled only when that removal succeeds.
     */
    private void removeTaskFromSchedule(ComponentTaskPair qualifiedId, IScheduledTask task,
            IDistributedOperationService.IDistributedMap<ComponentTaskPair, TaskState> taskMap,
            boolean isShutdownEvent) throws TeamRepositoryException {
        // Remove the task's scheduling state from the given map and cancel it
        TaskState taskState = taskMap.get(qualifiedId);
        if (taskState != null) {
            boolean removed = false;
            if (isShutdownEvent && taskMap == globalTasks) {
                removed = true;
            } else {
                removed = taskMap.remove(qualifiedId, taskState);
            }
            if (removed) {
                task.setCancelled(true);
                if (log.isDebugEnabled()) {
                    log.debugMsg(NLS_RemovedJob, qualifiedId.getTaskId());
                }
            }
        }
    }

    /**
     * Throws a TeamRepositoryException naming both ids if the component is unknown or the registry
     * has no descriptor for the pair.
     */
    private void validateComponentAndTask(String componentId, String taskId) throws TeamRepositoryException {
        IComponentService componentService = getService(IComponentService.class);
        boolean isValid = componentService.isValidComponent(componentId);
        if (!isValid) {
            String template = "Invalid component id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NLS-1$
            String message = NLS.bind(template, componentId, taskId);
            throw new TeamRepositoryException(message);
        }

        IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
        if (descriptor == null) {
            String template = "Invalid task id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NLS-1$
            String message = NLS.bind(template, componentId, taskId);
            throw new TeamRepositoryException(message);
        }
    }

    /**
     * Returns true, meaning schedule the task, when no server mode service is registered
     * (getService throws IllegalArgumentException) or when its server check reports false.
     * Otherwise the answer depends on whether the task's implementation class carries
     * AwareOfApplicationMigrationMode.
     */
    private boolean ensureTaskIsAwareOfApplicationMigrationMode(
            IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) throws TeamRepositoryException {
        IServerModeService serverModeService = null;

        // without a server mode service the check does not apply
        try {
            serverModeService = getService(IServerModeService.class);
        } catch (IllegalArgumentException exp) {
            return true;
        }
        if (!serverModeService.isThisJazzTeamServer()) {
            return true;
        }

        Class<IAsynchronousTask> taskClass;
        try {
            taskClass = descriptor.getImplementationClass();
        } catch (ClassNotFoundException e) {
            // A task class that cannot be loaded becomes an unchecked InternalRepositoryException,
            // which propagates out of addTaskToSchedule.
            throw new InternalRepositoryException(e);
        }

        AwareOfApplicationMigrationMode annotation = taskClass.getAnnotation(AwareOfApplicationMigrationMode.class);
        if (annotation == null) {
            String taskClassName = taskClass.getName();
            // The lock is the static set itself, since it is shared by all instances and threads.
            synchronized (previouslyWarnedTasks) {
                if (previouslyWarnedTasks.contains(taskClassName)) {
                    // This task won't work, but we've already warned
                    // about it.
                    return true;
                }

                // the task is not aware of app migration mode.
                // disable running it
                log.error("The async task {0} is registered in the JTS, but does not have the AwareOfApplicationMigrationMode annotation on it's implementation class." //$NON-NLS-1$ 
                        + " This task will not be scheduled for execution." //$NON-NLS-1$ 
                        + " Please see adoption item 151552 for details of how to fix this.", //$NON-NLS-1$ 
                        taskClassName);

                // Remember we've told people about this so the admins
                // don't get flooded with the same warning over and over.
                previouslyWarnedTasks.add(taskClassName);
            }
            return false;
        }

        return true;
    }

    /**
     * Creates the task implementation and files it by type. A scheduled task is recorded,
     * announced to listeners, uncancelled and scheduled, while a post-transaction task is only
     * recorded and announced. Creation or scheduling failures are logged, not thrown.
     */
    @Override
    public void activated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();
            ComponentTaskPair pair = new ComponentTaskPair(componentId, taskId);
            if (task instanceof IScheduledTask) {
                IScheduledTask scheduledTask = (IScheduledTask) task;
                activatedTasks.put(pair, scheduledTask);
                notifyListenerOfScheduledTaskAdded(componentId, taskId, scheduledTask.getRunAsUserId(),
                        scheduledTask.getFixedDelay());
                scheduledTask.setCancelled(false);
                try {
                    boolean replaceExisting = false;
                    IAsynchronousTaskDescriptor taskDescriptor = registry.getAsynchronousTaskDescriptor(componentId,
                            taskId);
                    // For a cluster-scoped task whose shared entry carries this node's id, that
                    // entry is replaced if it is marked running, so the node's own running marker
                    // does not block the new schedule. Entries from other nodes are kept.
                    if (taskDescriptor != null
                            && taskDescriptor.getClusterPolicy()
                                    .equals(IAsynchronousTaskDescriptor.ClusterPolicy.SCOPED_TO_CLUSTER)) {
                        TaskState state = globalTasks.get(pair);
                        if (state != null && state.getCreatedOnNode().equals(this.clusterNodeId)) {
                            replaceExisting = true;
                        }
                    }
                    addTaskToSchedule(pair, scheduledTask, replaceExisting);
                } catch (TeamRepositoryException e) {
                    log.errorMsg(NLS_FailedToScheduleTask, taskId, componentId);
                }
            } else if (task instanceof IPostOutermostTransactionTask) {
                postOutermostTransactionTasks.put(pair, (IPostOutermostTransactionTask) task);
                notifyListenersOfPostOutermostTransactionTaskAdded(componentId, taskId);
            }
        } catch (TeamServiceRegistryException e) {
            log.errorMsg(NLS_ErrorCreatingTask, e, descriptor.getImplementationClassAttribute());
        }
    }

    /**
     * Removal from activatedTasks comes first, so later queuing passes stop seeing the task. The
     * removal then waits for running instances and leaves any global entry in the shared map.
     */
    @Override
    public void deactivated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();
            ComponentTaskPair qualifiedId = new ComponentTaskPair(componentId, taskId);
            if (task instanceof IScheduledTask) {
                activatedTasks.remove(qualifiedId);
                IScheduledTask scheduledTask = (IScheduledTask) task;
                scheduledTask.setCancelled(true);
                notifyListenerOfScheduledTaskRemoved(componentId, taskId);
                try {
                    removeTaskFromSchedule(qualifiedId, scheduledTask, true);
                } catch (TeamRepositoryException e) {
                    log.errorMsg(NLS_FailedToUnscheduleTask, e, taskId, componentId);
                }
            } else if (task instanceof IPostOutermostTransactionTask) {
                postOutermostTransactionTasks.remove(qualifiedId);
                notifyListenersOfPostOutermostTransactionTaskRemoved(componentId, taskId);
            }
        } catch (TeamServiceRegistryException e) {
            log.errorMsg(NLS_ErrorCreatingTask, e, descriptor.getImplementationClassAttribute());
        }
    }

    /**
     * Runs a registered post-transaction task once, on the pool, with the caller's identity and
     * parameters. The ids are validated first, and a valid pair that is not registered as a
     * post-transaction task throws a NoSuchTask exception.
     */
    @Override
    public void executeTaskNow(String componentId, String taskId, EObject[] parameters, boolean success,
            boolean wasReadOnly, String contributorId, UUID contributorHandle, UUID contributorRecordHandle,
            UUID[] contributorIdentities) throws TeamRepositoryException {
        // will throw exception if invalid componentId or taskId
        this.validateComponentAndTask(componentId, taskId);
        IPostOutermostTransactionTask task = null;
        task = newPostOutermostTransactionTask(componentId, taskId, parameters, success, wasReadOnly, contributorId,
                contributorHandle, contributorRecordHandle, contributorIdentities);

        if (task == null) {
            String message = Messages.getServerString(NLS_NoSuchTask, taskId, componentId);
            throw new TeamRepositoryException(message);
        }
        taskWaiting(componentId, taskId, TaskType.POST_TRANSACTION);
        taskManager.addAsynchronousTask(task);
    }

    /**
     * A null listener is rejected. Under the write lock, the new listener is added and then sent
     * every currently known task. Taking read locks inside is allowed, because a
     * ReentrantReadWriteLock lets the write-lock holder also acquire the read lock.
     */
    @Override
    public void addAdminListener(ISchedulerAdminListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
            listeners.add(listener);
            notifyListenerOfPostOutermostTransactionTasks(listener);
            notifyListenerOfScheduledTasks(listener);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removing a listener that is not registered has no effect.
     */
    @Override
    public void removeAdminListener(ISchedulerAdminListener listener) {
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
            listeners.remove(listener);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * This helper and those below turn a point in a task's life into a listener state. Only
     * taskError passes an error and also logs it.
     */
    private void taskRunning(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.RUNNING, taskType);
    }

    private void taskCancelled(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.CANCELLED, taskType);
    }

    private void taskScheduled(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.SCHEDULED, taskType);
    }

    private void taskUnscheduled(String componentId, String taskId, TaskType taskType)
            throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.NOT_SCHEDULED, taskType);
    }

    private void taskError(String componentId, String taskId, Throwable error, TaskType taskType)
            throws TeamRepositoryException {
        log.errorMsg(NLS_ExceptionInScheduledTask, error,
                new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString());
        notifyListenerOfStateChange(componentId, taskId, error, ISchedulerAdminListener.STATES.ERROR, taskType);
    }

    private void taskWaiting(String componentId, String taskId, TaskType taskType) throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.WAITING, taskType);
    }

    /**
     * Runs under the read lock. Ids are validated only when at least one listener exists, so
     * invalid ids throw only then. Each listener gets a state update for the task's type and, when
     * an error is given, its message through setError.
     */
    @Override
    public void notifyListenerOfStateChange(String componentId, String taskId, Throwable t,
            ISchedulerAdminListener.STATES state, TaskType taskType) throws TeamRepositoryException {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            // If there are listeners, then assert that the task and component
            // id are valid.
            if (!listeners.isEmpty()) {
                validateComponentAndTask(componentId, taskId);
            }
            for (ISchedulerAdminListener listener : listeners) {
                switch (taskType) {
                case SCHEDULED:
                    listener.scheduledTaskUpdate(componentId, taskId, state);
                    if (t != null) {
                        listener.setError(componentId, taskId, t.getMessage());
                    }
                    break;
                case POST_TRANSACTION:
                    listener.postOutermostTransactionTaskUpdate(componentId, taskId, state);
                    if (t != null) {
                        listener.setError(componentId, taskId, t.getMessage());
                    }
                    break;
                default:
                    throw new TeamRepositoryException(NLS.bind("Unknown task type: {0}.", taskType));
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Replays every registered post-transaction task to one listener. addAdminListener calls it
     * while holding the write lock.
     */
    private void notifyListenerOfPostOutermostTransactionTasks(ISchedulerAdminListener listener) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (ComponentTaskPair pair : postOutermostTransactionTasks.keySet()) {
                listener.addPostOutermostTransactionTask(pair.getComponentId(), pair.getTaskId());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Replays every activated scheduled task to one listener, with its run-as user and fixed
     * delay.
     */
    private void notifyListenerOfScheduledTasks(ISchedulerAdminListener listener) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (Map.Entry<ComponentTaskPair, IScheduledTask> entry : activatedTasks.entrySet()) {
                IScheduledTask task = entry.getValue();
                ComponentTaskPair pair = entry.getKey();
                listener.addScheduledTask(pair.getComponentId(), pair.getTaskId(), task.getRunAsUserId(),
                        task.getFixedDelay());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The broadcasts below tell every current listener about one task being added or removed, each
     * under the read lock.
     */
    private void notifyListenersOfPostOutermostTransactionTaskAdded(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (ISchedulerAdminListener listener : listeners) {
                listener.addPostOutermostTransactionTask(componentId, taskId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void notifyListenerOfScheduledTaskAdded(String componentId, String taskId, String runAsUser, long fixedDelay) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (ISchedulerAdminListener listener : listeners) {
                listener.addScheduledTask(componentId, taskId, runAsUser, fixedDelay);
            }
        } finally {
            lock.unlock();
        }
    }

    private void notifyListenersOfPostOutermostTransactionTaskRemoved(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (ISchedulerAdminListener listener : listeners) {
                listener.removePostOutermostTransactionTask(componentId, taskId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void notifyListenerOfScheduledTaskRemoved(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
            for (ISchedulerAdminListener listener : listeners) {
                listener.removeScheduledTask(componentId, taskId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null when no post-transaction task is registered for the pair. Otherwise it returns
     * a wrapper that runs the registered task under the caller's impersonation and repository URL,
     * which are captured now and applied when executeTask runs.
     */
    private IPostOutermostTransactionTask newPostOutermostTransactionTask(String componentId, String taskId,
            EObject[] parameters, boolean success, boolean wasReadOnly, String contributorId, UUID contributorHandle,
            UUID contributorRecordHandle, UUID[] contributorIdentities) {
        final ComponentTaskPair pair = new ComponentTaskPair(componentId, taskId);
        final IPostOutermostTransactionTask transactionTask = postOutermostTransactionTasks.get(pair);
        if (transactionTask == null) {
            return null;
        }

        // Cache this value for this task
        final String repoUrl = TeamServiceContext.getCurrent().getRepositoryURL();

        // Decorate task to allow for impersonation
        final IPostOutermostTransactionTask newTask = new IPostOutermostTransactionTask() {

            @Override
            public void transactionFailed(EObject[] data) {
                transactionTask.transactionFailed(data);
            }

            @Override
            public void transactionSucceeded(EObject[] data, boolean wasReadOnlyBoolean) {
                transactionTask.transactionSucceeded(data, wasReadOnlyBoolean);
            }

            // Pushes the impersonation, reports RUNNING, and calls the success or failure handler
            // with the captured parameters. Any Throwable is reported through taskError and not
            // rethrown, and the previous context is restored in finally.
            @Override
            public void executeTask() throws TeamRepositoryException {
                TeamServiceContext saved = setupContext(contributorId, contributorHandle, contributorRecordHandle,
                        contributorIdentities);
                try {
                    taskRunning(getComponentId(), getTaskId(), TaskType.POST_TRANSACTION);
                    if (success) {
                        transactionSucceeded(parameters, wasReadOnly);
                    } else {
                        transactionFailed(parameters);
                    }
                } catch (Throwable t) {
                    taskError(getComponentId(), getTaskId(), t, TaskType.POST_TRANSACTION);
                    return;
                } finally {
                    tearDownContext(saved);
                }

            }

            @Override
            public String getTaskId() {
                return pair.getTaskId();
            }

            @Override
            public String getComponentId() {
                return pair.getComponentId();
            }

            // pushImpersonation returns the context that was current before the push. The URL is
            // then set on the new impersonated context.
            private final TeamServiceContext setupContext(String contribId, UUID contribHandle,
                    UUID contribRecordHandle, UUID[] contribIdentities) throws TeamRepositoryException {
                TeamServiceContext saved = TeamServiceContext.pushImpersonation(contribId, contribHandle,
                        contribRecordHandle, contribIdentities);
                TeamServiceContext.getCurrent().setRepositoryURL(repoUrl);
                return saved;
            }

            private final void tearDownContext(TeamServiceContext saved) throws InternalRepositoryException {
                TeamServiceContext.popImpersonation(saved);
            }
        };
        return newTask;
    }

    /**
     * Splits on commas and trims each token, and StringTokenizer skips empty tokens. For example,
     * "a.x, ,b.y" adds "a.x", an empty string from the blank-but-spaced token after trimming, and
     * "b.y". Entries are appended and never cleared here.
     */
    private void onlyAllowTheseTasksToRun(String fullyQualifiedIdsString) {
        StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedIdsString, ","); //$NON-NLS-1$
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
            allowedServices.add(tokenizer.nextToken().trim());
        }
    }

    /**
     * True when any one of three sources holds: scheduler migration mode, the migratingRepository
     * system property set to "true", or a global server rename in progress.
     */
    private boolean isReadOnlyMode() throws TeamRepositoryException {
        return isMigrationInProgress()
                || Boolean.getBoolean("com.ibm.team.repository.service.internal.migratingRepository") //$NON-NLS-1$
                || isGlobalServerRenameInProgress();
    }

    /**
     * Throws when the service is inactive. A successful call increments the count, and queuing
     * passes then hold back due tasks until the count returns to 0.
     */
    @Override
    public void suspendScheduledTaskExecution() {
        int value = suspendCount.get();
        if (value < 0) {
            throw new IllegalStateException("Service is not active");
        }
        value = suspendCount.incrementAndGet();
        assertSuspended(value);
    }

    private void assertSuspended(int value) {
        if (value < 1) {
            throw new IllegalStateException(
                    new StringBuilder("Suspend count should be at least 1, not ").append(value).toString());
        }
    }

    /**
     * Throws when the service is inactive or not suspended. getAndDecrement returns the previous
     * count: for example, 2 leaves 1 and nothing is woken, while 1 leaves 0 and both signals are
     * triggered so the waiting loops resume.
     */
    @Override
    public void resumeScheduledTaskExecution() {
        int value = suspendCount.get();
        if (value < 0) {
            throw new IllegalStateException("Service is not active");
        }
        assertSuspended(value);
        value = suspendCount.getAndDecrement();
        assertSuspended(value);
        if (value == 1) {
            // changes from 1 to 0
            try {
                localAppendSignal.trigger();
            } catch (TeamRepositoryException e) {
                AsynchronousTaskSchedulerService.log.warn("Error updating the local append value", e); //$NON-NLS-1$
            }
            // the global scheduling loop may also be waiting for the resume
            try {
                globalAppendSignal.trigger();
            } catch (TeamRepositoryException e) {
                log.warn("Error updating the global append value", e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public boolean schedulerMigrationModeEnabled() {
        return isMigrationInProgress();
    }

    private boolean isMigrationInProgress() {
        return getBooleanConfigProperty("scheduler.migration.mode.enabled"); //$NON-NLS-1$
    }

    /**
     * Finds the activated tasks whose entries in the global tasks map were
     * created on the given cluster node, removes those entries and schedules
     * the tasks again.
     * 
     * @throws TeamRepositoryException
     */
    private void rescheduleGlobalTasks(String nodeId) throws TeamRepositoryException {

        // Create a local copy of all relevant tasks
        LinkedHashMap<ComponentTaskPair, IScheduledTask> tasks = new LinkedHashMap<ComponentTaskPair, IScheduledTask>();

        // Matching entries are collected first and scheduled in a second loop. Each matching entry
        // is removed from the shared map whatever state it holds.
        for (Map.Entry<ComponentTaskPair, IScheduledTask> entry : activatedTasks.entrySet()) {
            ComponentTaskPair ctpKey = entry.getKey();

            // Check if this entry was created on the node that has
            // been removed
            TaskState tstate = globalTasks.get(ctpKey);
            if (tstate != null && tstate.getCreatedOnNode().equals(nodeId)) {
                globalTasks.remove(ctpKey); // Remove the entry
                tasks.put(ctpKey, entry.getValue());
            }
        }

        for (Map.Entry<ComponentTaskPair, IScheduledTask> entry : tasks.entrySet()) {
            // Routed again by cluster policy. When the task goes back to the shared map, the new
            // entry carries this node's id.
            addTaskToSchedule(entry.getKey(), entry.getValue(), false);
        }
    }

    /**
     * Looks up each recorded task's descriptor, creates its implementation, and schedules it if it
     * is a scheduled task. Creation failures are logged per task, and the set is emptied
     * afterwards.
     */
    private void rescheduleTasksAfterExitingReadOnlyMode() throws TeamRepositoryException {
        log.debug("Rescheduling {0} tasks after exiting read-only mode", //$NON-NLS-1$
                tasksSuspendedDuringReadOnlyMode.size());
        for (ComponentTaskPair qualifiedId : tasksSuspendedDuringReadOnlyMode) {
            IAsynchronousTaskDescriptor taskDescriptor = this.registry
                    .getAsynchronousTaskDescriptor(qualifiedId.getComponentId(), qualifiedId.getTaskId());
            final IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceDescriptor = taskDescriptor
                    .getExtensionServiceElementDescriptor();
            try {
                IAsynchronousTask task = extensionServiceDescriptor.getImplementation();
                if (task instanceof IScheduledTask) {
                    IScheduledTask scheduledTask = (IScheduledTask) task;
                    addTaskToSchedule(qualifiedId, scheduledTask, false);
                }
            } catch (TeamServiceRegistryException e) {
                log.errorMsg(NLS_ErrorCreatingTask, e, extensionServiceDescriptor.getImplementationClassAttribute());
            }
        }
        tasksSuspendedDuringReadOnlyMode.clear();
    }

    /**
     * Any failure while rescheduling the removed node's tasks is logged and rethrown as an
     * InvocationTargetException carrying a client message.
     */
    @Override
    public void clusterNodeRemoved(String nodeId) throws InvocationTargetException {
        try {
            rescheduleGlobalTasks(nodeId);
        } catch (Exception e) {
            log.warn(Messages.getServerString(ERROR_RESCHEDULE_GLOBAL_TASKS), e);
            throw new InvocationTargetException(e, Messages.getClientString(ERROR_RESCHEDULE_GLOBAL_TASKS));
        }
    }

    /**
     * Read each time it is called, so the polling thread sees the rename ending without any other
     * notice.
     */
    private boolean isGlobalServerRenameInProgress() throws TeamRepositoryException {
        return getGlobalServerRenameInProgressService().isApplicationRenameInProgress();
    }

    private IGlobalServerRenameProgressService getGlobalServerRenameInProgressService() {
        return getService(IGlobalServerRenameProgressService.class);
    }
}
