package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemIcmd.java
 */
public interface IBuildConfigurationElementItemIcmd {

	/** Build Definition ID for build template com.ibm.teami.build.qcmd*/
	public static final String ELEMENT_ID = "com.ibm.teami.build.qcmd"; //$NON-NLS-1$
}
