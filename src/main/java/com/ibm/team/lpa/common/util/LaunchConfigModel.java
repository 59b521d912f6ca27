/*
 * Reads the debug system property once at construction and exposes it through isLaunchConfig. A
 * non-empty value is parsed with Boolean.valueOf, so only "true" in any letter case enables it.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.juno.core.utils.StringUtils;

/**
 * 
 * Launch model that provides abstraction from system properties.
 *
 */
public class LaunchConfigModel {
	
	/** Debug mode indicator. */
	private final boolean DEBUG_ENABLED;
	
	private final String ENCLOSING_CLASS;
	
	public LaunchConfigModel(String enclosingClass) {
		ENCLOSING_CLASS = enclosingClass;
		
		String systemPropertyDebug = System.getProperty("com.ibm.team.lpa.debug.enabled");
		if(! StringUtils.isEmpty(systemPropertyDebug)) {
			DEBUG_ENABLED = Boolean.valueOf(systemPropertyDebug);
		} else {
			DEBUG_ENABLED = false;
		}
				
		// The class name passed in is used only to tag this startup message.
		if(DEBUG_ENABLED) {
			System.out.println(ENCLOSING_CLASS + ": Debug Mode = " + systemPropertyDebug);
		}
	}
	
	public boolean isLaunchConfig() {
		return DEBUG_ENABLED;
	}
}
