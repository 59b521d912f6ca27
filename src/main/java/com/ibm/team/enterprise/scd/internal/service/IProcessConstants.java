package com.ibm.team.enterprise.scd.internal.service;

/**
 * This interface defines constants for operations and actions in the SCD process.
 * 
 */

@SuppressWarnings("nls")
public interface IProcessConstants {
    /*
     * Operations and actions related to saving a scan configuration.
     */
    String SAVE_SCAN_CONFIGURATION_OPERATION_ID = "com.ibm.teamz.source.code.data.SaveScanConfigurationOperation"; //$NON-NLS-1$
    /**
     * Create and modify share the save operation id; only this action string tells them apart.
     */
    String CREATE_SCAN_CONFIGURATION_ACTION_ID = "create"; //$NON-NLS-1$
    String MODIFY_SCAN_CONFIGURATION_ACTION_ID = "modify"; //$NON-NLS-1$
    
    String DELETE_SCAN_CONFIGURATION_OPERATION_ID = "com.ibm.teamz.source.code.data.DeleteScanConfigurationOperation"; //$NON-NLS-1$
    /**
     * The same "delete" string is also the scan result delete action, so the action string alone
     * does not identify which delete is meant; the operation id does.
     */
    String DELETE_SCAN_CONFIGURATION_ACTION_ID = "delete"; //$NON-NLS-1$
    
    /*
     * Operation and action IDs in Reset Source Code Data
     */
    String RESET_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.resetSourceCodeData"; //$NON-NLS-1$
    /**
     * These operation ids use a different prefix from the scan configuration and scan result ids
     * above.
     */
    String RESET_SOURCECODE_DATA_ACTION_ID = "reset"; //$NON-NLS-1$
    
    /*
     * Operations and actions in Update Source Code Data
     */
    String UPDATE_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.updateSourceCodeData"; //$NON-NLS-1$
    String UPDATE_SOURCECODE_DATA_ACTION_ID = "update"; //$NON-NLS-1$
    
    /*
     * Operations and actions related to deleting a scan result.
     */
    String DELETE_SCAN_RESULT_OPERATION_ID = "com.ibm.teamz.source.code.data.DeleteScanResultOperation"; //$NON-NLS-1$
    String DELETE_SCAN_RESULT_ACTION_ID = "delete"; //$NON-NLS-1$
}
