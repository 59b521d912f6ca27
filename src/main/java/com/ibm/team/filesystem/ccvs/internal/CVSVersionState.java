package com.ibm.team.filesystem.ccvs.internal;

/*
 * 
 * A change in state of a CVS version, either a deletion or creation of a new version.
 */

public class CVSVersionState {
    /**
     * Both fields are set only in the constructor. Nothing in this class changes them afterwards.
     */
    String version;
    boolean isDeletion;
    /**
     * @param version the version entering or leaving the state
     * @param isDeletion true if the version is leaving the state, false for entering
     */
    public CVSVersionState(String version, boolean isDeletion){
    	this.version = version;
    	this.isDeletion = isDeletion;
    }
    
    public String getVersion() {
    	return version;
    }
    
	public boolean isDeletion() {
		return isDeletion;
	}
}
