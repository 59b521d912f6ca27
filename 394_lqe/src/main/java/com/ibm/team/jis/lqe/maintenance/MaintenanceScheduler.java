/*
 * Runs backups on a single-thread maintenance executor according to an IBackupConfig schedule,
 * with a second single-thread monitor executor that checks the schedule every minute. start
 * creates both executors and the Monitor, which is the only caller of scheduleBackupTask: under
 * the scheduler's lock it schedules a backup when none is pending, clears state and schedules
 * again after a run finishes, and cancels and reschedules when the config no longer matches the
 * snapshot taken at scheduling time. A backup-now directory in the config takes precedence and is
 * started immediately. backupFuture, backupController and backupTask describe one pending run and
 * are set and cleared together under that lock; after shutdown the instance can't be restarted.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskController;
import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.text.DateFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This scheduler takes care of scheduling/initiating system maintenance tasks
 * such as backups.
 */
public final class MaintenanceScheduler {

	/**
	 * Counter shared by all instances to give executor names distinct suffixes; start takes
	 * getAndIncrement for the task executor and get for the monitor, so the first instance passes
	 * "MaintenanceScheduler0-task" and "MaintenanceScheduler1" to ThreadUtil.
	 */
	static final AtomicInteger _id = new AtomicInteger( 0 );
    private final static Log logger = LogFactory.getLog(MaintenanceScheduler.class);
    private final IMaintainable maintenanceCoordinator;
    private ScheduledThreadPoolExecutor maintenanceExecutor;
    private ScheduledThreadPoolExecutor monitorExecutor;
    private final AtomicBoolean shutdown;
    private ScheduledFuture<?> backupFuture = null;
    private ITaskController backupController = null;
    private BackupTask backupTask = null;
    private final IDatasetProvider provider;
    private final IConfigBackupRestoreAdvisor advisor;
    private final IMetricsStore metricStore;
    private final IBackupState state;
    private final IBackupConfig backupConfig;
    /**
     * Snapshot of backupConfig taken each time scheduleBackupTask runs; isConfigUpToDate compares
     * it with a fresh copy to detect changes.
     */
    private BackupConfig currentBackupConfig; 
    private Monitor monitor;
    
	/**
	 * All arguments are required; no executors exist until start is called.
	 */
	public MaintenanceScheduler(
			final IMaintainable maintenanceCoordinator,
			final IDatasetProvider provider,
			final IConfigBackupRestoreAdvisor advisor,
			final IMetricsStore metricStore,
			final IBackupState state,
			final IBackupConfig config) { 
		if ( provider == null ) {
			throw new IllegalArgumentException("Provider can not be null");
		}
		if ( advisor == null ) {
			throw new IllegalArgumentException("Advisor can not be null");
		}
		if ( metricStore == null ) {
			throw new IllegalArgumentException("MetricStore can not be null");
		}
		if ( maintenanceCoordinator == null ) {
			throw new IllegalArgumentException("MaintenanceCoordinator can not be null");
		}
		if ( state == null ) {
			throw new IllegalArgumentException("Backup State can not be null");
		}
		if ( config == null ) {
			throw new IllegalArgumentException("Backup Config can not be null");
		}
		
		this.maintenanceCoordinator = maintenanceCoordinator;
		this.provider = provider;
		this.advisor = advisor;
		this.metricStore = metricStore;
		this.state = state;
		this.backupConfig = config;
		this.currentBackupConfig = null;
		
		shutdown = new AtomicBoolean(false); 
	}
	
    /**
     * Cancels the current schedule of maintenance tasks. The call will not return until
     * all tasks are cancelled or stopped.
     */
    public synchronized void abortBackupTask() {
    	logger.info("Aborting backup task");
    	
        // Aborting through the controller signals the task, then the future is cancelled without
        // interrupting; when cancel reports failure, get blocks until the future settles and any
        // exception it reports is only logged.
        if ( backupController != null) {
        	backupController.abort();
        	backupController = null;
        }
        
        if ( backupFuture != null ) {
        	if ( !backupFuture.cancel(false) ) {
        		// we must wait
				try {
					backupFuture.get();
				} catch ( Exception e ) {
					// ignore
					logger.debug(e);
				}        		
	        }
	        backupFuture = null;	              	
        }
        
        if ( backupTask != null ) {
        	maintenanceExecutor.remove(backupTask);
        	backupTask = null;
        }
    }
    
