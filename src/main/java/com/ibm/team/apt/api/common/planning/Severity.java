package com.ibm.team.apt.api.common.planning;

/**
 * Represents severity levels within plan messages.
 * 
 */
public enum Severity {

    /**
     * Indicates messages without any severity level
     */
    NONE,
    /**
     * Indicates messages for information purpose only
     */
    INFO,
    /**
     * Indicates messages for warning purpose
     */
    WARNING,
    /**
     * Indicates messages for error purpose
     */
    ERROR,
    /**
     * Indicates messages for fatal purpose
     */
    FATAL_ERROR,
    /**
     * Indicates messages for cancel purpose.
     */
    CANCEL;

}
