package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

/**
 * IScdArtifactUpdateService declares the interface that is used by a client to
 * update a scan configuration or a scan result.
 */
public interface IScdArtifactUpdateService {

    /**
     * Update the properties of the scan configuration. 
     * 
     */
    public IScanConfiguration updateScanConfiguration(IScanConfigurationHandle scanConfigHandle, String[] names,
            Object[] values) throws TeamRepositoryException;

    /**
     * Update the last scan result of the scan configuration to be the given scan result.
     */
    public IScanConfiguration updateScanConfigurationLastScanResult(IScanResult scanResult)
            throws TeamRepositoryException;

    /**
     * Update the Sync Workspace of the scan configuration to be the given workspace.
     */
    public IScanConfiguration updateSyncWorkspace(IScanConfigurationHandle scanConfigHandle,
            IWorkspaceHandle workspace) throws TeamRepositoryException;

    /**
     * Update the Scan Workspace of the scan configuration to be the given workspace.
     */
    public IScanConfiguration updateScanWorkspace(IScanConfigurationHandle scanConfigHandle,
            IWorkspaceHandle workspace) throws TeamRepositoryException;

    /**
     * Update the properties of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResults(IScanRequest[] scanRequests, String[] names, Object[] values)
            throws TeamRepositoryException;

    /**
     * Update the Label of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultLabel(IScanRequest[] scanRequests, String label)
            throws TeamRepositoryException;

    /**
     * Update the Start time of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultStartTime(IScanRequest[] scanRequests, long time)
            throws TeamRepositoryException;

    /**
     * Update the finish time of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultFinishTime(IScanRequest[] scanRequests, long time)
            throws TeamRepositoryException;

    /**
     * Update the state of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultState(IScanRequest[] scanRequests, ScanState state)
            throws TeamRepositoryException;

    /**
     * Update the status of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultStatus(IScanRequest[] scanRequests, ScanStatus status)
            throws TeamRepositoryException;
    
    // --- Single Scan Result Updaters

    /**
     * Update the properties of the Scan Result.
     * 
     */
    public IScanResult updateScanResult(IScanResultHandle scanResultHandle, String[] names, Object[] values)
            throws TeamRepositoryException;

    /**
     * Updates the state of the scan result and if transitioning to the CANCELLED state it 
     * cancels any running or pending scan requests in the queue.
     * 
     * @param scanResultHandle
     * @param state
     * @return
     * @throws TeamRepositoryException
     */
    public IScanResult updateScanResultState2(IScanResultHandle scanResultHandle, ScanState state)
            throws TeamRepositoryException;
    
    /**
     * Update the Scan Log in the given scan result.
     * 
     */
    public IScanResult updateScanResultScanLog(IScanRequest scanRequest, IScanResultContribution contribution)
            throws TeamRepositoryException;
    
    /**
     * Update the Summary of the Scan Result.
     * 
     */
    public IScanResult[] updateScanResultSummary(IScanRequest[] scanRequests, IScanSummary summary) throws TeamRepositoryException;
    
    /**
     * Mark the given scan requests as processed.
     */
    public IScanRequest[] markRequestsProcessed(List<IScanRequest> scanRequests); 
}
