/*
 * Each runner owns one non-daemon thread, started in its constructor, that repeatedly takes tasks
 * from the shared AsynchronousTaskManager until getNextTask returns null. Each task runs under a
 * fresh ADMIN service context, with its elapsed time recorded in a range counter and the thread
 * name tagged with the start time. After every task, failed or not, the manager gets taskFinished,
 * and when the loop ends the runner clears its thread and removes itself from the manager. The
 * current task field, guarded by the runner's monitor, lets killThreadIfRunningTask stop the
 * thread only while that same task is executing.
 */
package com.ibm.team.repository.service.internal.scheduler;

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

/**
 * Runs app server asynchronous tasks
 *
 */

 public class AsynchronousTaskRunner implements Runnable {

	 /**
	  * Number for runner
	  */
	 private static int ID = 0;


	 /**
	  * Logger
	  */
	 private static Log LOGGER = LogFactory.getLog("com.ibm.team.repository.service.internal.scheduler"); //$NON-NLS-1$

	 /**
	  * Task id put in the log message when no task is known, as when a failure escapes the run
	  * loop itself.
	  */
	 private static final String NO_TASK_NAME = "no task"; //$NON-NLS-1$

	 /**
	  * Separates the original thread name from the extra info appended to it
	  */
	 private static final String THREAD_NAME_EXTRA_INFO_SEPARATOR = " @@ "; //$NON-NLS-1$

	 /**
	  * Static synchronized, so runners built at the same time on different threads still get
	  * distinct numbers: 0 for the first, then 1, 2 and so on.
	  */
	 synchronized private static int getNextID() {
		 int result = ID;
		 ID++;
		 return result;
	 }

	 /**
	  * Task manager
	  */
	 final private AsynchronousTaskManager asyncTaskManager;
	 /**
	  * Counter service
	  */
	 final private ICounterService counterService;

	 /**
	  * Thread this is running on
	  * This is set to null when the runner finishes
	  */
	 private Thread thread;

	 /**
	  * Currently running task
	  * This is set as an indicator that a task is present
	  * and in case we need to kill it
	  */
	 private IAsynchronousTask currentTask;

	 /**
	  * @param tasks
	  * @param counter
	  * @param descriptionService
	  * @return runner
	  */
	 static AsynchronousTaskRunner create(AsynchronousTaskManager tasks, ICounterService counter, IBaseServerDescriptionService descriptionService) {
		 return new AsynchronousTaskRunner(tasks, counter, descriptionService);
	 }

	 /**
	  * All final fields are assigned before the thread starts, because run may begin reading them
	  * before this constructor returns.
	  */
	 private AsynchronousTaskRunner(AsynchronousTaskManager tasks, ICounterService counter, IBaseServerDescriptionService descriptionService) {
		 this.asyncTaskManager = tasks;
		 this.counterService = counter;
		 this.thread = ThreadHelper.createThread(asyncTaskManager.getThreadGroup(), this, "AsynchronousTaskRunner-" + getNextID(), descriptionService); //$NON-NLS-1$
		 this.thread.setDaemon(false);
		 this.thread.start();
	 }

	 private void logError(String message, Throwable exception) {
		 LOGGER.error(message, exception);
	 }

	 private void logInfo(String info) {
		 LOGGER.info(info);
	 }

	 /**
	  * Never throws: if the localized message or the logger fails, it falls back to System.err,
	  * and if that fails too it prints a short notice and then gives up silently.
	  */
	 private void logUncaughtException(Throwable exception, IAsynchronousTask task) {
		 String taskId = NO_TASK_NAME;
		 try {
			 if (task != null) {
				 taskId = task.getTaskId();
			 }
			 String baseMessage = Messages.getServerString("AsynchronousTaskRunner.TaskThrewException"); //$NON-NLS-1$
			 String message = NLS.bind(baseMessage, taskId, new Object[0]);
			 logError(message, exception);
		 } catch (final Throwable t) {
			 try {
				 System.err.println("ERROR: Got an exception while trying to log an uncaught exception in thread " + Thread.currentThread().getName() + " for asynchronous task: " + taskId); //$NON-NLS-1$ //$NON-NLS-2$
				 t.printStackTrace(System.err);
				 if (exception != null) {
					 System.err.println("Original uncaught exception:"); //$NON-NLS-1$
					 exception.printStackTrace(System.err);
				 } else {
					 System.err.println("Original exception was null"); //$NON-NLS-1$
				 }
			 } catch (final Throwable t1) {
				 // give up
				 try {
					 System.err.println("ERROR: Got nested exceptions trying to log an uncaught exception"); //$NON-NLS-1$
				 } catch (final Throwable t2) {

				 }
			 }
		 }
	 }

	 /* (non-Javadoc)
	  * @see java.lang.Runnable#run()
	  */
	 public void run() {
		 // runTask catches everything a task throws, so this outer catch only sees failures from
		 // the manager calls or from runTask's setup; it logs them and rethrows them wrapped,
		 // after the finally runs.
		 try {
			 while (true) {

				 // get the next task
				 final IAsynchronousTask asyncTask = this.asyncTaskManager.getNextTask();
				 // if null... runner can just die
				 if (asyncTask == null) {
					 logInfo("Task runner: " + this + " got a null task. Shutting down"); //$NON-NLS-1$ //$NON-NLS-2$
					 break;
				 }
				 // The finally reports the task as finished even when runTask fails before its own
				 // try, for example while creating the counter or the context.
				 try {
					 // run the task
					 runTask(asyncTask);
				 } finally {
					 // ensure that the task is removed from the set of active tasks
					 asyncTaskManager.taskFinished(asyncTask);
				 }
			 }
		 } catch (final Throwable t) {
			 logUncaughtException(t, null);
			 throw new RuntimeException(t);
		 } finally {
			 // Cleared before leaving so killThreadIfRunningTask, which needs a non-null thread,
			 // no longer stops this thread once it is exiting.
			 this.thread = null;
			 // ensure that this task runner is removed from the task manager
			 this.asyncTaskManager.removeTaskRunner(this);
		 }
	 }

	 /**
	  * Sets current task
	  * @param newCurrent
	  */
	 private void setCurrentTask(IAsynchronousTask newCurrent) {
		 // Uses the same monitor as killThreadIfRunningTask, so the kill check always sees a
		 // settled current task.
		 synchronized(this) {
			 this.currentTask = newCurrent;
		 }
	 }

	 /**
	  * @param task
	  */
	 private void runTask(IAsynchronousTask task) {
		 // One counter per task id; the finally records milliseconds divided by 1000, so 2500 ms
		 // is recorded as 2.5.
		 final IRangeCounter counterElapsed = counterService.createRangeCounter("asynchronous tasks", task.getTaskId(), "elapsed time (seconds)"); //$NON-NLS-1$ //$NON-NLS-2$
		 if (LOGGER.isDebugEnabled()) {
			 LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.StartingAsynchTask"), task.getComponentId(), task.getTaskId())); //$NON-NLS-1$
		 }
		 final long timeStart = System.currentTimeMillis();
		 // The copied context is cleared and filled with ADMIN identities only; the caller's
		 // context is saved and restored in the finally.
		 TeamServiceContext tsc = TeamServiceContext.duplicateContext();
         tsc.clear();
         tsc.setUserid("ADMIN"); //$NON-NLS-1$
         tsc.setContributorUUID(Contributor.ADMIN_UUID);
         tsc.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
         tsc.setContributorIdentities(new UUID [] { Contributor.ADMIN_UUID });
         tsc.setScenario(task);
         TeamServiceContext savedContext = TeamServiceContext.setCurrent(tsc);
         String originalThreadName = null;
		 try {
			 // The task is set before executeTask, so a kill request arriving during execution
			 // matches this runner.
			 setCurrentTask(task);
			 originalThreadName = this.addExtraInfoToThreadName();
			 task.executeTask();
		 }
		 catch (final ThreadDeath death) {
			 if (LOGGER.isDebugEnabled()) {
				 LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.KilledAsynchTask"), task.getComponentId(), task.getTaskId())); //$NON-NLS-1$
			 }
		 } catch (final Throwable exception) {
			 logUncaughtException(exception, task);
		 } finally {
			 // The name is restored and the current task cleared first, so a later kill request no
			 // longer matches; any cleanup failure is logged, not rethrown.
			 try {
				 this.restoreThreadName(originalThreadName);
				 setCurrentTask(null);
				 tsc.clear();
				 TeamServiceContext.setCurrent(savedContext);
				 final long timeElapsed = System.currentTimeMillis() - timeStart;
				 this.counterService.updateCounter(counterElapsed, timeElapsed / 1000d);
				 if (LOGGER.isDebugEnabled()) {
					 LOGGER.debug(NLS.bind(Messages.getServerString("AsynchronousTaskRunner.CompletingAsynchTask"), task.getComponentId(), task.getTaskId())); //$NON-NLS-1$
				 }
			 } catch (final Throwable t) {
				 logUncaughtException(t, null);
			 }
		 }
	 }

	 /**
	  * Turns "AsynchronousTaskRunner-3" into "AsynchronousTaskRunner-3 @@ 14:05" and returns the
	  * old name for restoreThreadName; it returns null, so no restore happens, when the separator
	  * is already present or renaming is refused.
	  */
	 private String addExtraInfoToThreadName() {
		 String currentName = Thread.currentThread().getName();
		 if (currentName.indexOf(THREAD_NAME_EXTRA_INFO_SEPARATOR) != -1) {
			 return null; // do not add more info
		 }
		 String requestTime = this.getRequestTime();
		 String without;
		 try {
			 without = NLS.bind("{0}{1}{2}", currentName, THREAD_NAME_EXTRA_INFO_SEPARATOR, requestTime); //$NON-NLS-1$
			 Thread.currentThread().setName(without);
		 } catch (final SecurityException e) {
			 return null;
		 }
		 return currentName;
	 }

	 private String getRequestTime() {
		 // A new formatter per call, since SimpleDateFormat must not be shared between threads;
		 // the time is in the default time zone.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
		 return dateFormat.format(new Date());
	 }

	 private void restoreThreadName(String originalThreadName) {
		 if (originalThreadName != null) {
			 try {
				 Thread.currentThread().setName(originalThreadName);
			 } catch (final SecurityException e) {
				 // ignore
			 }
		 }
	 }

	 /**
	  * @param taskToKill
	  * @return true if task was killed
	  */
	 public boolean killThreadIfRunningTask(IAsynchronousTask taskToKill) {
		 // Compares the task by identity, not equals; Thread.stop raises ThreadDeath inside
		 // runTask, which swallows it.
		 synchronized(this) {
			 if (this.currentTask == taskToKill && thread != null) {
				 this.thread.stop();
				 return true;
			 }
			 return false;
		 }
	 }
 }
