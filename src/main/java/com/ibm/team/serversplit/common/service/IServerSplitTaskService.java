package com.ibm.team.serversplit.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;

/**
 * Task lifecycle as driven from the source server. A create method makes a task (analyze, copy or
 * purge; createTask is deprecated), startQueuedTasks moves a QUEUED task to STARTED, and
 * runQueuedTasks runs a STARTED task. Only one task is current for a given source and target URL
 * pair, which getCurrentActiveTask returns or gives null for. projectAreaNames is a single string:
 * for analysis it may be a comma-separated list, and for copying it may hold names or project area
 * UUIDs. updateTask changes state and phase in one transaction. Calling updateTaskState and then
 * updateTaskPhase uses two transactions and can leave a task with a new state but its old phase if
 * the second call fails. The update methods return the updated task, and callers should continue
 * with that returned object. endTask covers both FAILURE and COMPLETION. Most methods are meant to
 * be called only on the source server.
 */
public interface IServerSplitTaskService {

    /**
     * This constant is null, so passing it passes null, and any comparison against it is just a
     * null check. Code that tests for it cannot tell a request for all tasks apart from a missing
     * task reference.
     */
    static public final IServerSplitTask ALL_TASKS_FOR_SUSPENSION = null;

    /**
     * Returns the current task (there could be only one) that is targeting the target server, or <code>null</code>
     * if there is no current task involving the target server.
     *
     * @return The current task that is targeting the target server or <code>null</code>
     * @throws TeamRepositoryException
     */
    public IServerSplitTask getCurrentActiveTask(String sourceURL, String targetURL) throws TeamRepositoryException;

    /**
     * Return a task persistent object from the data base based on the task's UUID
     *
     * @param taskUUID The UUID of the task
     * @throws TeamRepositoryException
     */
    public IServerSplitTask getTaskById(UUID taskUUID) throws TeamRepositoryException;

    /**
     * Creates a new task.
     *
     * This should be run only from the source server.
     *
     * @param sourceURL
     *            The URL of the source server for these project areas
     * @param targetURL
     *            The URL of the target server for these project areas
     * @param userId
     *            User Id of the requesting user on the source server
     * @param projectAreaNames
     *            The project areas this task should contain
     * @return A new task representing this set of projects
     * @throws TeamRepositoryException
     */
    @Deprecated
    public IServerSplitTask createTask(String sourceURL, String targetURL, String userId, String projectAreaNames) throws TeamRepositoryException;

    /**
     * Creates a new task.
     * Task is run to analyze the project area for potential issues BEFORE it is copied over to the target server.
     *
     * This should be run only from the source server.
     *
     * @param sourceURL
     *            The URL of the source server for these project areas
     * @param targetURL
     *            The URL of the target server for these project areas
     * @param projectAreaNames
     *            This is the name of the project area to analyze - can be comma seperated list
     * @return A new task representing these projects
     * @throws TeamRepositoryException
     */

    public IServerSplitTask createAnalyzeProjectTask(String sourceURL, String targetURL, String projectAreaNames)
        throws TeamRepositoryException;

    /**
     * Creates a new task.
     *
     * This should be run only from the source server.
     *
     * @param sourceURL
     *            This is the URL of the source server where the project area(s) will be copied from
     * @param targetURL
     *            This is the URL of the target server where the project area(s) will be copied to
     * @param userId
     *            Local user Id of the requesting administrator on the source server.
     * @param projectAreaNames
     *            This is the list of project area names to copy. Alternatively, it can also be a list of project area
     *            UUID's
     * @return new task representing the project area copy operation
     * @throws TeamRepositoryException
     */
    public IServerSplitTask createCopyTask(String sourceURL, String targetURL, String userId, String projectAreaNames)
        throws TeamRepositoryException;

    /**
     * Creates a new task.
     * Task is run to remove project area data from source server AFTER it is copied over to the target server (with
     * it's original item IDs intact).
     *
     * This should be run only from the source server.
     *
     * @param sourceURL
     *            The URL of the source server for these project areas
     * @param targetURL
     *            The URL of the target server for these project areas
     * @param projectAreaNames
     *            This is the name of the project area to purge from the local source server.
     * @return A new task representing these projects
     * @throws TeamRepositoryException
     */

    public IServerSplitTask createPurgeProjectTask(String sourceURL, String targetURL, String projectAreaNames)
        throws TeamRepositoryException;

