/*
 * Runs a scheduled server task as the admin user and hands it back to the scheduler after every
 * run until it is cancelled. executeTask first sets the current TeamServiceContext from the first
 * repository URL, then reports RUNNING to the admin service and calls the subclass's runTask. A
 * throwable from any of these steps is logged, and shouldRescheduleOnThrowable decides its effect:
 * a transient failure leaves the task live, while any other failure cancels it and reports ERROR.
 * The finally block reschedules whenever the cancelled flag is still false, so that flag is the
 * only thing that ends the cycle.
 */
package com.ibm.team.repository.service.async;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService;
import com.ibm.team.repository.service.internal.ISchedulerAdminListener;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This abstract class represents an automatically scheduled task.
 */
public abstract class AbstractAutoScheduledTask extends AbstractService implements IScheduledTask {

	/**
	 * Once true, executeTask stops rescheduling; it is set by a non-transient failure or from
	 * outside through setCancelled.
	 */
	private boolean isCancelled = false;

	private static final String FIXED_DELAY_PROPERTY_NAME = ".fixedDelay"; //$NON-NLS-1$

	private static final Log LOGGER = LogFactory.getLog(AbstractAutoScheduledTask.class);

	/**
	 * executeTask looks up both of these services through getService, so they must be available
	 * before it runs.
	 */
	public static List<Class<?>> getRequiredPrerequisiteServiceClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>(3);
		classes.add(IAsynchronousTaskSchedulerAdminService.class);
		classes.add(IAsynchronousTaskSchedulerService.class);
		return classes;
	}

	protected AbstractAutoScheduledTask() {
	}

	public long getFixedDelay() {
		String fixedDelayPropertyName = getFixedDelayPropertyName();
		// The property name is the task id followed by ".fixedDelay"; for example, task id "purge"
		// reads "purge.fixedDelay".
		Long fixedDelayValue = getLongConfigProperty(fixedDelayPropertyName);
		if (fixedDelayValue == null) {
			String pattern = Messages.getServerString("AbstractAutoScheduledTask.FixedDelayPropertyIsNotDefined"); //$NON-NLS-1$
			String message = NLS.bind(pattern, fixedDelayPropertyName);
			LOGGER.error(message);
			// A missing property is logged and reported as -1 instead of being thrown.
			return -1;
		}
		return fixedDelayValue.longValue();
	}

	public abstract String getTaskId();

	public final String getComponentId() {
		return super.getComponentId();
	}

	public final String getRunAsUserId() {
		return "ADMIN"; //$NON-NLS-1$
	}

	public final void executeTask() throws TeamRepositoryException {
		final String componentId = getComponentId();
		final String taskId = getTaskId();
		try {
			// A false result means no first repository URL was found, so runTask is skipped.
			boolean setupSucceeded = setupContext();
			if (setupSucceeded) {
				getAdminService().notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.RUNNING, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
				this.runTask();
			} else if (!this.isCancelled()) {
				// This is caught just below, and none of the transient checks accept it, so it
				// cancels the task.
				throw new IllegalStateException("The scheduled task failed to be setup, but was not canceled"); //$NON-NLS-1$
			}
		} catch (Throwable t) {
			String message;
			// A transient failure only logs, which leaves the flag false so the finally block
			// schedules the next run; any other failure cancels the task and notifies ERROR.
			if (shouldRescheduleOnThrowable(t)) {
				String pattern = Messages.getServerString("AbstractAutoScheduledTask.ExceptionExecutingTaskRestart"); //$NON-NLS-1$
				message = NLS.bind(pattern, taskId, componentId);
			} else {
				String pattern = Messages.getServerString("AbstractAutoScheduledTask.ExceptionExecutingTask"); //$NON-NLS-1$
				message = NLS.bind(pattern, taskId, componentId);
				this.setCancelled(true);
				getAdminService().notifyListenerOfStateChange(componentId, taskId, t, ISchedulerAdminListener.STATES.ERROR, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
			}
			this.getLog().error(message, t);
		} finally {
			// Runs after a normal finish and after a caught throwable alike.
			if (!this.isCancelled()) {
				this.getScheduler().schedule(componentId, taskId);
			}
		}
	}

	protected boolean shouldRescheduleOnThrowable(Throwable t) {
		if (t instanceof OutOfMemoryError) {
			return true;
		}
		if (t instanceof RetryableDatabaseException) {
			return true;
		}
		if (isSQL_08001_State(t)) {
			return true;
		}
		// Only the immediate cause is checked here, while the SQL state check walks the whole
		// cause chain.
		if (t instanceof DistributedOperationException || t.getCause() instanceof DistributedOperationException) {
			return true;
		}
		return false;
	}

	/**
	 * Walks the cause chain and returns true at the first SQLException whose SQLState is "08001".
	 */
	protected boolean isSQL_08001_State(Throwable t) {
		do {
			if (t instanceof SQLException) {
				SQLException sqle = (SQLException) t;
				if ("08001".equals(sqle.getSQLState())) { //$NON-NLS-1$
					return true;
				}
			}
			// Stops on a throwable that returns itself as its cause, so the loop cannot spin
			// forever.
			if (t == t.getCause()) {
				break;
			}
			t = t.getCause();
		} while (t != null);
		return false;
	}

	private final IAsynchronousTaskSchedulerAdminService getAdminService() {
		return getService(IAsynchronousTaskSchedulerAdminService.class);
	}

	private final boolean setupContext() {
		// The repository URL and the "ADMIN" user are stored in the thread's current context,
		// which runTask then runs under.
		String firstRepoURL = TeamServiceContext.getFirstRepoURL(this);
		if (firstRepoURL != null) {
			TeamServiceContext tsc = TeamServiceContext.getCurrent();
			tsc.setRepositoryURL(firstRepoURL);
			tsc.setUserid(getRunAsUserId());
			return true;
		}
		return false;
	}

	public final boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	protected abstract void runTask() throws TeamRepositoryException;

	/**
	 * A null task id becomes "null", giving the name "null.fixedDelay".
	 */
	private final String getFixedDelayPropertyName() {
		return new StringBuilder(String.valueOf(this.getTaskId())).append(FIXED_DELAY_PROPERTY_NAME).toString();
	}

	private final IAsynchronousTaskSchedulerService getScheduler() {
		return getService(IAsynchronousTaskSchedulerService.class);
	}
}
