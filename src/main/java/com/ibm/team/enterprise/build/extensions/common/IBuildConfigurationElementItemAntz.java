package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemAntz.java
 */
public interface IBuildConfigurationElementItemAntz {

	/** Build Definition ID for build template com.ibm.teamz.build.ant*/
	public static final String ELEMENT_ID = "com.ibm.teamz.build.ant"; //$NON-NLS-1$
}
