package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;

/**
 * Service that provides the repository lock ID and whether it should be checked.
 */

public interface IRepoLockService {

	/**
	 * This method returns the repository lock ID. 
	 * @return Repository lock value 
	 * @throws InternalRepositoryException
	 */
	public String getRepoLockId() throws InternalRepositoryException;
	
	/**
	 * This method returns a boolean value identifying whether or not the server should perform the repository ID check. 
	 * @return true if the check should be performed 
	 * @throws InternalRepositoryException
	 */
	public boolean shouldCheckRepoLockIds() throws InternalRepositoryException;
}
