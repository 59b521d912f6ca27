package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The administrative side of the asynchronous task scheduler: listeners that follow the tasks
 * and their states, and the notifications that the scheduler and the tasks send them.
 */
public interface IAsynchronousTaskSchedulerAdminService {

    /**
     * The kind of task a notification is about.
     */
    public enum TaskType {
        SCHEDULED, POST_TRANSACTION
    }

    /**
     * Adds a listener; it is told at once of the tasks already known.
     */
    public void addAdminListener(ISchedulerAdminListener listener);

    public void removeAdminListener(ISchedulerAdminListener listener);

    /**
     * Tells the listeners that the task has entered the given state; the throwable, when not null,
     * is the error that the task's run ended with.
     */
    public void notifyListenerOfStateChange(String componentId, String taskId, Throwable t, ISchedulerAdminListener.STATES state, TaskType taskType) throws TeamRepositoryException;

    public void notifyListenerOfScheduledTaskAdded(String componentId, String taskId, String runAsUser, long fixedDelay);

    public void notifyListenerOfScheduledTaskRemoved(String componentId, String taskId);
}
