package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

/**
 * A Scan Configuration Object
 * 
 * a Scan Configuration object saves off the options for a scan
 * 
 */
public interface IScanConfiguration extends IScanConfigurationHandle, ISimpleItem {
    /** The ItemType for this auditable type. */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ScdPackage.eINSTANCE.getScanConfiguration().getName(),
            "com.ibm.team.enterprise.scd");

    /**
     * The key for the description property
     */
    public static final String PROPERTY_DESCRIPTION = ScdPackage.eINSTANCE.getScanConfiguration_Description().getName();

    /**
     * The key for the scan stream
     */
    public static final String PROPERTY_STREAM = ScdPackage.eINSTANCE.getScanConfiguration_Stream().getName();

    /**
     * The key for the Sync Workspace
     */
    public static final String PROPERTY_SYNC_WORKSPACE = ScdPackage.eINSTANCE.getScanConfiguration_SyncWorkspace().getName();

    /**
     * The key for the Scan Workspace
     */
    public static final String PROPERTY_SCAN_WORKSPACE = ScdPackage.eINSTANCE.getScanConfiguration_ScanWorkspace().getName();

    /**
     * The key for the last background scan result
     */
    public static final String PROPERTY_LAST_BACKGROUND_SCAN_RESULT = ScdPackage.eINSTANCE.getScanConfiguration_LastBackgroundScanResult()
            .getName();
    
    /**
     * The key for whether background scanning is enabled
     */
    public static final String PROPERTY_BACKGROUND_SCAN_ENABLED = ScdPackage.eINSTANCE.getScanConfiguration_BackgroundScanEnabled()
            .getName();

    /**
     * The key for the scanScheduleEntry
     */
    public static final String PROPERTY_SCAN_SCHEDULE_ENTRY = ScdPackage.eINSTANCE.getScanConfiguration_ScanScheduleEntry()
            .getName();
 
    /**
     * The key for whether the background scan should start ONLY if there have been changes
     */
    public static final String PROPERTY_BACKGROUND_SCAN_ONLY_IF_CHANGES = ScdPackage.eINSTANCE.getScanConfiguration_BackgroundScanOnlyIfChanges()
            .getName();

    /**
     * The key for the max wait time to scan if another scan is already queued
     */
    public static final String PROPERTY_MAX_WAIT_TIME_TO_SCAN = ScdPackage.eINSTANCE.getScanConfiguration_MaxWaitTimeToScan()
            .getName();

    /**
     * The key for whether a scan continues if there are errors
     */
    public static final String PROPERTY_CONTINUE_ON_ERROR = ScdPackage.eINSTANCE.getScanConfiguration_ContinueOnError()
            .getName();

    /**
     * The key for the scan result pruning policy
     */
    public static final String PROPERTY_PRUNING_POLICY =  ScdPackage.eINSTANCE.getScanConfiguration_ScanResultPruningPolicy()
            .getName();

    /**
     * Retrieves the description for the scan configuration
     */
    public String getDescription();

    /**
     * Sets the description for the scan configuration. 
     * 
     * @param description the string description of the scan configuration
     */
    public void setDescription(String description);
    
    /**
     * Retrieves the configuration for the schedule
     */
    public IScanScheduleEntry getScanScheduleEntry();
    
    /**
     * Sets the configuration for the schedule.
     * 
     * @param scanScheduleEntry the schedule configuration
     */
    public void setScanScheduleEntry(IScanScheduleEntry scanScheduleEntry);
    
    /**
     * Returns the Stream attached to the Scan Configuration
     */
    public IWorkspaceHandle getStream();
    
    /**
     * Sets the stream attached to the scan configuration.
     * 
     * @param stream the stream
     */
    public void setStream(IWorkspaceHandle stream);

    /**
     * Returns the Scanning Workspace attached to the Scan Configuration
     */
    public IWorkspaceHandle getScanWorkspace();
    
    /**
     * Sets the scanning workspace attached to the scan configuration.
     * 
     * @param scanWorkspace the scanning workspace
     */
    public void setScanWorkspace(IWorkspaceHandle scanWorkspace);

    /**
     * Returns the Synching Workspace attached to the Scan Configuration
     */
    public IWorkspaceHandle getSyncWorkspace();
    
    /**
     * Sets the synching workspace attached to the scan configuration.
     * 
     * @param syncWorkspace the synching (commit) workspace
     */
    public void setSyncWorkspace(IWorkspaceHandle syncWorkspace);

    /**
     * Determine if the Scan Configuration is queuing background scans
     * 
     * @returns true/false depending on whether background scanning is on or not
     */
    public boolean isBackgroundScanEnabled();
    
    /**
     * Sets background scanning to be on or off for this scan configuration.
     * 
     * @param backgroundScanEnabled  flag to indicate whether the background scan is enabled.
     */
    public void setBackgroundScanEnabled(boolean backgroundScanEnabled);

    /**
     * Retrieves the time to wait in case another scan is already running
     * 
     * @return the time to wait for a scan in progress to finish before queuing another scan
     */
    public long getMaxWaitTimeToScan();
    
    /**
     * Sets the time to wait in case another scan is already running
     * 
     * @param waitTimeToScan the time to wait for a scan in progress to finish before queuing another scan
     */
    public void setMaxWaitTimeToScan(long waitTimeToScan);
    
    /**
     * Returns true if background scans should only be done if changes have been made
     * 
     * @return flag indicating if a background scan should only be done if changes have been made
     */
    public boolean isBackgroundScanOnlyIfChanges();
    
    /**
     * Sets the flag for background scans only when changes
     * 
     * @param backgroundScanOnlyIfChanges flag indicating if a background scan should only be done if changes have been made
     */
    public void setBackgroundScanOnlyIfChanges(boolean backgroundScanOnlyIfChanges);
    
    /**
     * Returns true if the scan should continue even if errors occurred.
     * 
     * @return boolean indicating if the scan should continue on error
     */
    public boolean isContinueOnError();

    /**
     * Sets flag indicating if a scan should continue despite errors
     * 
     * @param continueOnError flag to indicate whether a scan should CONTINUE if there is an error
     */
    public void setContinueOnError(boolean continueOnError);

    /**
     * Get the Scan results Pruning policy for this scan configuration.
     * 
     * @return the scan result pruning policy
     */
    public IScanResultPruningPolicy getScanResultPruningPolicy();
    
    /**
     * Set the Scan results Pruning policy for this scan configuration.
     * 
     * @param policy  the scan result pruning policy
     */
    public void setScanResultPruningPolicy(IScanResultPruningPolicy policy);
    
    /**
     * Return a handle to the last background scan result.
     *  
     * @return last background scan result.
     */
    public ILastScanResultHandle getLastBackgroundScanResult();
    
    /**
     * Set a handle to the last background scan result.
     * 
     * @param lastScanResult the handle to the last scan result to run for this scan configuration
     */
    public void setLastBackgroundScanResult(ILastScanResultHandle lastScanResult);
    
    /**
     * Get a list of components for this scan configuration.
     * 
     * @return the parent list of the components that are associated with this scan configuration.
     */
    public List getComponents();
    
    /**
     * Returns the scanArguments
     */
    public String getScanArguments();
    
    /**
     * Sets the scan arguments
     * 
     * @param arguments the arguments to pass to the scanner.
     */
    public void setScanArguments(String arguments);
}
