package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemXdpl.java
 */
public interface IBuildConfigurationElementItemXdpl {

	/** Build Definition ID for build template com.ibm.team.enterprise.deployment*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.deployment"; //$NON-NLS-1$
}
