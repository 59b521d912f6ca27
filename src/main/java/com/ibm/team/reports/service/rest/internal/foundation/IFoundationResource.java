package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.team.datawarehouse.service.repository.IRepositorySnapshotService;
import com.ibm.team.reports.service.rest.IRepositoryResource;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * Represents the Foundation resource.
 *
 */
public interface IFoundationResource extends IRepositoryResource {

	/**
	 * Returns the repository snapshot service.
	 * 
	 * @return repository snapshot service
	 */
	public IRepositorySnapshotService getRepositorySnapshotService();

	/**
	 * Gets the list of counter services.
	 * 
	 * @return list of counter services.
	 */
	public ICounterService[] getCounterServices(); 

	/**
	 * Gets the license counter service.
	 * 
	 * @return license counter service
	 */
	public ICounterService getLicenseCounterService() ;
	
	/**
	 * Returns the context manager service.
	 * 
	 * @return context manager service
	 */
	public IContextManagerService getContextManagerService();
}
