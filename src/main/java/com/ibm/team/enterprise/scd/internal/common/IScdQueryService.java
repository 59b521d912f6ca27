package com.ibm.team.enterprise.scd.internal.common;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * <IScdQueryService>
 * 
 *     
 */
public interface IScdQueryService
{
	/* Query a workspace's scan configuration. 
	 * @param workspace
	 * @return IScanConfiguration
	 * 
	 * @throws TeamRepositoryException*/
	public IScanConfiguration queryScanConfiguration(IWorkspaceHandle workspace) throws TeamRepositoryException;

	/**
	 * Method getAllScanConfigurations
     * Query all scan configurations
	 * @return IScanConfiguration[]
	 * 
	 * @throws TeamRepositoryException
	 */
	public IScanConfiguration[] getAllScanConfigurations() throws TeamRepositoryException;

	/**
	 * Method getScanConfigurations
     * Query a subset of scan configurations
	 * @param workspaces
	 * @return IScanConfiguration[]
	 * 
	 * @throws TeamRepositoryException
	 */
	public IScanConfiguration[] getScanConfigurations(IWorkspaceHandle[] workspaces) throws TeamRepositoryException;

    /**
     * Method getAllBackgroundEnabledScanConfigurations. Query all scan configurations enabled for
     * background scanning.
     * 
     * @return IScanConfiguration[]
     * @throws TeamRepositoryException
     */
	public IScanConfiguration[] getAllBackgroundEnabledScanConfigurations() throws TeamRepositoryException;

    /**
     * Method getAllPendingScanRequests. Query all pending scan requests in the repository.
     * 
     * @return IScanRequest[]
     * @throws TeamRepositoryException
     */
	public IScanRequest[] getAllPendingScanRequests() throws TeamRepositoryException;

    /**
     * Method getAllObsoleteScanRequests. Query all obsolete scan requests in the repository.
     * 
     * @return IScanRequestHandle[]
     * @throws TeamRepositoryException
     */
	public IScanRequestHandle[] getAllObsoleteScanRequests() throws TeamRepositoryException;

	/**
	 * Method getCurrentProgressBackgroundScans gets the current running background scan requests
	 *
	 * @param scanConfiguration
	 *
	 * @return IScanRequestHandle[]
	 *
	 * @throws TeamRepositoryException
	 */
	public IScanRequestHandle[] getCurrentProgressBackgroundScans(
			IScanConfigurationHandle scanConfiguration) throws TeamRepositoryException;

    /**
     * Method queryScanRequestsWithDanglingReferences. Query the most recent "maxRequests" scan requests with 
     * danging references to workspaces, components, baselines, scan responsibility.
     *
     * @param maxRequests
     * @return IScanRequestHandle[]
     * @throws TeamRepositoryException
     */
    public IScanRequestHandle[] queryScanRequestsWithDanglingReferences(int maxRequests) throws TeamRepositoryException;

    /**
     * Method queryAllScanRequests. Query all scan requests for a given scan
     * configuration
     * 
     * @param scanConfiguration
     * @return IScanRequestHandle[]
     * @throws TeamRepositoryException
     */
	public IScanRequestHandle[] queryAllScanRequests(IScanConfigurationHandle scanConfiguration) throws TeamRepositoryException;

	/**
	 * Method queryAllScanResultsInAsc gets all scan results from the oldest in ascending order
	 *
	 * @param scanConfiguration - cannot be null
	 * @param scanState - can be null
	 * @param scanStatus - can be null
	 *
	 * @return scan result[]
	 *
	 * @throws TeamRepositoryException
	 */
	public IScanResult[] queryAllScanResultsInAsc(
			IScanConfigurationHandle scanConfiguration, ScanState scanState, ScanStatus scanStatus)
					throws TeamRepositoryException;
	
	/**
	 * Method queryAllScanResultsInDsc gets all scan results from the latest in decending order
	 *
	 * @param scanConfiguration - cannot be null
	 * @param scanState - can be null
	 * @param scanStatus - can be null
	 *
	 * @return scan result[]
	 *
	 * @throws TeamRepositoryException
	 */
	public IScanResult[] queryAllScanResultsInDsc(
			IScanConfigurationHandle scanConfiguration, ScanState scanState, ScanStatus scanStatus)
					throws TeamRepositoryException;

    /**
     * Method queryAllScanResults. Query all scan results for a given set of
     * scan configurations
     * 
     * @param scanConfigurations
     * @return IScanResult[]
     * @throws TeamRepositoryException
     */
	public IScanResult[] queryAllScanResults(IScanConfigurationHandle[] scanConfigurations) throws TeamRepositoryException;

	/**
	 * Method queryNextScanResults query subsequent scan results.  Scan results with next.getCreated() &lt; last.getCreated(), ordered by descending creation.
	 *
	 * @param last 
	 * @param maxResults
	 *
	 * @return scan result[]
	 *
	 * @throws TeamRepositoryException
	 */
	public IScanResult[] queryNextScanResults(IScanResultHandle last, int maxResults)  throws TeamRepositoryException;

	/**
	 * Method queryPreviousScanResults query previous scan results.  Scan results with next.getCreated() &gt; last.getCreated(), ordered by ascending creation.
	 *
	 * @param first 
	 * @param maxResults
	 *
	 * @return scan result[]
	 *
	 * @throws TeamRepositoryException
	 */
	public IScanResult[] queryPreviousScanResults(IScanResultHandle first, int maxResults)  throws TeamRepositoryException;

    /**
     * Method queryScanResultsWithDanglingReferences. Query the most recent "maxResults" scan results with 
     * danging references to workspaces, components, baselines, scan responsibility.
     *
     * @param maxResults
     * @return IScanResultHandle[]
     * @throws TeamRepositoryException
     */
    public IScanResultHandle[] queryScanResultsWithDanglingReferences(int maxResults) throws TeamRepositoryException;

    /**
     * Method queryDanglingScanWorkspaces. Query all workspaces associated with dangling scan requests or scan results.
     * 
     * @return IWorkspaceHandle[]
     * @throws TeamRepositoryException
     */
    public IWorkspaceHandle[] queryDanglingScanWorkspaces() throws TeamRepositoryException;
}