    public synchronized void start() {
    	
    	if ( isShutdown() ) {
    		throw new IllegalStateException("This scheduler was previously shutdown. A new instance must be used.");
    	}
    	
    	logger.info("Starting administrative task scheduler.");	
        if (maintenanceExecutor != null)
            throw new IllegalStateException("This scheduler is already started.");
        // One thread means at most one backup executes at a time, which isMaintenanceTaskRunning
        // relies on by testing for an active count of 1.
        maintenanceExecutor = ThreadUtil.createScheduledThreadPoolExecutor(MaintenanceScheduler.class.getSimpleName() + _id.getAndIncrement()+"-task", 1);
        // After shutdown, periodic and delayed tasks still waiting in this executor are dropped
        // instead of run.
        maintenanceExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        maintenanceExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // monitor runs in a separate thread
        
        
        if (monitorExecutor != null)
            throw new IllegalStateException("This scheduler is already started.");
        monitorExecutor = ThreadUtil.createScheduledThreadPoolExecutor(MaintenanceScheduler.class.getSimpleName() + _id.get(), 1);
        monitorExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false); // we never want to continue
        monitorExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        monitor = new Monitor(this);
        // The first check runs immediately and then once a minute; since the Monitor is what
        // schedules backups, nothing is scheduled until its first pass.
        monitorExecutor.scheduleAtFixedRate(monitor, 0, 1, TimeUnit.MINUTES);
        
    }
    
    /**
     * Holds the scheduler so it can read and reset the scheduler's private fields, always inside
     * synchronized(scheduler).
     */
    private final static class Monitor implements Runnable {
    	
    	private final MaintenanceScheduler scheduler;
    	
		private Monitor(MaintenanceScheduler scheduler) {
			this.scheduler = scheduler;
		}

    	@Override
		public void run() {
    		logger.trace("Running monitor");
    		
    		// Passes after shutdown do nothing, even if the executor still runs one.
    		if ( scheduler.isShutdown() ) {
    			return;
    		}
    		
    		// this will protect rescheduling and modifying the backupfuture
    		synchronized(scheduler) {
				// every minute make sure we have a schedule.
				// a schedule will always be a single step away from running its backup so we won't ever have more than 1 waiting backup
				if ( scheduler.isMaintenanceScheduled() ) {
					logger.trace("a task is scheduled");
					if ( scheduler.isMaintenanceTaskRunning() ) {
						logger.trace("task is running");
						// see if it just completed and 
						// we can schedule the next backup
						if ( scheduler.backupFuture.isDone() ) {
							logger.trace("cleanup and schedule next");
							scheduler.backupController = null;
							scheduler.backupFuture = null;
	    					if ( scheduler.backupTask != null ) {
	    			        	scheduler.maintenanceExecutor.remove(scheduler.backupTask);
	    			        	scheduler.backupTask = null;
	    			        }
	    					// schedule the next
							scheduler.scheduleBackupTask();
						}
					} else {
						logger.trace("task is not running, maybe reschedule");
						// Nothing is executing and backupFuture has finished, so the pending slot
						// is cleared and the next run scheduled.
						if ( scheduler.isMaintenanceComplete() ) {
							logger.trace("task is complete, schedule next task");
							// clean up and schedule next							
							scheduler.backupController = null;
							scheduler.backupFuture = null;
							scheduler.backupTask = null;
							scheduler.scheduleBackupTask();
						} else if ( !scheduler.isConfigUpToDate() ) {
							logger.trace("reschedule task because config changed");
							// if config is outdated, schedule a new task
							// if we try to cancel and fail, we will reschedule on the next loop
							if ( scheduler.backupFuture != null && !scheduler.backupFuture.cancel(false) ) {
								logger.trace("can't reschedule, task just started, we'll do it next time");
								// failed to cancel a running task,
								// we can catch it on the next loop though. 
							} else {
			    	        	scheduler.maintenanceExecutor.remove(scheduler.backupTask);
								scheduler.backupController = null;
								scheduler.backupFuture = null;
								scheduler.backupTask = null;
								scheduler.scheduleBackupTask();
							}
						}
					}
					
				} else {
					// Also reached when the previous attempt left no future, for example a
					// disabled config, no backup directory, no selected days, or a backup-now
					// request; each pass retries and so picks up config changes.
					logger.trace("task is not scheduled, maybe start a task");
					// nothing is scheduled
					scheduler.scheduleBackupTask();
				} 
    		}
		}
    	
    }
        
    /**
     * Aborts any pending backup and stops both executors before setting the flag; start must have
     * run first, since both executors are dereferenced here.
     */
    public synchronized void shutdown() {
    	
    	if ( isShutdown() ) {
    		throw new IllegalStateException("The scheduler is already shutdown");
    	}
    	
    	logger.info("Shutting down administrative task scheduler.");	
    	
    	abortBackupTask();
    	maintenanceExecutor.shutdown();
    	monitorExecutor.shutdown();
    	// The Monitor reads this flag at the start of each pass and stops acting once it is set.
    	shutdown.compareAndSet(false, true);
    }

    public boolean isShutdown() {
    	return shutdown.get();
    }
    
    /**
     * Called only from scheduleBackupTask under the lock. The task gets its own TaskController and
     * its future is not kept, so abortBackupTask can't reach it; it returns false without
     * scheduling while any task is executing, and scheduleBackupTask clears the backup-now path
     * whatever the result.
     */
    private final boolean backupNow(String backupDirectory, boolean compress) {
    	
    	if ( backupDirectory == null ) {
    		throw new IllegalArgumentException("Backup directory can not be null");
    	}
    	
    	if ( maintenanceExecutor == null || monitorExecutor == null ) {
    		throw new IllegalStateException("The scheduler has not been started.");
    	}
    	
        if (isMaintenanceTaskRunning()) {
            return false;
        }
        
        logger.info("Running backup now from manual request");
        
        maintenanceExecutor.schedule(new BackupTask(new TaskController(), backupDirectory, compress, maintenanceCoordinator, 
        		    					provider, advisor, metricStore, state), 0, TimeUnit.MILLISECONDS);  

        return true;
    }
    
    private synchronized boolean isMaintenanceTaskRunning() {
    	
    	// With a single-thread executor, an active count of 1 means some task, scheduled or
    	// manual, is executing.
    	if (maintenanceExecutor != null && maintenanceExecutor.getActiveCount() == 1) {
        	return true;
        }
    	return false;
    }

    public IMaintainable getMaintainable() {
    	return maintenanceCoordinator;
    }
    
    private synchronized boolean isMaintenanceScheduled() {
    	
    	// All three fields are set together by scheduleBackupTask and cleared together elsewhere,
    	// so any one being null means no run is pending.
    	return backupFuture != null && backupController != null && backupTask != null;
    }
    
    private synchronized boolean isMaintenanceComplete() {
    	
    	return backupFuture != null && backupController != null && backupTask != null && backupFuture.isDone();
    }
    
    /**
     * With no snapshot yet, the config is treated as changed; otherwise BackupConfig.equals
     * compares the snapshot with a fresh copy.
     */
    private boolean isConfigUpToDate() {
    	if ( currentBackupConfig == null ) {
    		return false;
    	}
    	return currentBackupConfig.equals(new BackupConfig(backupConfig));
    }

	private void scheduleBackupTask() {
		// The snapshot is taken before any early return, so even a disabled or backup-now config
		// is what the next change check compares against.
		currentBackupConfig = new BackupConfig(backupConfig);
		
		// backup now takes precedence; the backup now directory is cleared once it is started
		String now = currentBackupConfig.getBackupNowDirectoryPath();
		// An empty path means no manual request, which is the value written back once a request is
		// started.
		if ( now != null && !now.isEmpty() ) {
			backupNow(now, currentBackupConfig.isBackupNowCompressed());
			backupConfig.setBackupNowDirectoryPath("");
			return;
		}

        // Returning early leaves the pending fields null, so the Monitor calls this method again
        // on its next pass.
        if (!currentBackupConfig.isEnabled())
        	return;
        
        if ( currentBackupConfig.getBackupDirectoryPath() == null) {
        	return;
        }
        
        logger.info("Scheduling backup task");
        
        backupController = new TaskController();
                
    	BackupTask task = new BackupTask(backupController,currentBackupConfig.getBackupDirectoryPath(),currentBackupConfig.isCompressed(),maintenanceCoordinator, 
    									provider, advisor, metricStore, state);
    	backupTask = task;
    	// When scheduleNextRun returns null, backupFuture stays null while the other two fields
    	// are set, so isMaintenanceScheduled is false and the next Monitor pass tries again.
    	backupFuture = scheduleNextRun(task, currentBackupConfig);
    }
    
    /**
     * Schedule the next backup.
     * 
     * @return the scheduled future, or null if no days are selected
     */
    private ScheduledFuture<?> scheduleNextRun(Runnable task, IBackupConfig config) {

		logger.trace("scheduling BackupConfig = hour:"+config.getHour()+" min:"+config.getMinute());
    	
		// compute the time for the next start
		long nextTime = BackupUtils.computeNextRun(System.currentTimeMillis(),config);
		
		// -1 is the value computeNextRun uses to signal that the schedule has no selected days.
		if ( nextTime == -1 ) {
			logger.debug("Schedule does not have any days selected.");
			return null;
		}
    	
		logger.debug("Next backup is scheduled for: " + DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format(nextTime));
		
		// The delay is measured from a second clock read; if the computed time has already passed,
		// the delay is negative and the executor runs the task without waiting.
		return maintenanceExecutor.schedule( task,  nextTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS );        			    	
    }		
}
