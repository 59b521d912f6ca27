package com.ibm.team.enterprise.scd.common.model;

/**
 * Possible statuses of a scan request<br/>
 * ( warning, success, error)
 * 
 * 
 */
public enum ScanStatus {
    /**
     * Outcome only; whether the scan is still running is tracked separately by ScanState.
     */
    OK, WARNING, ERROR
}
