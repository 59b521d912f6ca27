package com.ibm.team.repository.service.async;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService;
import com.ibm.team.repository.service.internal.ISchedulerAdminListener;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * <p>
 * This is a base class that implements most of the common logic required to run a scheduled task.
 * </p>
 * 
 * It automatically takes care of getting the first running repository URL, setting up the admin user context,
 * rescheduling the task and cleanly shutting off the task if the user needs it to do so.
 */
public abstract class AbstractAutoScheduledTask extends AbstractService implements IScheduledTask {

    /**
     * Once true, executeTask stops putting the task back on the scheduler. Only setCancelled
     * clears it.
     */
    private boolean isCancelled = false;

    private static final String FIXED_DELAY_PROPERTY_NAME = ".fixedDelay"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(AbstractAutoScheduledTask.class);
    
    /**
     * @return defaults that should be overwritten if necessary
     */
    public static List<Class<?>> getRequiredPrerequisiteServiceClasses() {
    	// A new list is built on every call, so a subclass can add its own prerequisites to the
    	// result.
    	List<Class<?>> classes = new ArrayList<Class<?>>(3);
    	classes.add(IAsynchronousTaskSchedulerAdminService.class);
    	classes.add(IAsynchronousTaskSchedulerService.class);
    	classes.add(IContributorService.class);
    	return classes;
    }

    protected AbstractAutoScheduledTask() {
    }
    
    /**
     * Returns the fixed delay to use between task executions. This setting is required
     * and will be read from the configuration property named after the task id followed by .fixedDelay.
     * This will return a -1 if the property is not defined.
     */
    public long getFixedDelay() {
    	String fixedDelayPropertyName = getFixedDelayPropertyName();
		Long fixedDelayValue = getLongConfigProperty(fixedDelayPropertyName);
		// A missing property is logged as an error and reported as -1 rather than thrown.
		if (fixedDelayValue == null) {
			String pattern = Messages.getServerString("AbstractAutoScheduledTask.FixedDelayPropertyIsNotDefined"); //$NON-NLS-1$
			String message = NLS.bind(pattern, new Object[] { fixedDelayPropertyName });
			LOGGER.error(message);
			return -1;
		}
		return fixedDelayValue.longValue();
    }

	@Override
	public final String getComponentId() {
		return super.getComponentId();
	}

    /**
     * @return the user that the task will be ran as by the framework. Defaults to ADMIN. Cannot be overridden.
     */
    public final String getRunAsUserId() {
        return "ADMIN"; //$NON-NLS-1$
    }

    
    /**
     * Order matters: the context is set before listeners hear RUNNING and before runTask runs. Any
     * Throwable, including the IllegalStateException below, is logged, marks the task cancelled
     * and is reported as ERROR. A failed run is therefore never rescheduled, while a normal run is
     * put back on the scheduler in finally.
     */
    public final void executeTask() throws TeamRepositoryException {
		String componentId = getComponentId();
		String taskId = getTaskId();

        try {
        	boolean setupSucceeded = setupContext();
        	if (setupSucceeded) {
        		getAdminService().notifyListenerOfStateChange(componentId, taskId, null, ISchedulerAdminListener.STATES.RUNNING, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
        		runTask();
        	} else if (!isCancelled()) {
        		throw new IllegalStateException("The scheduled task failed to be setup, but was not canceled");
        	}
        } catch (Throwable t) {
			String template = Messages.getServerString("AbstractAutoScheduledTask.ExceptionExecutingTask"); //$NON-NLS-1$
            String message = NLS.bind(template, new Object[] {taskId, componentId});
            getLog().error(message, t);
            // This must happen before the finally block, which reschedules only tasks that are not
            // cancelled.
            setCancelled(true);
            getAdminService().notifyListenerOfStateChange(componentId, taskId, t, ISchedulerAdminListener.STATES.ERROR, IAsynchronousTaskSchedulerAdminService.TaskType.SCHEDULED);
        } finally {
        	if (!isCancelled()) {
        		getScheduler().schedule(componentId, taskId);
        	}
        }
    }
    
    private final IAsynchronousTaskSchedulerAdminService getAdminService() {
    	return getService(IAsynchronousTaskSchedulerAdminService.class);
    }
    
    private final boolean setupContext() throws TeamRepositoryException {
        // Without a running repository there is no context to set, and false is returned without
        // touching the current TeamServiceContext.
        String firstRepoURL = TeamServiceContext.getFirstRepoURL(this);
        if (firstRepoURL != null){
            TeamServiceContext tsc = TeamServiceContext.getCurrent();
            tsc.setRepositoryURL(firstRepoURL);
            tsc.setUserid(getRunAsUserId());
            return true;
        } else {
        	return false;
        }
    }

    public final boolean isCancelled() {
        return isCancelled;
    }

    public final void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * @return your desired task id
     */
    public abstract String getTaskId();
    
    /**
     * Execute the task. Implementers need only concerns themselves with the actual task,
     * everything else is handled by the framework.
     */
    protected abstract void runTask() throws TeamRepositoryException;
    
    private final String getFixedDelayPropertyName() {
    	// For task id "purge" this gives "purge.fixedDelay". A null id gives "null.fixedDelay".
    	return new StringBuilder(String.valueOf(getTaskId())).append(FIXED_DELAY_PROPERTY_NAME).toString();
    }
    
    private final IAsynchronousTaskSchedulerService getScheduler() {
    	return getService(IAsynchronousTaskSchedulerService.class);
    }
    
}
