package com.ibm.team.enterprise.build.ui.actions;

/**
 * Clears the always-build flag of buildable files.
 * 
 */
public class DisableAlwaysBuildFileDescAction extends EnableAlwaysBuildFileDescAction {

	/**
	 * Overrides the value applied by the inherited run, so selected descriptors get the flag
	 * cleared.
	 */
	protected boolean isAlwaysBuild() {
		return false;
	}
	

}
