package com.ibm.team.serversplit.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.serversplit.common.IServerSplitTask;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

import java.util.List;

/**
 * Source-side operations mostly come in pairs: a single-task form keyed by task UUID and an
 * all-tasks form. Restart applies only to FAILED tasks and purge only to COMPLETE tasks. Both
 * return newly created tasks rather than reusing the given one, so callers must track the returned
 * task IDs. The all-tasks forms may return an empty list. purgeServerSplit creates the task that
 * tracks a purge, while purge itself removes the copied projects' local data and puts the server
 * back into normal mode. startServerSplit copies items only and skips event processing.
 * skipTimestampCheck turns off the check that source and target clocks differ.
 */
public interface IServerSplitSourceService {

    /**
     * Returns <code>true</code> if a server split is in progress for the local server.
     *
     * @return <code>true</code> if a server split is in progress for the local server.
     */
    boolean isServerSplitInProgress() throws TeamRepositoryException;

    /**
     * Perform the first segment of a server split. This means we will only copy items to the target server and
     * otherwise skip any event processing.
     *
     *
     * @param projectDatas The project areas to split and their target repository URLs
     * @param adminUserId Local user id of an administrator who can log onto the target server locally.
     * @param skipTimestampCheck If true, do not use code to ensure there is a time difference between source and target server.
     * @throws TeamRepositoryException
     */
    void startServerSplit(final List<ServerSplitRestResourceBeans.ProjectAreaDataBean> projectDatas, final String adminUserId, final boolean skipTimestampCheck)
        throws TeamRepositoryException;

    /**
     * Suspend all server split tasks
     *
     * @throws TeamRepositoryException
     */
    void suspendAllServerSplitTasks() throws TeamRepositoryException;

    /**
     * Suspend server split
     *
     * @param taskId server split task uuid
     * @throws TeamRepositoryException
     */
    void suspendServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Resume all server split tasks
     *
     * @throws TeamRepositoryException
     */
    void resumeAllServerSplitTasks() throws TeamRepositoryException;

    /**
     * Resume server split task
     *
     * @param taskId server split task uuid
     * @throws TeamRepositoryException
     */
    void resumeServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Cancel server split
     *
     * @param taskId server split task uuid
     * @throws TeamRepositoryException
     */
    void cancelServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Cancel all server split tasks
     *
     * @throws TeamRepositoryException
     */
    void cancelAllServerSplitTasks() throws TeamRepositoryException;

    /**
     * Restart server split task
     *
     * @param taskId to restart
     * @return new serverSplitTask created to track the restart
     * @throws TeamRepositoryException
     */
    IServerSplitTask restartServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Restart all server split tasks for which taskState = FAILED
     *
     * @return list (could be empty) of the new serverSplitTasks created
     * @throws TeamRepositoryException
     */
    List<IServerSplitTask> restartAllServerSplitTasks() throws TeamRepositoryException;
    
    /**
     * Delete a Server Split Task
     * 
     * @param taskId the task Id
     * @throws TeamRepositoryException
     */
    void removeServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Delete all Server Split Tasks
     * 
     * @throws TeamRepositoryException
     */
    void removeAllServerSplitTasks() throws TeamRepositoryException;

    /**
     * Purge project from this source but only if the taskState is COMPLETE
     *
     * @param taskId to purge project
     * @return new serverSplitTask created to track the copy phase run as part of the purge process
     * @throws TeamRepositoryException
     */
    public IServerSplitTask purgeServerSplit(UUID taskId) throws TeamRepositoryException;

    /**
     * Purge all projects from this source but only those that have COMPLETE tasks
     *
     * @return list (could be empty) of the new serverSplitTasks created to complete the purge
     * @throws TeamRepositoryException
     */
    List<IServerSplitTask> purgeAllServerSplitTasks() throws TeamRepositoryException;

    /**
     * Purge all local data for any project that has already been copied. Put the server back into normal mode.
     *
     * @param taskId the server split task uuid
     * @throws TeamRepositoryException
     */
    void purge(final UUID taskId) throws TeamRepositoryException;

}
