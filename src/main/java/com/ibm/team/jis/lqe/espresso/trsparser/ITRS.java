package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSVersion;

/**
 * A parsed TRS.
 */
public interface ITRS {
	
	/**
	 * Returns a proxy instance to the change log representing the TRS. This method performs no network fetches and does no validation of the log.
	 * @return A proxy handle to the change log representing the TRS
	 */
	public IChangeLogHandle getChangeLogHandle();

	
	/**
	 * Returns a proxy instance to the base resources. This method performs no network fetches and does no validation of any pages in the base resources. The {@link IBaseHandle#getCutoffEvent(com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor)} resolves the base if necessary. The base pages will only be fetched as the returned handle is iterated.
	 * @return A proxy handle to the base resources of this TRS.
	 */
	public IBaseHandle getBaseResourcesHandle();
	
	/**
	 * Gets the TRS Version
	 * @return The version of this TRS
	 */
	public TRSVersion getTrsVersion();
}
