package com.ibm.team.enterprise.scd.internal.common;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * Interface <code>IScanRequestService</code>
 *
 * provides methods to maintain scan requests 
 *
 */
public interface IScanRequestService
{
    /**
     * Method createBackgroundScanRequest. Creates a scan request with BACKGROUND reason.
     * 
     * @param scanConfiguration
     * 
     * @return new scan request for the given scan configuration
     * 
     * @throws TeamRepositoryException
     */
	public IScanRequest createBackgroundScanRequest(IScanConfiguration scanConfiguration) throws TeamRepositoryException;

    /**
     * Method createBuildScanRequest. Creates a scan request with BUILD reason.
     * 
     * @param scanConfiguration
     * @param buildResultHandle
     * @param critical
     * @return new scan request for the given scan configuration and build result
     * 
     * @throws TeamRepositoryException
     */
	public IScanRequest createBuildScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle buildResultHandle, boolean critical)  throws TeamRepositoryException;

    /**
     * Method createStreamScanRequest. Creates a scan request with STREAM reason.
     * 
     * @param scanConfiguration
     * @param streamHandle
     * @param critical
     * @return new scan request for the given scan configuration and stream handle
     * 
     * @throws TeamRepositoryException
     */
	public IScanRequest createStreamScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle streamHandle, boolean critical) throws TeamRepositoryException;

    /**
     * Method createFileScanRequest. Creates a scan request with FILE reason.
     * 
     * @param scanConfiguration
     * @param contextHandle
     * @param fileStateHandles
     * @param critical
     * @return new scan request for the given scan configuration, context handle and file state handles
     * 
     * @throws TeamRepositoryException
     */
	public IScanRequest createFileScanRequest(IScanConfiguration scanConfiguration, IAuditableHandle contextHandle, IVersionableHandle[] fileStateHandles, boolean critical) throws TeamRepositoryException;

	/**
	 * Method requestScan
	 * 
	 * @param scanRequest
	 * 
	 * @return IScanRequest
	 * 
	 * @throws TeamRepositoryException
	 */
	public IScanRequest requestScan(IScanRequest scanRequest) throws TeamRepositoryException;

    /**
     * Method deleteObsoleteScanRequests
     * 
     * @throws TeamRepositoryException
     */
	public void deleteObsoleteScanRequests() throws TeamRepositoryException;
}
