package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemXpkg.java
 */
public interface IBuildConfigurationElementItemXpkg {

	/** Build Definition ID for build template com.ibm.team.enterprise.packaging*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
}
