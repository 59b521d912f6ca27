package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.client.ScanResultTrend;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides interface to work with all supported SCD scan-related concepts. 
 * <p>
 * <b>Note:</b> It is strongly encouraged to invoke client services through the {@link IClientLibraryService} facility. 
 * The particular implementation that supports SCD scan can be obtained through 
 * {@link IClientLibraryService.getClientLibrary(Class)}. For example,
 * 
 * <pre>
 *     IScdClient scdClient = (IScdClient) teamRepository.getClientLibrary(IScdClient.class);
 * </pre>
 * 
 * </p>
 * 
 * @see ITeamRepository.getClientLibrary() 
 */

public interface IScdClient {
	// Scan Configuration Operations
	
	/**
	 * Save an SCD scan configuration.
	 * 
	 * @param scanConfiguration  The scan configuration object.
	 * @return The scan configuration object that has been saved.
	 * @throws TeamRepositoryException
	 */
	IScanConfiguration saveScanConfiguration(IScanConfiguration scanConfiguration)
			throws TeamRepositoryException;
	
	/**
	 * Create Default Scan Configuration for the specified stream.
	 * @param workspace The stream associated with the default configuration.
	 * @return The default scan configuration object.
	 */
	IScanConfiguration createDefaultScanConfiguration(IWorkspace workspace);
	
	/**
	 * Create and save a default scan configuration for the specified stream.
	 * @param workspace  The stream to answer a scan configuration for.
	 * @return The default scan configuration object that has been saved.
	 */
	IScanConfiguration createAndSaveDefaultScanConfiguration(IWorkspace workspace) throws TeamRepositoryException;

	/**
	 * Delete a scan configuration.
	 * @param scanConfiguration  The scan configuration to delete.
	 * @throws TeamRepositoryException 
	 */	
	void deleteScanConfiguration(IScanConfiguration scanConfiguration) throws TeamRepositoryException;
	
  	/**
  	 * Get the scan configuration associated with a workspace.
  	 * @param workspaceHandle  The workspace handle to filter by.
  	 * @return The saved scan configuration associated with the given workspace.
  	 */
	IScanConfiguration getScanConfiguration(IWorkspaceHandle workspaceHandle) throws TeamRepositoryException;

	/**
	 * Get all configurations that exist in the system.
	 * @throws TeamRepositoryException 
	 */
	IScanConfiguration[] getAllScanConfigurations() throws TeamRepositoryException;
	
	/**
	 * Get a list of scan configurations for the given workspaces.
	 * @param workspaceHandles  The workspace handles to filter by.
	 * @return The scan configurations of the given workspaces.
	 */
	public IScanConfiguration[] getScanConfigurations(final IWorkspaceHandle[] workspaceHandles) throws TeamRepositoryException;
	
	// Scan Request Operations
	
    /**
	 * Request a scan based on the specified scan request.
     * @param scanRequest  The scan request.
     * @param monitor  The progress monitor for request scan operation.
     * @return The resulting scan request.
     */
	IScanRequest requestScan(IScanRequest scanRequest, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Create a build scan request.
	 * @param scanConfiguration  The scan configuration.
	 * @param buildResultHandle  The build result handle .
	 * @param reset  The flag for full scan.
	 */
	IScanRequest createBuildScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle buildResultHandle, boolean reset) throws TeamRepositoryException;
	
    /**
	 * Query and return all scan results based on the specified scan configurations list.
     * 
     * @param scanConfigurationHandles  The list of scan configurations handles to get scan results for.
     * @return An array of related scan results; empty if no handles are given.
     */
	IScanResult[] queryScanResults(List<IScanConfigurationHandle> scanConfigurationHandles) throws TeamRepositoryException;
	
	
	/**
	 * Execute an SCD query.
	 * 
	 * @param queryXML  The query.
	 * @param rowLimit  The maximum number of rows.
	 * @param progressMonitor  The progress monitor.
	 * @return The query result as an atom feed.
	 * @throws TeamRepositoryException
	 */
	String executeScdQuery(String queryXML, int rowLimit, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	
	/**
	 * Queries and returns trend results where each scan result in the trend is associated with
	 * the scan request that generated it.
	 * 
	 * @param scanResultHandle  Handle to the scan result that is the anchor for the returned trend results.
	 * @param maxProjectedScanResults  The maximum number of scan results that may exist in the returned trend.
	 * Note that the returned trend could possibly include less scan results than this number.
	 * @param monitor  The progress monitor for the query.
	 */
	List<ScanResultTrend> queryScanResultTrends(IScanResultHandle scanResultHandle, int maxProjectedScanResults, IProgressMonitor monitor) 
			throws TeamRepositoryException;
	
	/**
	 * Get all of the request related to this scan configurations 
	 * @param scanConfiguration
	 * @throws TeamRepositoryException
	 */
	 List<IScanRequestHandle> getScanRequests(IScanConfiguration scanConfiguration) 
		throws TeamRepositoryException;
	 
	 /**
	  * Get all of the scan requests with dangling references.
	  * 
	  * @return Return the list of orphan scan requests.
	  * @throws TeamRepositoryException
	  */
	 List<IScanRequestHandle> getScanRequestOrphans() throws TeamRepositoryException;
     
	/**
	 * Delete a scan request.
	 * @param scanRequest
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	void deleteScanRequest(IScanRequest scanRequest, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Delete a list of scan requests.
	 * @param scanRequestHandle
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	void deleteScanRequests(List<IScanRequestHandle> scanRequestHandle, IProgressMonitor monitor)
		throws TeamRepositoryException;
	
	/**
	 * Deletes a list of scan results.
	 * 
	 * @param scanRequestHandle
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	void deleteScanResults(List<IScanResultHandle> scanRequestHandle, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * Cancel the scan result.
	 * 
	 * @param scanResultHandle
	 * @throws TeamRepositoryException
	 */
	void cancelScanResults(IScanResultHandle scanResultHandle) throws TeamRepositoryException;
}
