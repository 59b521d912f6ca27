package com.ibm.team.integration.lqe.lib.metrics.load;

/**
 * UNKNOWN is declared last, so comparing by ordinal ranks it above HIGH.
 */
public enum LoadLevel {
    /**
     * This is an indicator of how much load the system is under.
     */
    LOW,MEDIUM,HIGH,UNKNOWN
}
