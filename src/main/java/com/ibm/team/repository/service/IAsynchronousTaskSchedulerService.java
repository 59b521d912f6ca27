package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface defining the management operations for scheduling/unscheduling
 * asynchronous tasks that will run while the repository is down.
 * 
 */
public interface IAsynchronousTaskSchedulerService {

    /**
     * Schedule an async task with the specified task identifier, which should
     * correspond to the "getTaskId()" of the IAsynchronousTask implementation.
     * 
     * @throws TeamRepositoryException
     */
    public void schedule(String taskId, String serviceId)
            throws TeamRepositoryException;
    
    /**
     * Unschedule an async task with the specified task identifier, which should
     * correspond to the "getTaskId()" of the IAsynchronousTask implementation.
     * 
     * @throws TeamRepositoryException
     */
    public void unschedule(String taskId, String serviceId)
            throws TeamRepositoryException;
}
