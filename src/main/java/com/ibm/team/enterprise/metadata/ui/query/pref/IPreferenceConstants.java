package com.ibm.team.enterprise.metadata.ui.query.pref;

/**
 * Constant definitions for plug-in preferences
 * 
 */
public interface IPreferenceConstants {
	/**
	 * Start up mode for rdf query result view. 
	 */
	static final String STARTUP_MODE = "STARTUP_MODE"; //$NON-NLS-1$
	
	/**
	 * Whether or not it should prompt user for startup mode preference when rdf query result view show up 
	 */
	static final String STARTUP_MODE_PROMPT = "STARTUP_MODE_PROMPT"; //$NON-NLS-1$
	
	/*
	 * Whether or not it should prompt warning message 
	 */
	static final String WARNING_MODE_PROMPT = "WARNING_MODE_PROMPT"; //$NON-NLS-1$
}