    /**
     * Updates the state of a task
     *
     * This should be run only from the source server.
     *
     * @param task
     *            The task to update
     * @param state
     *            The new state for the task
     * @throws TeamRepositoryException
     */
    public IServerSplitTask updateTaskState(IServerSplitTask task, ServerSplitState state)
        throws TeamRepositoryException;

    /**
     * Update the phase of a task
     *
     * This should be run only from the source server.
     *
     * @param task
     *            The task to update
     * @param phase
     *            The new phase for the task
     * @throws TeamRepositoryException
     */
    public IServerSplitTask updateTaskPhase(IServerSplitTask task, ServerSplitPhase phase)
        throws TeamRepositoryException;

    /**
     * Update a ServerSplitTask object's target state and phase together so this is all done in one transaction
     * 
     * @param taskToUpdate
     * @param targetState
     * @param targetPhase
     * @return updated task
     * @throws TeamRepositoryException
     */
    public IServerSplitTask updateTask(IServerSplitTask taskToUpdate, ServerSplitState targetState,
        ServerSplitPhase targetPhase) throws TeamRepositoryException;
    
    /**
     * Starts a specific Task
     *
     * This should be run only from the source server.
     *
     * @param task
     *            The task to start
     * @throws TeamRepositoryException
     */
    public void startTask(IServerSplitTask task) throws TeamRepositoryException;

    /**
     * Runs a specific Task
     *
     * This should be run only from the source server.
     *
     * @param task
     *            The task to run
     * @throws TeamRepositoryException
     */
    public void runTask(IServerSplitTask task) throws TeamRepositoryException;
    
    /**
     * Starts up a task from a QUEUED state
     *
     * This should be run only from the source server.
     *
     * @return If currently no tasks running, return the newly started task
     * @throws TeamRepositoryException
     */
    public IServerSplitTask startQueuedTasks() throws TeamRepositoryException;

    /**
     * Runs up a task from a STARTED state
     *
     * This should be run only from the source server.
     *
     * @return If currently no tasks running, return the current task that should now be running
     * @throws TeamRepositoryException
     */
    public IServerSplitTask runQueuedTasks() throws TeamRepositoryException;

    /**
     * Cancel a given Task
     * 
     * This should be run only from the source server
     * 
     * @param taskToCancel
     * @throws TeamRepositoryException
     */
    public void cancelTask(IServerSplitTask taskToCancel) throws TeamRepositoryException;
    
    /**
     * Ends a given task - marked as a FAILURE or COMPLETION
     * 
     * @param taskToEnd
     * @throws TeamRepositoryException
     */
    public void endTask(IServerSplitTask taskToEnd) throws TeamRepositoryException;

    /**
     * Delete a task from the database
     * 
     * @param taskToDelete
     * @throws TeamRepositoryException
     */
    public void deleteTask(IServerSplitTask taskToDelete) throws TeamRepositoryException;    
    
    /**
     * Suspend all tasks that are currently started or running
     *
     * This should be run only from the source server.
     * @param taskToSuspend
     *
     * @throws TeamRepositoryException
     */
    public void suspendTask(IServerSplitTask taskToSuspend) throws TeamRepositoryException;

    /**
     * Resume a single task
     * 
     * This should be run only from the source server.
     * @param taskToResume
     * 
     * @throws TeamRepositoryException
     */
    public void resumeTask(IServerSplitTask taskToResume) throws TeamRepositoryException;
    
    /**
     * Purge a task
     *
     * This should be run only from the source server.
     *
     * @param taskToPurge is the task to perform the purge operation on
     * @throws TeamRepositoryException
     */
    public void purgeTask(IServerSplitTask taskToPurge) throws TeamRepositoryException;
    
    /**
     * Run a pre copy analysis of a proposed project area that is about to be copied to the target server.
     * 
     * 
     * @throws TeamRepositoryException
     */
    public void analyzeTask(IServerSplitTask taskAreasToAnalyze) throws TeamRepositoryException;
    

    /**
     * Copies a set of project areas to another repository
     *
     * This should be run only from the source server.
     *
     * @param taskToCopy
     *            the task containing the IServerSplitProjectArea for the project areas to copy
     * @param remoteAdminUserId
     *            the administrator user id to use on the target server
     * @throws TeamRepositoryException
     */
    public void copyTask(IServerSplitTask taskToCopy, String remoteAdminUserId) throws TeamRepositoryException;

}
