package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Provides a service to send a database heartbeat.
 * It also allows to query the age of the last database heartbeat. If heartbeats are disabled or not supported,
 * or the age cannot be queried, the age is treated as infinite. 
 */
public interface IDbHeartbeatService {

    /**
     * Do a heartbeat. This is not done (= the method return normally) if {@link #isEnabled()} is false.
     */
    public void doBeat() throws TeamRepositoryException;

    /**
     * See {@link IDbHeartbeatService}. Returns Integer.MAX_VALUE when no age is available
     * @return the age of the last heartbeat
     */
    public int getHeartbeatAge() throws TeamRepositoryException;

    /**
     * Set the configuration property to 'true'
     */
    public void enable();

    /**
     * Set the configuration property to 'false'
     */
    public void disable();

    /**
     * Return true if the database heartbeat should be performed.
     * 
     * @see #doBeat()
     * 
     * @return true if a heartbeat should be performed
     */
    public boolean isEnabled() throws TeamRepositoryException;

}
