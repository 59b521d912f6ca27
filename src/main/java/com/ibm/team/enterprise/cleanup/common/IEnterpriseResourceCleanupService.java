package com.ibm.team.enterprise.cleanup.common;

/**
 * Service for cleaning up obsolete resources.
 */
public interface IEnterpriseResourceCleanupService {

	/**
	 * Cleanup obsolete resources.
	 */
	public void cleanupObsoleteResources();

}
