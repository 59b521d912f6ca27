package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemDply.java
 */
public interface IBuildConfigurationElementItemDply {

	/** Build Definition ID for build template com.ibm.team.enterprise.deployment.nonseq*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.deployment.nonseq"; //$NON-NLS-1$
}
