package com.ibm.team.enterprise.process.ui;

/**
 * Constants for preventing unintended ignores
 * 
 */
public interface IIgnoreChangeConstants {

	/**
	 * Prevent Unintended Ignores problem id
	 */
	public static final String ID_PREVENT_UNINTENDED_IGNORE_PROBLEM = "com.ibm.teamz.build.changes.process.preventUnintendedIgnoresProblem"; //$NON-NLS-1$

	/**
	 * Prevent Unintended Ignores id
	 */
	public static final String ID_PREVENT_UNINTENDED_IGNORE = "com.ibm.teamz.build.changes.process.preventUnintendedIgnores"; //$NON-NLS-1$
}
