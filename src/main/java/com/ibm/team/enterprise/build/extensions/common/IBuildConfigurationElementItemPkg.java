package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemPkg.java
 */
public interface IBuildConfigurationElementItemPkg {

	/** Build Definition ID for build template com.ibm.team.enterprise.packaging.nonseq*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging.nonseq"; //$NON-NLS-1$
}
