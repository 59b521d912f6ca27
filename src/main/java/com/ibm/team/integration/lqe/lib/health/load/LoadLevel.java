package com.ibm.team.integration.lqe.lib.health.load;

/**
 * How loaded the server is; UNKNOWN until it has been measured.
 */
public enum LoadLevel {
    LOW,MEDIUM,HIGH,UNKNOWN
}
