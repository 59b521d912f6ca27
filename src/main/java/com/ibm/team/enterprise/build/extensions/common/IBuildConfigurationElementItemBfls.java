package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemBfls.java
 */
public interface IBuildConfigurationElementItemBfls {

	/** Build Definition ID for build template com.ibm.team.enterprise.build.preprocess.buildfiles*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.preprocess.buildfiles"; //$NON-NLS-1$
}
