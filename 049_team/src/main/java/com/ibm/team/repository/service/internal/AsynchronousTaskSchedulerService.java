package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskManager;
import com.ibm.team.repository.service.internal.scheduler.AsynchronousTaskRegistry;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskDescriptor;
import com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * This service exposes an administrative interface for the scheduler service.
 * See {@link ISchedulerAdminListener} for informatino about the events that
 * takes place during scheduling.
 * 
 */
public class AsynchronousTaskSchedulerService extends AbstractService
        implements IExtensionServiceElementDescriptorListener<IAsynchronousTask>, 
        IAsynchronousTaskSchedulerService,
        IInternalAsynchronousTaskSchedulerService, 
        IAsynchronousTaskSchedulerAdminService {
    
    /** Error message for when component fails to create scheduled task */
    private static final String NLS_ERROR_CREATING_TASK = "AsynchronousTaskSchedulerService.ErrorCreatingTask"; //$NLS-AsynchronousTaskSchedulerService.ErrorCreatingTask$

    /** Config property used to specify the async thread pool size */
    private static final String CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME = "scheduler.async.poolsize"; //$NON-NLS-1$

    /** Config property configuring if the server is in migration mode */
    public static final String CONFIG_PROPERTY_DURING_MIGRATION = "scheduler.migration.mode.enabled"; //$NON-NLS-1$
	
    /** Config property for controlling what services are allowed to run during migration */
	private static final String CONFIG_PROPERTY_ALLOWED_TASKS = "scheduler.allowed.tasks"; //$NON-NLS-1$


	/** Logger used by the scheduler module */
	private static Log LOGGER = LogFactory.getLog("com.ibm.team.repository.service.internal.scheduler"); //$NON-NLS-1$

	/** The service registry that "manages" the tasks */
	private AsynchronousTaskRegistry registry;

	/** The task manager for operating on the tasks */
	private IAsynchronousTaskManager taskManager;

    /** The fully qualified ids of the tasks that are allowed to run during migration. */
	private List<String> allowedServices;
	
	/** Flag set to true if we are in a state of migration */
	private boolean duringMigration;

	/** Object used to lock on in order to synchronize access to the maps */
	private Object lock;
	
	/** Lock used to lock on when accessing the listener */
	private ReadWriteLock listenLock;
	
	/** The listener interested in admin updates */
	private ISchedulerAdminListener listener;
	
	/** The scheduled threads */
	private Map<String, ScheduledFuture> scheduledJobs;
	
    /** The scheduled tasks */
    private List<IScheduledTask> scheduledTasks;
    
    /** 
     * The post outermost transaction tasks 
     *  - Using gen. type since we have to keep a hard reference to each task.
     */
    private List<IPostOutermostTransactionTask> postOutermostTransactionTasks;
	
	/** The executor used in support of the scheduling */
	private ScheduledExecutorService executor;
	
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService#schedule(java.lang.String,
     *      java.lang.String)
     */
    public void schedule(String componentId, String taskId) throws TeamRepositoryException {
        validateComponentAndTask(componentId, taskId);

        IScheduledTask task = fetchTask(componentId, taskId);

        if (task != null) {
            if (LOGGER.isInfoEnabled()) {
                String template = Messages
                        .getServerString("AsynchronousTaskSchedulerService.SchedulingTask"); //$NON-NLS-1$
                // The fixed delay is logged in seconds, the unit used when scheduling.
                String message = NLS.bind(template, new Object[] { taskId, componentId, task.getFixedDelay() });
                LOGGER.info(message);
            }

            // The cancelled flag must be cleared first, or addTaskToSchedule treats the task as
            // cancelled and drops it.
            task.setCancelled(false);
            addTaskToSchedule(task);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService#unschedule(java.lang.String,
     *      java.lang.String)
     */
    public void unschedule(String componentId, String taskId) throws TeamRepositoryException {
        validateComponentAndTask(componentId, taskId);

        IScheduledTask task = fetchTask(componentId, taskId);

        if (task != null) {
            if (LOGGER.isInfoEnabled()) {
                String template = Messages
                        .getServerString("AsynchronousTaskSchedulerService.UnschedulingTask"); //$NON-NLS-1$
                String message = NLS.bind(template, new Object[] { taskId, componentId });
                LOGGER.info(message);
            }

            // Does not wait for running instances, unlike deactivation, which passes true.
            removeTaskFromSchedule(task, false);
        }
    }

	/**
	 * Activates the service.
	 */
	protected void activate() {
        lock = new Object();
        listenLock = new ReentrantReadWriteLock();
		allowedServices = new ArrayList<String>(17);
		postOutermostTransactionTasks = new ArrayList<IPostOutermostTransactionTask>(17);
        scheduledTasks = new ArrayList<IScheduledTask>(17);
        
        // Migration mode is on if either this config property or the system property checked in
        // duringMigration() is set.
        duringMigration = getBooleanConfigProperty(CONFIG_PROPERTY_DURING_MIGRATION);
        if (duringMigration()) {
			// Here we get the comma separated list of tasks that we allow to run during migration.
			String fullyQualifiedIdsString = getStringConfigProperty(CONFIG_PROPERTY_ALLOWED_TASKS);
			// The allow-list is filled only here, at activation. If migration is switched on later
			// through the system property alone, the list is empty and every scheduled task is
			// refused.
			onlyAllowTheseTasksToRun(fullyQualifiedIdsString);
        }

        // Created before the registry starts, because scheduled runnables and the suspend and
        // resume calls read it.
        suspendCount = new AtomicInteger(0);
		
        // Get the component service
        IComponentService componentService = getService(IComponentService.class);
        
        ICounterService counterService = getService(ICounterService.class);

        // Create the object that will contain all the scheduled jobs
        scheduledJobs = new HashMap<String, ScheduledFuture>();
        
        // Create the executor - the single threaded executor view will ensure we 
        // only have one thread running in the pool.  We don't do any real lenghty
        // processing in here in any case so it should be sufficient to have a
        // single thread doing the work of firing up the tasks.
        executor = Executors.newSingleThreadScheduledExecutor();
        
        // Create the task Manager.
        taskManager = AsynchronousTaskManager.create(counterService);
        
        // The task manager keeps its own pool size unless this property is configured.
        Integer poolSize = getIntegerConfigProperty(CONFIG_PROPERTY_ASYNC_POOL_SIZE_PROPERTY_NAME);
        if(poolSize != null) {
        	taskManager.setAsynchronousTaskPoolSize(poolSize);
        }

        // Our tasks are registered via the IAsynchronousTask registry
        registry = new AsynchronousTaskRegistry(componentService, this);
        // Must come last, because starting the registry calls activated, which needs the lists,
        // the executor, the task manager and the counter.
        registry.start();
	}

	/**
	 * Deactivates the service.
	 */
	protected void deactivate() {
		// Stop the registry, the handler and kill any running tasks
		registry.stop();
		// The registry is stopped first so no new tasks are activated while the manager and the
		// executor shut down. shutdownNow drops any pending one-shot firings.
		taskManager.stop();

		// Make sure to shutdown the executor
		executor.shutdownNow();
		
		scheduledJobs.clear();
		postOutermostTransactionTasks.clear();
		scheduledTasks.clear();
		
		registry = null;
		executor = null;
		taskManager = null;
		allowedServices = null;
		
        listenLock = null;
        lock = null;
		postOutermostTransactionTasks = null;
		scheduledTasks = null;
		// A null counter marks the service as inactive. Pending runnables then return, and suspend
		// or resume throw IllegalStateException.
		suspendCount = null;
	}
	
	/**
	 * Adds a scheduled task to the list of scheduled tasks.
	 * 
	 * @param task The task to schedule.
	 * 
	 * @throws TeamRepositoryException If the task cannot be scheduled.
	 */
	private void addTaskToSchedule(final IScheduledTask task) throws TeamRepositoryException {
	    // Guards scheduledJobs and keeps the cancel check and the put together as one step.
	    synchronized (lock) {
    	    final String componentId = task.getComponentId();
    	    final String taskId = task.getTaskId();
    	    
    	    // Check to see if the task was canceled and if so remove it...
	        if (task.isCancelled()) {
	            // A cancelled task is never put back on the schedule. Its stale future is dropped
	            // and the listener is told it was cancelled.
	            scheduledJobs.remove(taskId);
	            taskCancelled(componentId, taskId, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
	            return;
	        }
	        
	        // Check the migration flag and see if we can run
	        if (duringMigration()) {
        		// Allowed entries must have the form componentId.taskId. For example, component
        		// "a" and task "b" match only the entry "a.b".
        		String id = componentId + "." + taskId;	        	
	        	if (!allowedServices.contains(id)) {
	        		taskUnscheduled(componentId, taskId, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);        		
	        		return;
	        	}
	        }
	        
	        final long delay = task.getFixedDelay();
	        
	        // A delay of -1 means the task is not to be scheduled
	        if (delay != -1L) {
	            // Make this pass on into the manager.
	            Runnable runnable = new Runnable() {
	                public void run() {
	                    // only hand the task over while execution is not suspended
	                	if (suspendCount == null || suspendCount.get() > 0) {
	                		return;
	                	}
	                    
	                    try {
	                        // Cancellation is checked again at fire time because unschedule or
	                        // deactivation can mark the task cancelled after it was queued but
	                        // before this runs.
	                        if (!task.isCancelled()) {
	                            // WAITING is reported before the hand-off, because the task
	                            // manager may queue the task until a thread is free.
	                            taskWaiting(componentId, taskId, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
	                            taskManager.addAsynchronousTask(task);
	                        }
	                    } catch (TeamRepositoryException e) {
	                    	// We will not log an exception here because if the task has been
	                    	// removed, the error will already be logged.
	                    }
	                }
	            };
	            
	            // One-shot schedule: the runnable fires once, after delay seconds, and only hands
	            // the task to the task manager. Zero runs at once, and a negative delay other than
	            // -1 is treated by the executor as zero.
	            ScheduledFuture future = executor.schedule(runnable, delay, TimeUnit.SECONDS);
	            
	            // Record the fact that we have in fact scheduled this thread
	            scheduledJobs.put(taskId, future);
	            
	            // Inform our listener that we have successfully scheduled the task
	            taskScheduled(componentId, taskId, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
	        }
	    }
	}
	
	/**
	 * Removes a task from the scheduler.
	 * 
	 * @param task The task to remove.
	 * @param waitForRunningTasks Determines if we block
	 * 
	 * @throws TeamRepositoryException If the task cannot be removed.
	 */
	private void removeTaskFromSchedule(IScheduledTask task, boolean waitForRunningTasks) throws TeamRepositoryException {
	    String taskId = task.getTaskId();
	    
	    // TODO we can probably prune jobs by getting the scheduled task object
	    // and pass it on to the manager, however, ultimately out of the scheduled
	    // task, all we can rely on is a runnable interface. I don't think this 
	    // should be exposed in the API for the end user.
	    
	    // Synchronize all access
	    synchronized (lock) {
	        ScheduledFuture future = scheduledJobs.get(taskId);
	        if (future == null) {
	            String msg = NLS.bind(
	                    Messages.getServerString("AsynchronousTaskSchedulerService.RemovedUnscheduledJob"), //$NON-NLS-1$
	                    new Object[] { taskId });
	            LOGGER.warn(msg);
	            return; // Nothing to remove because we don't even know about it...
	        }
	        
	        // cancel(false) never interrupts a run already in progress. The entry is dropped once
	        // the future is cancelled or has finished.
	        if (future.cancel(false) || future.isDone()) {	            
	            // We know we are about to cancel this guy or is the guy is done,
	            // so lets remove it from the list.
	            scheduledJobs.remove(taskId);
	            if (LOGGER.isInfoEnabled()) {
	                String msg = NLS.bind(
	                        Messages.getServerString("AsynchronousTaskSchedulerService.RemovedJob"), //$NON-NLS-1$
	                        new Object[] { taskId });
	                LOGGER.info(msg);
	            }
	        } else {
	            String msg = NLS.bind(
	                    Messages.getServerString("AsynchronousTaskSchedulerService.UnableToRemoveRunningJob"), //$NON-NLS-1$
	                    new Object[] { taskId });
	            LOGGER.error(msg);
	        }
	        // Only reached when a future was recorded. An unknown task id returns early at the
	        // warning, without being marked cancelled or removed from the task manager.
	        task.setCancelled(true);
	    }
	    
	    // There is a risk here that the same tasks isn't shut down - so we can
	    // handle this through the trappings of the task itself... think isCancelled()....
	    try {
	        // Runs outside the synchronized block, so a blocking wait for running instances does
	        // not hold up scheduling of other tasks.
	        taskManager.removeAsynchronousTask(task, waitForRunningTasks);
	    } catch (InterruptedException e) {
	        String message = NLS.bind(
	                Messages.getServerString("AsynchronousTaskSchedulerService.FailedToRemoveTask"), //$NON-NLS-1$
	                new Object[] { taskId });
	        throw new TeamRepositoryException(message, e);
	    } finally {
	    	// In a finally block, so the listener hears NOT_SCHEDULED even when the removal is
	    	// interrupted.
	    	taskUnscheduled(task.getComponentId(), taskId, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
	    }
	}

	/**
	 * This method will return a new task that has been created given the componentId and taskId that
	 * was passed in.  This will be a new instance that the component has defined.
	 * 
	 * @param componentId The component Id of the component servicing the task.
	 * @param taskId The task id.
	 * @return The scheduled task or <code>null</code>.
	 * @throws TeamRepositoryException If the task cannot be determined.
	 */
	private IScheduledTask fetchTask(String componentId, String taskId) throws TeamRepositoryException {
	    // Callers validate the ids first, so a null result here means the descriptor vanished in
	    // between.
	    IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
	    if (descriptor == null) {
	        return null;
	    }
	    
	    IAsynchronousTask task = null;
	    
        try {
            task = (IAsynchronousTask) descriptor.getExtensionServiceElementDescriptor().getImplementation();
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }
	    
	    // We'll default the cast exception here if the task is not of the correct type.
	    IScheduledTask scheduledTask = (IScheduledTask) task;
	    
	    return scheduledTask;
	}
	
    /**
     * Validates that a component and task actually exists.
     * 
     * @param componentId The component id for the component.
     * @param taskId The task id for the task.
     * @throws RuntimeException If the item cannot be found.
     */
	private void validateComponentAndTask(String componentId, String taskId) {
        // Failures surface as an unchecked RuntimeException, not as a TeamRepositoryException.
        IComponentService componentService = getService(IComponentService.class);
        boolean isValid = componentService.isValidComponent(componentId);
        
		if (!isValid) {
            String template = "Invalid component id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NON-NLS-1$
			String message = NLS.bind(template, new Object[] { componentId, taskId });
			throw new RuntimeException(message);
		}
		
		// Do validation to ensure that the task is valid...
        IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
        if (descriptor == null) {
            String template = "Invalid task id specified for asynchronous task. Component Id: ''{0}'', Task Id: ''{1}''"; //$NON-NLS-1$
            String message = NLS.bind(template, new Object[] { componentId, taskId });
            throw new RuntimeException(message);
        }
	}
	
	/**
	 * Performs registration of lifetime listeners
	 */
	public void activated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();

            // Only scheduled and post-outermost-transaction tasks are tracked. Any other task type
            // is ignored.
            if (task instanceof IScheduledTask) {
            	IScheduledTask scheduledTask = (IScheduledTask)task;
	    
            	// Notify the listener, if one...
            	notifyListenerOfScheduledTaskAdded(componentId, taskId, scheduledTask.getRunAsUserId(), scheduledTask.getFixedDelay());
	    
            	// Initialize the task
            	scheduledTask.setCancelled(false);
            	
	            // Schedule the task - yes we will swallow an exception here
	            try {
					// A scheduling failure is only logged. The task is still added to the list
					// below, so a listener added later still sees it.
					addTaskToSchedule(scheduledTask);
				} catch (TeamRepositoryException e) {
					String template = Messages.getServerString("AsynchronousTaskSchedulerService.FailedToScheduleTask"); //$NON-NLS-1$
					String message = NLS.bind(template, new Object[] { taskId, componentId });
			        LOGGER.error(message, e);
				}
	
            	// Keep a list of scheduled tasks for reference later
            	scheduledTasks.add(scheduledTask);
			} else if (task instanceof IPostOutermostTransactionTask) {
                // Kept so the listener can be replayed these tasks when it is added later.
                postOutermostTransactionTasks.add((IPostOutermostTransactionTask)task);
				notifyListenerOfPostOutermostTransactionTaskAdded(componentId, taskId);
			}
        } catch (TeamServiceRegistryException e) {
            String template = Messages.getServerString(NLS_ERROR_CREATING_TASK); //$NON-NLS-1$
            String message = NLS.bind(template, new Object[] { descriptor.getImplementationClassAttribute() });
            LOGGER.error(message, e);
            return;
        }
	}

	/**
	 * Performs deregistration of lifetime listeners
	 */
    public void deactivated(IExtensionServiceElementDescriptor<IAsynchronousTask> descriptor) {
        try {
            IAsynchronousTask task = descriptor.getImplementation();
            String taskId = task.getTaskId();
            String componentId = task.getComponentId();

            if (task instanceof IScheduledTask) {
	            IScheduledTask scheduledTask = (IScheduledTask)task;
	            // Removed and marked cancelled before unscheduling, so a firing that is already
	            // queued sees the flag and does not hand the task over.
	            scheduledTasks.remove(task);
                
                // Stop all running instances from spinning again and make sure we mark this as canceled
                scheduledTask.setCancelled(true);
	    
                // Notify the listener, if one
                notifyListenerOfScheduledTaskRemoved(componentId, taskId);
	    
                // Unschedule and potentially wait for running jobs...
                try {
                    // Passing true can block deactivation until running instances of the task
                    // finish.
                    removeTaskFromSchedule(scheduledTask, true);
                } catch (TeamRepositoryException e) {
                    String template = Messages.getServerString("AsynchronousTaskSchedulerService.FailedToUnscheduleTask"); //$NON-NLS-1$
                    String message = NLS.bind(template, new Object[] { taskId, componentId });
                    LOGGER.error(message, e);
                }
			} else if (task instanceof IPostOutermostTransactionTask) {                
                postOutermostTransactionTasks.remove(task);
				notifyListenerOfPostOutermostTransactionTaskRemoved(componentId, taskId);
			}
        } catch (TeamServiceRegistryException e) {			            
            String template = Messages.getServerString(NLS_ERROR_CREATING_TASK); //$NON-NLS-1$
            String message = NLS.bind(template, new Object[] { descriptor.getImplementationClassAttribute() });
            LOGGER.error(message, e);
            return;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.IAsynchronousTaskSchedulerService#executeTaskNow(java.lang.String,
     *      java.lang.String, org.eclipse.emf.ecore.EObject[], boolean, boolean, java.lang.String,
     *      com.ibm.team.repository.common.UUID)
     */
	public void executeTaskNow(String componentId, String taskId, EObject[] parameters, boolean success, boolean wasReadOnly, String contributorId, UUID contributorHandle) throws TeamRepositoryException {

		// Validate the component and task
		validateComponentAndTask(componentId, taskId);
		
		IPostOutermostTransactionTask task = null;
	    try {
	        // May be null if the descriptor disappeared after validation.
	        task = newPostOutermostTransactionTask(componentId, taskId, parameters, success, wasReadOnly, contributorId, contributorHandle);
	    } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
	    }
	    
	    taskWaiting(componentId, taskId, IAsynchronousTaskSchedulerAdminService.TaskType.POST_TRANSACTION);
	    // Runs regardless of migration mode or suspension. Those checks apply only to scheduled
	    // tasks.
	    taskManager.addAsynchronousTask(task);
	} 

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService#addAdminListener(com.ibm.team.repository.service.internal.ISchedulerAdminListener)
	 */
	public void addAdminListener(ISchedulerAdminListener listener) {
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
        	// Only one listener is supported, and a second registration throws instead of
        	// replacing it.
        	if (this.listener != null) {
        		throw new IllegalArgumentException("Cannot overwrite scheduler admin listener"); //$NON-NLS-1$
                
        	}
    		this.listener = listener;
    		
    		// Notify of tasks loaded up until this point
    		notifyListenerOfPostOutermostTransactionTasks();
    		notifyListenerOfScheduledTasks();
        } finally {
            writeLock.unlock();
        }
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService#removeAdminListener(com.ibm.team.repository.service.internal.ISchedulerAdminListener)
	 */
	public void removeAdminListener(ISchedulerAdminListener listener) {
        Lock writeLock = listenLock.writeLock();
        writeLock.lock();
        try {
        	// Compared by identity, so only the exact registered instance can be removed.
        	if (this.listener != listener) {
        		throw new IllegalArgumentException("Cannot remove non-subscribed listener."); //$NON-NLS-1$
        	}
        	this.listener = null;
        } finally {
            writeLock.unlock();
        }
	}
	
	/**
	 * Tells the listener that the task is running
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param taskType The type of task
	 * @throws TeamRepositoryException If something goes wrong.
	 */
	private void taskRunning(String componentId, String taskId, IAsynchronousTaskSchedulerAdminService.TaskType taskType) throws TeamRepositoryException {
		notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.RUNNING, taskType);
	}

	/**
	 * Tells the listener that the task is cancelled
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param taskType The type of task
	 * @throws TeamRepositoryException If something goes wrong.
	 */
	private void taskCancelled(String componentId, String taskId, IAsynchronousTaskSchedulerAdminService.TaskType taskType) throws TeamRepositoryException {
		notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.CANCELLED, taskType);
	}

    /**
     * Tells the listener that the task is scheduled
     * 
     * @param componentId The component id for the task
     * @param taskId The task id
     * @param taskType The type of task
     * @throws TeamRepositoryException If something goes wrong.
     */
	private void taskScheduled(String componentId, String taskId, IAsynchronousTaskSchedulerAdminService.TaskType taskType)
			throws TeamRepositoryException {
		notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.SCHEDULED, taskType);		
	}
	
    /**
     * Tells the listener that the task is unscheduled
     * 
     * @param componentId The component id for the task
     * @param taskId The task id
     * @param taskType The type of task
     * @throws TeamRepositoryException If something goes wrong.
     */
    private void taskUnscheduled(String componentId, String taskId, IAsynchronousTaskSchedulerAdminService.TaskType taskType)
        throws TeamRepositoryException {
        notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.NOT_SCHEDULED, taskType);      
    }
    
	/**
	 * Tells the listener that the task threw an error while running
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param error The error that was generated by the task.
	 * @param taskType The type of task
	 * @throws TeamRepositoryException If something goes wrong.
	 */
	private void taskError(String componentId, String taskId, Throwable error, IAsynchronousTaskSchedulerAdminService.TaskType taskType)
			throws TeamRepositoryException {
		String message = 
			NLS.bind(
				Messages.getServerString("AsynchronousTaskSchedulerService.ExceptionInScheduledTask"),  //$NON-NLS-1$
				new Object[] {componentId + '.' + taskId});
		LOGGER.error(message, error);
		
		notifyListenerOfStateChange(componentId, taskId, error, ISchedulerAdminListener.STATES.ERROR, taskType);
	}
	

	/**
	 * Tells the listener that the task is waiting on an available thread
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param taskType The type of task
	 * @throws TeamRepositoryException If something goes wrong.
	 */
	private void taskWaiting(String componentId, String taskId, IAsynchronousTaskSchedulerAdminService.TaskType taskType)
			throws TeamRepositoryException {
		notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.WAITING, taskType);
	}
	
	/**
	 * Utility for notifying listener of a task state change
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param t The exception
	 * @param state The state for the task.
	 * @param taskType The type of task
	 * @throws TeamRepositoryException If something goes wrong.
	 */
	public void notifyListenerOfStateChange(String componentId, String taskId, Throwable t, ISchedulerAdminListener.STATES state, IAsynchronousTaskSchedulerAdminService.TaskType taskType)
			throws TeamRepositoryException {
        // Uses the read lock, so concurrent state updates from different tasks do not block each
        // other. Only adding or removing the listener waits.
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
				// Validate that we are referencing a real task with a real component id
				validateComponentAndTask(componentId, taskId);
				
				switch (taskType) {
					case SCHEDULED :
						listener.scheduledTaskUpdate(componentId, taskId, state);
						if (t != null) {
							listener.setError(componentId, taskId, t.getMessage());
						}
						break;
					case POST_TRANSACTION :
						listener.postOutermostTransactionTaskUpdate(componentId, taskId, state);
						if (t != null) {
							listener.setError(componentId, taskId, t.getMessage());
						}				
						break;
					default: 
						// Any task type other than the two above raises TeamRepositoryException.
						throw new TeamRepositoryException(NLS.bind("Unknown task type: {0}.", new Object[] { taskType })); //$NON-NLS-1$
				
				}
			}
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Utility for notifying listener of post commit tasks that have been loaded
	 */
	private void notifyListenerOfPostOutermostTransactionTasks() {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
			    for (IPostOutermostTransactionTask task : postOutermostTransactionTasks) {
					notifyListenerOfPostOutermostTransactionTaskAdded(task.getComponentId(), task.getTaskId());
				}
			}
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Utility for notifying listener of background tasks that have been loaded
	 */
	private void notifyListenerOfScheduledTasks() {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
			    for (IScheduledTask task : scheduledTasks) {
					notifyListenerOfScheduledTaskAdded(task.getComponentId(), task.getTaskId(), task.getRunAsUserId(), task.getFixedDelay());
				}
			}
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Utility for notifying listener of a post commit task that has been added
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 */
	private void notifyListenerOfPostOutermostTransactionTaskAdded(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
				listener.addPostOutermostTransactionTask(componentId, taskId);
			}
        } finally {
            lock.unlock();
        }
	}

	/**
	 * Utility for notifying listener of a background task that has been added
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 * @param runAsUser The id of the user that will run the task
	 * @param fixedDelay The delay, in seconds, between task executions.
	 */
	public void notifyListenerOfScheduledTaskAdded(String componentId, String taskId, String runAsUser, long fixedDelay) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
				listener.addScheduledTask(componentId, taskId, runAsUser, fixedDelay);			
			}
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Utility for notifying listener of a post commit task that has been removed
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 */
	private void notifyListenerOfPostOutermostTransactionTaskRemoved(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
				listener.removePostOutermostTransactionTask(componentId, taskId);
			}
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Utility for notifying listener of a background task that has been removed
	 * 
	 * @param componentId The component id for the task
	 * @param taskId The task id
	 */
	public void notifyListenerOfScheduledTaskRemoved(String componentId, String taskId) {
        Lock lock = listenLock.readLock();
        lock.lock();
        try {
			if (listener != null) {
				listener.removeScheduledTask(componentId, taskId);			
			}
        } finally {
            lock.unlock();
        }
	}	



	 /**
	  * This method will return a new task that has been created given the componentId and taskId that
	  * was passed in.  This will be a new instance that the component has defined.
	  * 
	  * @param componentId The component Id of the component servicing the task.
	  * @param taskId The task id.
	  * @return The new task.
	  */
	private IPostOutermostTransactionTask newPostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters, boolean success, boolean wasReadOnly, final String contributorId, final UUID contributorHandle) throws TeamServiceRegistryException {
	    IAsynchronousTaskDescriptor descriptor = registry.getAsynchronousTaskDescriptor(componentId, taskId);
	    if (descriptor == null) {
	        return null;
	    }

        // At this point we should be sure that we have a task
        IAsynchronousTask task = (IAsynchronousTask) descriptor.getExtensionServiceElementDescriptor().getImplementation();
        // Read now, on the caller's thread, and set again inside the task's own context when it
        // later runs on a worker thread.
        final String repoUrl = TeamServiceContext.getCurrent().getRepositoryURL();
        
        final IPostOutermostTransactionTask postTransactionTask = (IPostOutermostTransactionTask) task;
        
        IPostOutermostTransactionTask newTask = new IPostOutermostTransactionTask() {
            public void transactionFailed(EObject[] data) {
                postTransactionTask.transactionFailed(data);
            }
                
            public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
                postTransactionTask.transactionSucceeded(data, wasReadOnly);
            }

            public void executeTask() throws TeamRepositoryException {
                // Impersonates the contributor for the duration of the callback. It must be paired
                // with the pop in the finally block, or the worker thread keeps the impersonated
                // context.
                TeamServiceContext saved = setupContext(contributorId, contributorHandle);
                
                try {
                    taskRunning(getComponentId(), getTaskId(), IAsynchronousTaskSchedulerAdminService.TaskType.POST_TRANSACTION);
                    
                    // The success flag captured at creation chooses the callback, and the same
                    // parameters go to either one.
                    if (success) {
                    	transactionSucceeded(parameters, wasReadOnly);
                    } else {
                    	transactionFailed(parameters);
                    }
                } catch (Throwable t) {
                    taskError(getComponentId(), getTaskId(), t, IAsynchronousTaskSchedulerAdminService.TaskType.POST_TRANSACTION);
                } finally {
                    tearDownContext(saved);
                }
            }

            public String getTaskId() {
                return postTransactionTask.getTaskId();
            }
            
            public String getComponentId() {
                return postTransactionTask.getComponentId();
            }
        
            private final TeamServiceContext setupContext(String contributorId, UUID contributorHandle) throws TeamRepositoryException {
                TeamServiceContext saved = TeamServiceContext.pushImpersonation(contributorId, contributorHandle);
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
	 * Utility method used for parsing the list of servies that can run during migration
	 * @param fullyQualifiedIdsString
	 */
	private void onlyAllowTheseTasksToRun(String fullyQualifiedIdsString) {
		// StringTokenizer skips empty tokens, and each token is trimmed. For example, "a.b, ,c.d"
		// yields two entries, "a.b" and "c.d".
		StringTokenizer tokenizer = new StringTokenizer(fullyQualifiedIdsString, ","); //$NON-NLS-1$
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
			allowedServices.add(tokenizer.nextToken().trim());			
		}
	}
	
    /**
     * Returns whether or not we are in a state of migration. It is assumed
     * that if we are in this mode that the service is doing something perculiar to
     * a "normal" server.
     * 
     * @return true if we are migrating
     */
	private boolean duringMigration() {
		// The system property is read on every call, so setting it at runtime turns migration mode
		// on without reactivation. Boolean.getBoolean is true only for the value "true", in any
		// case.
		if (duringMigration ||
                Boolean.getBoolean("com.ibm.team.repository.service.internal.migratingRepository")) { //$NON-NLS-1$
			return true;
		} else {
            return false;
        }
	}
	
    /**
     * The number of current suspensions. If it is above zero, tasks should not execute.
     */ 
	private AtomicInteger suspendCount;

    /**
     * Adds to the suspend counter. If the counter is currently at zero, then the
     * suspending is set.
     */
    public void suspendScheduledTaskExecution() {
        AtomicInteger counter = suspendCount;
        
        // counter will be null if service is not active
        if (counter == null) {
            throw new IllegalStateException("Service is not active"); //$NON-NLS-1$
        }
        
        // A count of 1 or more blocks every scheduled firing until an equal number of resumes.
        int value = counter.incrementAndGet();
        assertSuspended(value);
    }

    /**
     * Ensures that the given suspend count is at least 1.
     * 
     * @param value The suspend count to check.
     */
    private void assertSuspended(int value) {
        if (value < 1) {
            throw new IllegalStateException("Suspend count should be at least 1, not " + value); //$NON-NLS-1$
        }
    }

    /**
     * Removes to the suspend counter. If the counter is currently at one, then the
     * new counter will be zero, and we will unsuspend.
     */
    public void resumeScheduledTaskExecution() {
        AtomicInteger counter = suspendCount;
        
        // counter will be null if service is not active
        if (counter == null) {
            throw new IllegalStateException("Service is not active"); //$NON-NLS-1$
        }
        
        // Checked before decrementing, so resuming while not suspended throws instead of driving
        // the count below zero. For example, at 1 the check passes and the count drops to 0, and
        // tasks may fire again.
        int value = counter.get();
        assertSuspended(value);
        
        value = counter.getAndDecrement();
        assertSuspended(value);
    }    
}
