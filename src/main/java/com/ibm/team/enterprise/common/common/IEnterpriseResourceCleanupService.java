package com.ibm.team.enterprise.common.common;

/**
 * Service for removing resources associated with a collaboration that has synched to the build repository. 
 */
public interface IEnterpriseResourceCleanupService extends IEnterpriseService {
	
	/**
	 * Removes resources that are no longer needed.
	 */
	public void cleanupObsoleteResources();
	
}
