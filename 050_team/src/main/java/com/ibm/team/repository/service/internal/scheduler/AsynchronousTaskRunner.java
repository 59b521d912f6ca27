/*
 * Runs asynchronous tasks on its own non-daemon thread, which starts as soon as a runner is
 * created. run keeps taking tasks from AsynchronousTaskManager until getNextTask returns null. It
 * runs each task and reports it back through taskFinished, then removes the runner from the
 * manager. Each task runs under a fresh admin TeamServiceContext, with its scenario id and name in
 * the log4j MDC, a thread name suffixed with the start time and an elapsed-time range counter, and
 * a finally block undoes all of these. currentTask is guarded by the runner's monitor, so
 * killThreadIfRunningTask stops the thread only while that exact task is running.
 */
package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

public class AsynchronousTaskRunner implements Runnable {
	/**
	 * Shared by every runner; getNextID is synchronized so runners created at the same time get
	 * distinct thread names, e.g. the first is "AsynchronousTaskRunner-0" and the next
	 * "AsynchronousTaskRunner-1".
	 */
	private static int ID = 0;
	private static Log LOGGER = LogFactory.getLog("com.ibm.team.repository.service.internal.scheduler");

	private static final String NO_TASK_NAME = "no task";

	public static final String SCENARIO_INSTANCE_ID		= "scenarioInstanceID";
	public static final String SCENARIO_NAME 			= "scenarioName";

	private final AsynchronousTaskManager asyncTaskManager;
	private final ICounterService counterService;
	private Thread thread;
	/**
	 * Set just before executeTask and cleared during cleanup, always under this runner's monitor,
	 * so kill requests can match only the task in progress.
	 */
	private IAsynchronousTask /* @Nullable */ currentTask;

	private static final String THREAD_NAME_EXTRA_INFO_SEPARATOR = " @@ ";

	private static synchronized int getNextID() {
		int result = ID;
		++ID;
		return result;
	}

    static AsynchronousTaskRunner create(AsynchronousTaskManager asyncTaskManager, ICounterService counterService,
            IBaseServerDescriptionService descriptionService) {
        return new AsynchronousTaskRunner(asyncTaskManager, counterService, descriptionService);
    }
    
	private AsynchronousTaskRunner(AsynchronousTaskManager asyncTaskManager, ICounterService counterService,
			IBaseServerDescriptionService descriptionService) {
		this.asyncTaskManager = asyncTaskManager;
		this.counterService = counterService;
		// The thread starts inside the constructor, so run may begin before create returns; the
		// manager and counter service are assigned first because run reads them at once.
		this.thread = ThreadHelper.createThread(asyncTaskManager.getThreadGroup(), this,
				"AsynchronousTaskRunner-" + getNextID(), descriptionService);
		this.thread.setDaemon(false);
		this.thread.start();
	}

	private void logError(String message, Throwable t) {
		LOGGER.error(message, t);
	}

	private void logInfo(String message) {
		LOGGER.info(message);
	}

	/**
	 * Never throws: if building or writing the localized message fails, it falls back to
	 * System.err and swallows any nested failure, so the caller's cleanup still runs.
	 */
	private void logUncaughtException(Throwable exception, /* @Nullable */final IAsynchronousTask task) {
		String taskName = NO_TASK_NAME;
		try {
			if (task != null) {
				taskName = task.getTaskId();
			}
			String pattern = Messages.getServerString("AsynchronousTaskRunner.TaskThrewException");
			String message = NLS.bind(pattern, taskName);
			logError(message, exception);
		} catch (Throwable t) {
			/*
			 * Better trap the exception and swallow it than to write the
			 * uncaught exception to the log and leave this thread dead
			 * and without doing clean up of scenario, counters etc.
			 */
			try {
				System.err.println("ERROR: Got an exception while trying to log an uncaught exception in thread " +
							Thread.currentThread().getName() + " for asynchronous task: " + taskName);
				t.printStackTrace(System.err);
				if (exception != null) {
					System.err.println("Original uncaught exception:");
					exception.printStackTrace(System.err);
				} else {
					System.err.println("Original exception was null");
				}
			} catch (Throwable nested) {
				try {
					System.err.println("ERROR: Got nested exceptions trying to log an uncaught exception");
				} catch (Throwable e) {}
			}
		}
	}

	public void run() {
		try {
			// Leaves the loop only when the manager hands out a null task, which is the shutdown
			// signal.
			while (true) {
				IAsynchronousTask asyncTask = asyncTaskManager.getNextTask();
				if (asyncTask == null) {
					break;
				}
				try {
					runTask(asyncTask);
				} finally {
					asyncTaskManager.taskFinished(asyncTask);
				}
			}
			logInfo("Task runner: " + this + " got a null task. Shutting down");
		} catch (Throwable t) {
			/*
			 * Some type of serious exception.
			 */
			logUncaughtException(t, null /* No task */);
			// Rethrown after logging so the thread ends abnormally; the finally block still clears
			// the thread and unregisters the runner.
			throw new RuntimeException(t);
		} finally {
			// With thread null, later killThreadIfRunningTask calls return false.
			this.thread = null;
			asyncTaskManager.removeTaskRunner(this);
		}
	}
	
