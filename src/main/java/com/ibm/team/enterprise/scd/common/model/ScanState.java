package com.ibm.team.enterprise.scd.common.model;

/**
 * Possible scan states of a scan result<br/>
 * ( on going, complete, cancelled)
 * 
 * 
 */
public enum ScanState {
    /**
     * NOT_STARTED, SCANNING and INDEXING mean the scan is ongoing; COMPLETED and CANCELLED end it.
     */
    NOT_STARTED, SCANNING, INDEXING, COMPLETED, CANCELLED
}
