package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.ecore.EObject;

public interface IInternalAsynchronousTaskSchedulerService {

    /**
     * Name of the configuration property behind the scheduler's migration mode.
     */
    public static final String CONFIG_PROPERTY_DURING_MIGRATION = "scheduler.migration.mode.enabled"; //$NON-NLS-1$

    /**
     * The two single UUID parameters take null for their defaults, as their names state: default
     * task id, and no chained task. returnBeforeComplete controls whether the call waits for the
     * task to finish.
     */
    public void executeTaskNow(String taskName, String description, EObject[] modelObjects, boolean returnBeforeComplete, boolean isRetry, String levelOfPersistence, UUID taskIdNullUseDefaultsOtherwise, UUID chainedTaskIdNullForNoChains,
            UUID[] eventsIds) throws TeamRepositoryException;

    /**
     * Suspends the scheduling of tasks. Tasks will still be executed if scheduled by user actions elsewhere.
     */
    public void suspendScheduledTaskExecution();

    /**
     * Resumes the scheduling of tasks. This will immediately place on ready queues all tasks loaded immediately following
     * {@link IInternalAsynchronousTaskSchedulerService} {@link #suspendScheduledTaskExecution()}.
     */
    public void resumeScheduledTaskExecution();

    /**
     * Return if the scheduler is in migration mode
     */
    public boolean schedulerMigrationModeEnabled();

}
