package com.ibm.team.enterprise.scd.internal.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * <IBackgroundScanRequestCreatorService> 
 *     
 */
public interface IBackgroundScanRequestCreatorService
{
    /**
     * Method createBackgroundScanRequests. Creates scan requests for the scan
     * configurations that are flagged as background scanning enabled.
     * 
     * @throws TeamRepositoryException
     */
	public void createBackgroundScanRequests() throws TeamRepositoryException;
}
