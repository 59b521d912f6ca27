package com.ibm.team.enterprise.scd.internal.service;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Internal server operations on scan results, requests, configurations and workspaces. The
 * constant is implicitly public static final, and the members without "public" are still public.
 * If implementations honour the cap, pruning 1,200 results takes at least three prunes: 500, then
 * 500, then 200. The "WithoutProcess" methods are separate entry points from the normal save and
 * delete paths, so callers choose between them explicitly. isScanCompleted treats success, failure
 * and cancellation alike as complete, so it cannot tell them apart. Pending and in-progress both
 * read as not complete. Method pairs that remove dangling items each take no arguments, so their
 * scope is the whole repository.
 */
public interface IInternalScdService {
    /**
     * Upper limit to the number of results to delete per prune.
     */
    public static final int MAX_RESULTS_TO_DELETE_PER_PRUNE = 500;    
    
    /**
     * Delete the Scan Result from the repository, bypassing the Scan Result delete process.
     * 
     * @param scanResultHandle
     * @throws TeamRepositoryException
     */
    public void deleteScanResultWithoutProcess(IScanResultHandle scanResultHandle) throws TeamRepositoryException;
    
    /**
     * Prune the scan results for the given configuration.
     * 
     * @param scanConfiguration
     * @throws TeamRepositoryException
     */
    public void pruneScanResults(IScanConfigurationHandle scanConfiguration) throws TeamRepositoryException;

    /**
     * Prune the scan results of all scan configurations.
     * 
     * @throws TeamRepositoryException
     */
    public void pruneAllScanResults() throws TeamRepositoryException;
    
    /**
     * Cancel the Scan Result Pruner task. 
     * 
     */
    public void cancelScanResultPrunerTask();

    /**
     * Any Scan Results that have a Scan Configuration with the scan configuration being deleted
     * will be deleted. 
     *  
     */
    public void deleteScanResultsWithDanglingReferences() throws TeamRepositoryException;

    /**
     * Any Scan Requests that have a reference to a deleted Scan Result will be deleted. 
     *  
     */
    public void deleteScanRequestsWithDanglingReferences() throws TeamRepositoryException;
    
    /**
     * Delete the scan request
     * @param scanRequest
     * @throws TeamRepositoryException
     */
    public void deleteScanRequest(IScanRequestHandle scanRequest) throws TeamRepositoryException;

    /**
     * Save the Scan Configuration without invoking the save process.
     * 
     * @param workingCopy
     * @return
     */
    public IScanConfiguration saveScanConfigurationWithoutProcess(IScanConfiguration workingCopy) throws TeamRepositoryException;
    
    /**
     * Deletes the scan workspaces that are no longer associated to any scan configuration or request.
     * 
     * @throws TeamRepositoryException
     */
    public void deleteDanglingScanWorkspaces() throws TeamRepositoryException;

    /**
     * Get the Jena RDF data for the given items.
     * 
     * @param workspaceHandle
     * @param componentHandle
     * @param versionableHandle
     * @return
     */
    public Model getSourceCodeData(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
            IVersionableHandle versionableHandle) throws TeamRepositoryException;
    
    /**
     * @param scanResultHandle
     * @return true if it is in complete state (success, failed, cancelled) or false if in pending or in-progress state 
     * @throws TeamRepositoryException
     */
    public boolean isScanCompleted(IScanResultHandle scanResultHandle) throws TeamRepositoryException;
    
    /**
     * Return a list of build baselines that are not referenced by the scan configurations.
     * 
     * @return build baseline Ids that are not referenced in any scan configuration
     * @throws TeamRepositoryException
     */
    public String[] getUnusedBuildBaselines() throws TeamRepositoryException;
    
    /**
	 * Save the Scan Result.
	 * 
	 * @param scanResult
	 * @return
	 */
	IScanResult saveScanResult(IScanResult scanResult) throws TeamRepositoryException;
	
	/**
	 * Save the Scan Request.
	 * 
	 * @param scanRequest
	 * @return
	 */
	IScanRequest saveScanRequest(IScanRequest scanRequest) throws TeamRepositoryException;

}
