package com.ibm.team.enterprise.scd.common.model;

/**
 * Type of the Scan
 * 
 * A Reset operation will run a scan and throw away any existing results.
 * 
 */
public enum ScanType {
    /**
     * Unlike RESET, UPDATE does not throw away existing results before scanning.
     */
    RESET, UPDATE
}
