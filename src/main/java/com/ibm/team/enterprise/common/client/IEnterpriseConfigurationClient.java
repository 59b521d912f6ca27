package com.ibm.team.enterprise.common.client;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This the client interface for the Enterprise Configuration Service.
 */
public interface IEnterpriseConfigurationClient {

	/**
	 * Fetches the enterprise configuration item with the specified fields.
	 * 
	 * @param ecHandle
	 *            the handle of the item to fetch
	 * @param fields
	 *            a list of field names for all the fields to be populated in
	 *            the resulting copy of the item
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is unwanted
	 * @return the configuration, or <code>null</code> if none exist
	 * @throws TeamRepositoryException
	 *             if a runtime error occurs. Reasons include:
	 *             <ul>
	 *             <li> the item does not exist in the team repository </li>
	 *             <li> an invalid item handle is passed </li>
	 *             <li> the caller is not authorized </li>
	 *             </ul>
	 */
	public IEnterpriseConfiguration fetch(IEnterpriseConfigurationHandle ecHandle,
			List<String> fields, IProgressMonitor monitor) throws TeamRepositoryException;

	
	/**
	 * Fetches a complete enterprise configuration item.
	 * 
	 * @param ecHandle
	 *            the handle of the item to fetch
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is unwanted
	 * @return the configuration, or <code>null</code> if none exist
	 * @throws TeamRepositoryException
	 *             if a runtime error occurs. Reasons include:
	 *             <ul>
	 *             <li> the item does not exist in the team repository </li>
	 *             <li> an invalid item handle is passed </li>
	 *             <li> the caller is not authorized </li>
	 *             </ul>
	 */
	public IEnterpriseConfiguration fetchComplete(IEnterpriseConfigurationHandle ecHandle,
			IProgressMonitor monitor) throws TeamRepositoryException;
	
	
	/**
	 * Fetches the Enterprise Configuration for a given ProjectArea
	 * 
	 * @param projectHandle
	 *            the handle of the project area for which to fetch
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is unwanted
	 * @return the configuration for the given project
	 * @throws TeamRepositoryException
	 *             if a runtime error occurs. Reasons include:
	 *             <ul>
	 *             <li> an invalid project handle is passed </li>
	 *             <li> the caller is not authorized </li>
	 *             </ul>
	 */
	public IEnterpriseConfiguration fetchProjectArea(IProjectAreaHandle projectHandle,
			IProgressMonitor monitor) throws TeamRepositoryException;
	
	
	/**
	 * Saves the given enterprise configuration in the team repository.
	 * 
	 * @param ec
	 *            an enterprise configuration item to be saved
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is unwanted
	 * @return the handle to the saved enterprise configuration item
	 * @throws TeamRepositoryException
	 *             if a runtime error occurs. Reasons include:
	 *             <ul>
	 *             <li> the item does not exist in the team repository </li>
	 *             <li> an invalid item handle is passed </li>
	 *             <li> the caller is not authorized </li>
	 *             </ul>
	 */
	public IEnterpriseConfigurationHandle save(IEnterpriseConfiguration ec, IProgressMonitor monitor)
			throws TeamRepositoryException;
	

}
