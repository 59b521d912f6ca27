package com.ibm.team.process.internal.service.migration;

/**
 * Keys for process data map entries that record the process provider.
 */
public interface ProcessProviderConstants {

    /** The key for storing process provider information in a process data map. */
    static final String KEY_PROCESS_PROVIDER = "PROCESS_PROVIDER"; //$NON-NLS-1$
    
    /** The key indicated whether the previous data map entry KEY_PROCESS_PROVIDER
     * was added by the process provider. 
     */
    static final String KEY_IS_PROCESS_PROVIDER = "IS_PROCESS_PROVIDER";  //$NON-NLS-1$
    
}
