/*
 * Lists the three outcomes recorded for a buildable file's build.
 */
package com.ibm.team.enterprise.build.common;

public enum BuildableFileBuildResult {

    FAILED,
    
    SUCCESS,
    
    UNBUILD;
    
}
