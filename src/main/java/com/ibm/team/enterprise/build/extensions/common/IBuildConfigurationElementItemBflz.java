package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemBflz.java
 */
public interface IBuildConfigurationElementItemBflz {

	/** Build Definition ID for build template com.ibm.teamz.build.preprocess.buildfiles*/
	public static final String ELEMENT_ID = "com.ibm.teamz.build.preprocess.buildfiles"; //$NON-NLS-1$
}
