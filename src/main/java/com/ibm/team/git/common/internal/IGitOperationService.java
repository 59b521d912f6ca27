package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Plain-value form of the push and access checks. Neither method returns a result; a rejected push
 * or a refused user is reported only by throwing TeamRepositoryException.
 */
public interface IGitOperationService {
	/**
	 * Verify that the commits can be pushed.
	 * @param repositoryKey
	 * @param pushInfo
	 * @throws TeamRepositoryException If the push is not valid or the validation fails.
	 */
    public void validatePush(String repositoryKey, PushCommitInfo pushInfo)
    throws TeamRepositoryException;  

    /**
     * Verify that the user is authorized to connect to the specified Git repository.
     * @param gitUser
     * @throws TeamRepositoryException
     */
    public void validateAccess( String gitUser)
    throws TeamRepositoryException;

}
