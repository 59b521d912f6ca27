package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemScmZ.java
 */
public interface IBuildConfigurationElementItemScmZ {

	/** Build Definition ID for build template com.ibm.teamz.build.fileagentjazzscm*/
	public static final String ELEMENT_ID = "com.ibm.teamz.build.fileagentjazzscm"; //$NON-NLS-1$
}
