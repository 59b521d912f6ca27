package com.ibm.team.enterprise.scd.internal.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * <Request Dispatch Service> 
 *     
 */
public interface IRequestDispatchService
{
    /**
     * Method schedule. Schedules the pending scan requests.
     * 
     * @throws TeamRepositoryException
     */
	public void schedule() throws TeamRepositoryException;
}
