package com.ibm.team.enterprise.scd.common.model;

/**
 * Scope of the Scan
 * 
 * This describes the level of detail to which the consumer intends to scan
 * 
 */
public enum ScanScope {
    /**
     * Declaration order fixes ordinal values; reordering changes compareTo results and any stored
     * ordinals.
     */
    STREAM, COMPONENT, LANGDEF, FILE
}
