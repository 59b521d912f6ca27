package com.ibm.team.repository.service.internal;

/**
 * Listens to the asynchronous task scheduler on behalf of the administration pages: it hears of
 * each scheduled and post-outermost-transaction task as the scheduler learns of it, of each change
 * in a task's state, and of the error a failed run ended with. Register it with
 * IAsynchronousTaskSchedulerAdminService.addAdminListener.
 */
public interface ISchedulerAdminListener {

    /**
     * The states a task goes through, as the scheduler reports them.
     */
    public enum STATES {
        NOT_SCHEDULED, SCHEDULED, WAITING, RUNNING, CANCELLED, ERROR
    }

    public void addScheduledTask(String componentId, String taskId, String runAsUser, long fixedDelay);

    public void removeScheduledTask(String componentId, String taskId);

    public void scheduledTaskUpdate(String componentId, String taskId, STATES state);

    public void addPostOutermostTransactionTask(String componentId, String taskId);

    public void removePostOutermostTransactionTask(String componentId, String taskId);

    public void postOutermostTransactionTaskUpdate(String componentId, String taskId, STATES state);

    /**
     * The message of the error that the task's last run ended with.
     */
    public void setError(String componentId, String taskId, String errorMessage);
}
