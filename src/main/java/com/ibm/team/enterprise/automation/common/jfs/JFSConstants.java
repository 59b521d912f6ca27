package com.ibm.team.enterprise.automation.common.jfs;

/**
 * Common base of the JFS constants of packaging and deployment.
 */
public interface JFSConstants {

}
