package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Instant of a Scan Configuration where the scan configuration supplies
 * the default settings and the streams can override them
 * 
 */
public interface IScanConfigurationInstance {
    /**
     * The workspace where the scanner will get the files to sync.
     * 
     */
    public IWorkspaceHandle getStream();
    
    /**
     * The workspace where the scanner will get the files to sync.
     * 
     * @param stream the workspace handle where scanning that will be performed
     */
    public void setStream(IWorkspaceHandle stream);
    
    /**
     * The scan workspace where the scanner will put the files for scan
     * 
     */
    public IWorkspaceHandle getScanWorkspace();
    
    /**
     * The scan workspace where the scanner will put the files for scan
     * 
     * @param scanWorkspace the workspace where the scan results will end up.
     */
    public void setScanWorkspace(IWorkspaceHandle scanWorkspace);
    
    /**
     * The stream or workspace to commit results back to
     * 
     */
    public IWorkspaceHandle getSyncWorkspace();
    
    /**
     * The stream or workspace to commit results back to
     * 
     * @param syncWorkspace the workspace where the scan results will be committed.
     */
    public void setSyncWorkspace(IWorkspaceHandle syncWorkspace);
    
    /**
     * Retrieve the ScanConfiguration this instance is using
     * for default configuration parameters.
     */
    public IScanConfigurationHandle getScanConfiguration();
    
    /**
     * Set the ScanConfiguration this instance will use
     * to provide default configuration parameters.
     */
    public void setScanConfiguration(IScanConfigurationHandle value);
    
    /**
     * Returns the background scan delay interval
     * 
     */
    public long getBackgroundScanDelayInterval();
    
    /**
     * Set the delay interval
     */
    public void setBackgroundScanDelayInterval( long backgroundScanDelayInterval);
    
    /**
     * Returns whether to only do background scan if changes have been made
     * 
     */
    public boolean isBackgroundScanOnlyIfChanges();
    
    /**
     * Set whether to only do background scan if changes have been made
     */
    public void setBackgroundScanOnlyIfChanges(boolean backgroundScanOnlyIfChanges);
    
}
