package com.ibm.team.repository.rcp.ui.workingcopy;

/**
 * Exception indicating that a working copy detected a conflict while attempting
 * to save.
 * 
 * @see IWorkingCopy
 */
public class SaveConflictException extends Exception {

	/**
	 * Keep this value unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -7437297334105535072L;

}
