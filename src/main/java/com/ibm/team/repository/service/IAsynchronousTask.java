package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface defining the mechanism required by any asynchronous task that wants
 * to be performed during the maintenance mode of the repository.
 * 
 */
public interface IAsynchronousTask {

    /**
     * Returns a unique identifier for the task.
     */
    public String getTaskId();
    
    /**
     * Returns the id of the component registering this asynchronous task.
     */
    public String getComponentId();

    /**
     * Executes the task, to be called only while the repository is shut down.
     * 
     * @throws TeamRepositoryException
     */
    public void executeTask()
           throws TeamRepositoryException;
    
}
