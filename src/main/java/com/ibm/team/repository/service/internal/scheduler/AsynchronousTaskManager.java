/*
 * Runs IAsynchronousTask work on a resizable pool of AsynchronousTaskRunner workers in a daemon
 * thread group. addAsynchronousTask puts tasks on a blocking queue; runners pull them through
 * getNextTask, which records them as current until taskFinished, and a runner leaves when
 * getNextTask returns null. The pool shrinks by queueing TERMINATOR sentinels and grows by
 * creating runners. removeTaskRunner replaces lost runners and marks the manager STOPPED once none
 * remain, which stop waits for. Two monitors guard the shared state, taskRunnersChanged for pool
 * size and runners and taskQueuesChanged for the queues; when both are held they are always taken
 * in that order. An optional counter service tracks a per-task-id "queued count".
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsynchronousTaskManager implements IAsynchronousTaskManager {

    /**
     * Moves from STARTING to RUNNING in the constructor, to STOPPING in stop and to STOPPED when
     * the last runner is removed.
     */
    private static enum State 
    { STARTING, RUNNING, STOPPING, STOPPED };
    
    private static final Log LOG = LogFactory.getLog(AsynchronousTaskManager.class);
    
    public static final String COUNTER_GROUP_ASYNCHRONOUS_TASKS = "asynchronous tasks"; //$NON-NLS-1$
    
    /**
     * Volatile because the is-state methods read it without holding either monitor.
     */
    private volatile State                                          state;
    private final BlockingQueue<IAsynchronousTask>                  readyToRunTasks = new LinkedBlockingQueue<IAsynchronousTask>();
    private final List<IAsynchronousTask>                           currentTasks    = Collections.synchronizedList(new LinkedList<IAsynchronousTask>());
    private final List<AsynchronousTaskRunner>                      taskRunners     = Collections.synchronizedList(new LinkedList<AsynchronousTaskRunner>());
    private final Object                                            taskRunnersChanged = new Object();
    private final Object                                            taskQueuesChanged = new Object();
    /**
     * Target number of runners; read and written under taskRunnersChanged.
     */
    private int                                                     poolSize = 0;
    /**
     * Number of TERMINATOR entries still queued, so removeTaskRunner can tell a runner leaving on
     * purpose from one that was lost; guarded by taskQueuesChanged.
     */
    private int                                                     pendingTerminators = 0;
    private final ThreadGroup                                       threadGroup;
    /**
     * Milliseconds stop waits for runners to exit; 0, the default, makes the wait on
     * taskRunnersChanged unbounded.
     */
    private volatile long                                           maximumStopWaitTime  = 0;
    /**
     * Same value that shouldKillAfter is compared with in killRunningTask.
     */
    private static final long                                       WAIT_FOREVER = -1;

    private final ICounterService									counterService;
    private final IBaseServerDescriptionService                     descriptionService;
    
    
    /**
     * Sentinel matched by identity in appendTask and getNextTask; it is never run, never counted
     * and never put into currentTasks.
     */
    private static final IAsynchronousTask                          TERMINATOR = new IAsynchronousTask () {
        
        @Override
        public String getTaskId () {
            return "terminator task"; //$NON-NLS-1$
        }
        
        @Override
        public String getComponentId () {
            return "terminator task component"; //$NON-NLS-1$
        }
        
        @Override
        public void executeTask () throws TeamRepositoryException {
            // do nothing
        }
        
    };
    
    
    public static AsynchronousTaskManager create (ICounterService counterService, IBaseServerDescriptionService descriptionService) {
        return new AsynchronousTaskManager(counterService, descriptionService);
    }
    
    
    private ICounterService getCounterService () {
    	return counterService;
    }
    
    
    private AsynchronousTaskManager (ICounterService counterService, IBaseServerDescriptionService descriptionService) {
    	this.counterService = counterService;
    	this.descriptionService = descriptionService;
        // The state stays STARTING while the initial pool is created, so that
        // setAsynchronousTaskPoolSize skips its RUNNING-only logging.
        state = State.STARTING;
        threadGroup = new ThreadGroup("AsynchronousTaskManager"); //$NON-NLS-1$
        // A daemon thread group is destroyed automatically once its last thread ends.
        threadGroup.setDaemon(true);
        // Starts 5 runners: the pool size goes from 0 to 5, so taskRunnerDelta is 5.
        setAsynchronousTaskPoolSize(5);
        state = State.RUNNING;
    }
    
    private IScalarCounter getQueueStat (IAsynchronousTask asyncTask, ICounterService statService) {
    	// Counter is keyed by the task id, so every task with the same id shares one "queued
    	// count".
    	return statService.createScalarCounter(COUNTER_GROUP_ASYNCHRONOUS_TASKS, asyncTask.getTaskId(), "queued count"); //$NON-NLS-1$
    }
    
    
    private void decrementQueueCount (IAsynchronousTask asyncTask) {
    	ICounterService counterService = getCounterService();
    	// With no counter service the count is simply not kept.
    	if (counterService == null) {
    		return;
    	}	
    	IScalarCounter queueStat = getQueueStat (asyncTask, counterService);
    	counterService.decrementCounter(queueStat, 1);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#addAsynchronousTask(com.ibm.team.repository.service.IAsynchronousTask)
     */
    @Override
    public void addAsynchronousTask(IAsynchronousTask asyncTask) {
        if (asyncTask == null) {
            throw new IllegalArgumentException("asyncTask must not be null"); //$NON-NLS-1$
        }
        
        // Only a RUNNING manager accepts work; STARTING, STOPPING and STOPPED all throw.
        if (!isRunning()) {
            throw new IllegalStateException("AsynchronousTaskManager is not in a state to add new work"); //$NON-NLS-1$
        }

        // The queue notifies waiting runners inside appendTask; the counter is updated afterwards,
        // outside the queue monitor.
        appendTask(asyncTask);
        
       	ICounterService counterService = getCounterService();
       	if (counterService != null) {
       		IScalarCounter queueStat = getQueueStat(asyncTask, counterService);
       		counterService.incrementCounter(queueStat, 1);
       	}	
    }
    
    private void logWithStackTrace (String msg) {
    	// Builds a message with the caller's thread name and header text and logs it at info
    	// level.
    	Thread t = Thread.currentThread();
    	StringBuilder sb = new StringBuilder(msg);
    	sb.append("\nThread: ");
    	sb.append(t.getName());
    	sb.append("\nFrom:\n");
    	StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    	int k = 0;
    	String myClass = getClass().getName();
    	for (; k < elements.length; k++) {
    		if (!myClass.equals(elements[k].getClassName())) {
    		}
    	}
       	k++;
    	for (; k < elements.length; k++) {
    		sb.append("\t");
    		sb.append(elements[k].toString());
    		sb.append("\n");
    	}
    	LOG.info(sb.toString());
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#stop()
     */
    @Override
    public void stop() {
        // Holding taskRunnersChanged for the whole shutdown keeps the pool size and the set of
        // runners from changing underneath; wait releases it so removeTaskRunner can proceed.
        synchronized (taskRunnersChanged) {
            if (!isRunning()) {
                return;
            }
            
            LOG.debug("AsynchronousTaskManager.stop()"); //$NON-NLS-1$
            state = State.STOPPING;
            
            // clear all tasks that are pending start ( don't start them )
            synchronized (taskQueuesChanged) {
                // Queued TERMINATORs are cleared along with the tasks, so pendingTerminators is
                // reset to 0 to match the empty queue.
                readyToRunTasks.clear();
                pendingTerminators = 0;
            }
            
            // shutdown any idle runners
            setAsynchronousTaskPoolSize(0);
        
            long startTime = System.currentTimeMillis();
            // wait for the target to be reached; a non-positive maximum waits forever
            while (!isStopped()) {
                try {
                    // Each removeTaskRunner call notifies this monitor, so the loop rechecks after
                    // every runner exits; with maximumStopWaitTime 3000 it gives up once more than
                    // 3000 ms have passed since startTime.
                    taskRunnersChanged.wait(maximumStopWaitTime);
                    if (maximumStopWaitTime > 0 && 
                        (System.currentTimeMillis() - startTime) > maximumStopWaitTime) {
                        // waiting is not working... stop waiting
                        break;
                    }
                } catch (InterruptedException e) {
                    // we stop waiting here
                    break;
                }
            }
        }

        // Reached after a timeout or interrupt; the tasks still in currentTasks are logged by id
        // only.
        if (!isStopped()) {
            LOG.info("AsynchronousTaskManager.stop() exceeded the maximum wait time.  The following tasks are still running and may cause an exception to be thrown:"); //$NON-NLS-1$
            IAsynchronousTask[] tasks = getActiveAsynchronousTasks();
            for (IAsynchronousTask task: tasks) {
                LOG.info(task.getTaskId());
            }
        }
    }
    
    /**
     * Stop the service if it doesn't stop within a specified time then return false. 
     * Otherwise, return true.
     */
    @Override
    public boolean stop(int milliseconds) {
    	// stop can return early on a timeout, so this keeps polling for STOPPED.
    	stop();
    	int interval = 100;	// wait this many milliseconds to poll
    	// Polls in 100 ms steps, so the total can exceed the budget: 250 sleeps three times (250,
    	// 150, 50, then -50) for about 300 ms.
    	while (!isStopped() && milliseconds > 0) {
    		try {
    			Thread.sleep(interval);
    		} catch (InterruptedException e) {
    			// else ignore
    		}
    		milliseconds -= interval;
    	}
    	return isStopped();
    }

    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#setForceStop(long)
     */
    @Override
    public void setForceStop (long maxWaitingTime) {
        maximumStopWaitTime = maxWaitingTime;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#getAsynchronousTaskPoolSize()
     */
    @Override
    public int getAsynchronousTaskPoolSize() {
        synchronized (taskRunnersChanged) {
            return poolSize;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#setAsynchronousTaskPoolSize(int)
     */
    @Override
    public void setAsynchronousTaskPoolSize(int newSize) {
        synchronized (taskRunnersChanged) {
            // During shutdown only 0 is allowed, which is the value stop itself sets.
            if (isStopping() && newSize != 0) {
                throw new IllegalStateException("The pool size cannot be set to a non-zero value while the manager is stopping");
            }
            // Requests above 100 are clamped to 100 before validation.
            if (newSize > 100) {
                newSize = 100;
            }
            // Zero is rejected only while RUNNING; the constructor (STARTING) and stop (STOPPING)
            // pass the other checks.
            if (newSize < 0 ||
                (newSize == 0 && isRunning())) {
                throw new IllegalArgumentException("pool size must be greater than zero"); //$NON-NLS-1$
            }
            // Example: going from 5 to 3 gives -2, so two TERMINATORs are queued; going from 3 to
            // 5 gives +2, so two runners are created.
            int taskRunnerDelta = newSize - poolSize;
            poolSize = newSize;
            
            // While STOPPING the new size is recorded and blocked runners are woken; they find an
            // empty queue, return null from getNextTask and exit.
            if (isStopping()) {
                synchronized (taskQueuesChanged) {
                    // wake anybody that is blocked by the queue being empty
                    taskQueuesChanged.notifyAll();
                }
                // we don't want to start new runners while we are stopping
                return;
            }
            
            if (taskRunnerDelta == 0) {
                // changing the size to the same value as current...
                return;
            }

            if (isRunning()) {
            	logWithStackTrace("Changing pool size to: " + newSize); //$NON-NLS-1$
            }
            if (taskRunnerDelta > 0) {
                for (int k = 0; k < taskRunnerDelta; k++) {
                    addTaskRunner();
                }
                // let them start
                taskRunnersChanged.notifyAll();
            } else {
                // Each queued TERMINATOR makes exactly one runner's getNextTask return null, so
                // the pool shrinks one runner per sentinel as each is dequeued.
                taskRunnerDelta = -taskRunnerDelta;
                for (int k = 0; k < taskRunnerDelta; k++) {
                    // append a TERMINATOR to take out one task runner
                    appendTask(TERMINATOR);
                }
            }
        }
    }
    
    
    private void addTaskRunner () {
        // Passes this manager so the runner can call back into getNextTask, taskFinished and
        // removeTaskRunner.
        AsynchronousTaskRunner taskRunner = AsynchronousTaskRunner.create(this, getCounterService(), getServerDescriptionService());
        taskRunners.add(taskRunner);
    }
    
    
    private IBaseServerDescriptionService getServerDescriptionService () {
        return descriptionService;
    }
    
    
    /*
     * Add a new task, to the end of the queue
     */
    private void appendTask (IAsynchronousTask asyncTask) {
        synchronized (taskQueuesChanged) {
            // The queue is unbounded, so add does not block while the monitor is held.
            readyToRunTasks.add(asyncTask);

            if (TERMINATOR == asyncTask) {
                // count pending TERMINATOR events;
                ++ pendingTerminators;
            }
            // now that we've added a new item, signal anybody that is blocked
            taskQueuesChanged.notifyAll();
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#getActiveAsynchronousTasks()
     */
    @Override
    public IAsynchronousTask[] getActiveAsynchronousTasks() {
        // Copies a snapshot so callers can iterate without holding the synchronized list's lock.
        return (IAsynchronousTask[])currentTasks.toArray(new IAsynchronousTask[currentTasks.size()]);
    }
    
    
    private AsynchronousTaskRunner[] getTaskRunners () {
        // Snapshot of the runners, used by killRunningTask to ask each one about a task.
        return (AsynchronousTaskRunner[])taskRunners.toArray(new AsynchronousTaskRunner[taskRunners.size()]);
    }
    
    
    @Override
    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#isStarting()
     */
    @Override
    public boolean isStarting () {
        if (State.STARTING == state)
            return true;
        return false;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#isRunning()
     */
    @Override
    public boolean isRunning() {
        if (State.RUNNING == state)
            return true;
        return false;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#isStopping()
     */
    @Override
    public boolean isStopping() {
        if (State.STOPPING == state)
            return true;
        return false;
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#isStopped()
     */
    @Override
    public boolean isStopped() {
        if (State.STOPPED == state)
            return true;
        return false;
    }
    
    
    /*
     * Return the next task to run. If no task is available, then null is
     * returned. 
     */
    IAsynchronousTask getNextTask() {
        // The outer loop only repeats after an InterruptedException in a RUNNING or STARTING
        // manager, so a runner is not lost to a stray interrupt.
        while (true) {
            try {
                synchronized (taskQueuesChanged) {
                    // check for a task
                    IAsynchronousTask asyncTask;
                    // An empty queue returns null only while STOPPING or STOPPED; otherwise the
                    // runner blocks until appendTask or a pool change notifies.
                    while ((asyncTask = readyToRunTasks.poll()) == null) {
                        // check to see if we should exit
                        if (isStopped() || isStopping()) {
                            // we are stopping
                            return null;
                        }
                        // don't have a task... wait to be woken
                        taskQueuesChanged.wait();
                    }
                    if (TERMINATOR == asyncTask) {
                        // Guarded because stop resets the count to 0 and clears the queue, so the
                        // count never goes negative.
                        if (pendingTerminators > 0) {
                            -- pendingTerminators;
                        }
                        
                        // possible because we are removing a task-runner
                        // returning null will exit the task-runner
                        return null;
                    }
                    
                    // decrement the queue count 
                    decrementQueueCount (asyncTask);
                    
                    // add the task to the current task list
                    currentTasks.add(asyncTask);
                    
                    // now that we've removed an item, signal anybody that was blocked
                    taskQueuesChanged.notifyAll();
                    return asyncTask;
                }
            } catch (InterruptedException e) {
                if (isStopped() || isStopping()) {
                    return null;
                }
            }
        }
    }
    
    
    void taskFinished(IAsynchronousTask asyncTask) {
        synchronized (taskQueuesChanged) {
            // Removes the task and wakes waitForTaskToComplete, which checks currentTasks after
            // each wake-up.
            currentTasks.remove(asyncTask);
            
            // now that we've finish a task, signal anybody that was checking for completion
            taskQueuesChanged.notifyAll();
        }
    }
    
    
    public void removeTaskRunner (AsynchronousTaskRunner taskRunner) {
        // Takes taskRunnersChanged before taskQueuesChanged, the same order as stop and
        // setAsynchronousTaskPoolSize.
        synchronized (taskRunnersChanged) {
            taskRunners.remove(taskRunner);
            synchronized (taskQueuesChanged) {
                // A runner consuming a TERMINATOR has already lowered pendingTerminators, so it is
                // not replaced. Example: pool 3, no terminators, 3 runners; an unexpected exit
                // leaves 2, and 3 + 0 > 2 adds one. During stop both are 0, so nothing is
                // replaced.
                if (poolSize + pendingTerminators > taskRunners.size ()) {
                    // there still aren't enough runners present to match the known 
                    // size; add another to take the place of the lost one
                    addTaskRunner();
                }
            }
            
            // When the last runner leaves, the manager is STOPPED whatever state it was in.
            if (taskRunners.isEmpty()) {
                LOG.debug("AsynchronousTaskManager: no runners left, STOPPED"); //$NON-NLS-1$
                state = State.STOPPED;
            }
            // signal the maybe waiting stop() method
            taskRunnersChanged.notifyAll();
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.scheduler.IAsynchronousTaskManager#removeAsynchronousTask(com.ibm.team.repository.service.IAsynchronousTask, boolean)
     */
    @Override
    public void removeAsynchronousTask (IAsynchronousTask asyncTask, boolean waitToCompleteIfNecessary) throws InterruptedException {
        if (asyncTask == null) {
            throw new IllegalArgumentException("asyncTask must not be null"); //$NON-NLS-1$
        }
        
        if (!isRunning()) {
            throw new IllegalStateException("AsyncTaskManager is not in a state to remove work"); //$NON-NLS-1$
        }
        
        synchronized (taskQueuesChanged) {
            // A task still waiting in the queue is simply dropped, and its queued count is lowered
            // as in getNextTask.
            boolean removed = readyToRunTasks.remove(asyncTask);
            if (removed) {
                taskQueuesChanged.notifyAll();
                
                // decrement the queue count
                ICounterService counterService = getCounterService();
                if (counterService != null) {
                	IScalarCounter queueStat = getQueueStat(asyncTask, counterService);
                	counterService.decrementCounter(queueStat, 1);
                }
            }
            // Without waitToCompleteIfNecessary a running task is left alone; with it, the caller
            // blocks while still holding taskQueuesChanged, which the waits below need.
            if (currentTasks.contains(asyncTask) && waitToCompleteIfNecessary) {
                if (asyncTask instanceof IInterruptibleAsynchronousTask) {
                    // try to kill the task
                    try {
                        // Any Throwable from the stop attempt is logged, so removal still returns
                        // normally.
                        killRunningTask(asyncTask);
                    } catch (Throwable t) {
                        LOG.warn(NLS.bind("An unexpected error occurred while trying to stop the async task {0}.{1}.", asyncTask.getComponentId(), asyncTask.getTaskId()), t); //$NON-NLS-1$
                    }
                } else {
                    // wait for the task to complete
                    LOG.warn("waiting for task to end: " + asyncTask.getTaskId()); //$NON-NLS-1$
                    // Waits without a time limit until taskFinished removes the task.
                    waitForTaskToComplete(asyncTask, WAIT_FOREVER); 
                }
            }
        }
    }
    
    
    /**
     * Caller must hold taskQueuesChanged, since it calls wait and notifyAll on that monitor.
     * Returns true once the task leaves currentTasks, and false on timeout or interrupt.
     */
    private boolean waitForTaskToComplete (IAsynchronousTask asyncTask, long maxWaitTime) {
        long startTime = System.currentTimeMillis();
        try {
            while (currentTasks.contains(asyncTask)) {
                if (maxWaitTime == WAIT_FOREVER) {
                    taskQueuesChanged.wait();
                    continue;
                }
                // Time left, never below 1 ms: with maxWaitTime 5000 and 1200 ms elapsed it waits
                // 3800; after 6000 ms, min caps elapsed at 5000, giving 0, which is raised to 1.
                long timeRemaining = Math.max(1, maxWaitTime - Math.min(System.currentTimeMillis() - startTime, maxWaitTime));
                taskQueuesChanged.wait(timeRemaining);
                // A timeout fails only if the task is still current; if it finished meanwhile, the
                // loop ends and true is returned.
                if ((System.currentTimeMillis() - startTime) >= maxWaitTime) {
                    if (currentTasks.contains(asyncTask)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
    
    
    
    private void killRunningTask (IAsynchronousTask asyncTask) {
        IInterruptibleAsynchronousTask iTask = (IInterruptibleAsynchronousTask)asyncTask;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(NLS.bind("Requesting that the async task {0}.{1} stop executing.", asyncTask.getComponentId(), asyncTask.getTaskId())); //$NON-NLS-1$
            }
            // A failure in the task's own stop request is logged, and the grace-period wait still
            // runs.
            iTask.stopExecuting();
        } catch (Throwable t) {
            LOG.warn(NLS.bind(Messages.getServerString("AsynchronousTaskManager.ErrorRequestingStop"), asyncTask.getComponentId(), asyncTask.getTaskId()), t); //$NON-NLS-1$
        }
        
        // Grace period in milliseconds; the log shows it in whole seconds, so 2500 is reported as
        // 2.
        int waitBeforeKill = iTask.shouldKillAfter();
        if (waitBeforeKill == WAIT_FOREVER) {
            // never kill this task.  
            if (LOG.isDebugEnabled()) {
                LOG.debug(NLS.bind("The async task {0}.{1} will never be forcefully stopped because it reported that should never be stopped.", asyncTask.getComponentId(), asyncTask.getTaskId())); //$NON-NLS-1$
            }
            waitForTaskToComplete(asyncTask, WAIT_FOREVER);
        } else {
            // the task indicated how long it should be given to stop itself gracefully
            if (LOG.isDebugEnabled()) {
                LOG.debug(NLS.bind("The async task {0}.{1} will be stopped if it does not stop gracefully after {2} seconds.", asyncTask.getComponentId(), asyncTask.getTaskId(), waitBeforeKill/ 1000)); //$NON-NLS-1$
            }
            // Example: shouldKillAfter 0 gives a 1 ms grace period rather than the unbounded wait
            // reserved for -1.
            boolean stoppedGracefully = waitForTaskToComplete(asyncTask, Math.max(1, waitBeforeKill));
            if (!stoppedGracefully) {
                // we will forcefully kill the task
                AsynchronousTaskRunner runners[] = getTaskRunners();
                for (AsynchronousTaskRunner runner: runners) {
                    // Each runner is asked in turn; only one that reports true has its task
                    // removed from currentTasks.
                    boolean stopped = runner.killThreadIfRunningTask(asyncTask);
                    if (stopped) {
                        // remove the task from the list of current tasks
                        // this will allow removeAsynchronousTask to return
                        currentTasks.remove(asyncTask);
                        // Valid because this runs inside removeAsynchronousTask's synchronized
                        // block on taskQueuesChanged, and it wakes other waiters for the task.
                        taskQueuesChanged.notifyAll();
                        LOG.warn(NLS.bind(Messages.getServerString("AsynchronousTaskManager.TaskForcefullyStopped"), asyncTask.getComponentId(), asyncTask.getTaskId(), waitBeforeKill/1000));  //$NON-NLS-1$
                    }
                }
            }
        }
    }

}
