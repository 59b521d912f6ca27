package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * This service can be used to obtain the current accurate time of the server.
 */
public interface ITimeService {
    
    /**
     * Retrieves the current time of the server in milliseconds since the epoch.
     * @return the current time in milliseconds since the epoch 
     * @throws TeamRepositoryException on error retrieving the time
     */
    long getCurrentTimeMillis() throws TeamRepositoryException;

    /**
     * Retrieves the current time of the server as a timestamp 
     * @return the current time
     * @throws TeamRepositoryException on error retrieving the time
     */
    Timestamp getCurrentTimestamp() throws TeamRepositoryException;
}