	private void setCurrentTask(/* @Nullable */final IAsynchronousTask newCurrent) {
	    synchronized (this) {
	        currentTask = newCurrent;
        }
	}

	private void runTask(final IAsynchronousTask task) {
		final IRangeCounter counterElapsed = counterService.createRangeCounter(
				"asynchronous tasks", task.getTaskId(),
				"elapsed time in seconds");
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.StartingAsynchTask"), //$NON-NLS-1$
					task.getComponentId(), task.getTaskId()));
		}
		long timeStart = System.currentTimeMillis();
		// The duplicate is cleared before the admin identity is set, so values from the thread's
		// previous context do not reach the task.
		TeamServiceContext tsc = TeamServiceContext.duplicateContext();
		tsc.clear();
		tsc.setUserid("ADMIN");
		tsc.setContributorUUID(Contributor.ADMIN_UUID);
		tsc.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
        tsc.setContributorIdentities(new UUID[] {Contributor.ADMIN_UUID});
		tsc.setScenario(task);
		final IScenarioTeamServiceContext.Scenario scenario = tsc.getScenario();
		if (scenario.getId() != null)
			MDC.put( SCENARIO_INSTANCE_ID, scenario.getId()); // log4j
		if (scenario.getName() != null)
			MDC.put( SCENARIO_NAME, scenario.getName()); // log4j

		// setCurrent returns the context it replaces, and the finally block puts that one back.
		final TeamServiceContext savedContext = TeamServiceContext.setCurrent(tsc);
		String originalThreadName = null;
		try {
			try {
				setCurrentTask(task);
				// Returns null when the name was left unchanged, and restoreThreadName then does
				// nothing.
				originalThreadName = addExtraInfoToThreadName();
                task.executeTask();
			} catch (ThreadDeath ex) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.KilledAsynchTask"), //$NON-NLS-1$
							task.getComponentId(), task.getTaskId()));
				}
				// A killed task is not rethrown; cleanup below still runs.
			} catch (Throwable exception) {
				logUncaughtException(exception, task);
			}
		} finally {
			// Errors during cleanup are logged, not thrown, so run moves on to the next task
			// instead of ending the thread.
			try {
				MDC.remove( SCENARIO_INSTANCE_ID);
				MDC.remove( SCENARIO_NAME);
				restoreThreadName(originalThreadName);
				setCurrentTask(null);
				tsc.clear();
				TeamServiceContext.setCurrent(savedContext);
				long timeElapsed = System.currentTimeMillis() - timeStart;
				// Milliseconds become fractional seconds, e.g. 2500 ms is recorded as 2.5.
				counterService.updateCounter(counterElapsed, timeElapsed / 1000.0);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.CompletingAsynchTask"), //$NON-NLS-1$
							task.getComponentId(), task.getTaskId()));
				}
			} catch (Throwable t) {
				logUncaughtException(t, null /* no task */);
			}
		}
	}

	private String addExtraInfoToThreadName() {
		String currentName = Thread.currentThread().getName();
		// If the name already carries the separator, it is left alone so suffixes never stack;
		// otherwise "AsynchronousTaskRunner-3" becomes, for example, "AsynchronousTaskRunner-3 @@
		// 14:05".
		if (currentName.indexOf(THREAD_NAME_EXTRA_INFO_SEPARATOR) != -1) {
			return null;
		}
		String requestTime = getRequestTime();
		String newName = NLS.bind("{0}{1}{2}", currentName, //$NON-NLS-1$
				THREAD_NAME_EXTRA_INFO_SEPARATOR, requestTime);
		try {
			Thread.currentThread().setName(newName);
			return currentName;
		} catch (SecurityException e) {
			// Ignore security exceptions
		}
		return null;
	}

	private String getRequestTime() {
		// Local wall-clock hours and minutes in 24-hour form, built fresh on each call.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
		return format.format(new Date());
	}

	private void restoreThreadName(String originalName) {
		if (originalName == null) {
			return;
		}
		try {
			Thread.currentThread().setName(originalName);
		} catch (SecurityException e) {
			// Ignore security exceptions
		}
	}

	/**
	 * Kills the runner's thread if it is currently running the given task.
	 * <p>
	 * The method Thread.stop() is very dangerous!<BR>
	 * Data structures could be left halfway updated, and a ThreadDeath error is
	 * thrown in the thread that is being stopped.
	 * @param taskToKill - task to be killed
	 * @return true if the thread was killed.
	 */
	public boolean killThreadIfRunningTask(IAsynchronousTask taskToKill) {
	    synchronized (this) {
	        // The check and the stop happen under the same monitor that setCurrentTask uses, so
	        // currentTask cannot change between them; tasks are compared by identity, not equals.
	        if (currentTask == taskToKill && thread != null) {
	            thread.stop();
	            return true;
	        }
	    }
        return false;
	}
}
