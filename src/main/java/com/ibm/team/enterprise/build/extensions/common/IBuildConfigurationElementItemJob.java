package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemJob.java
 */
public interface IBuildConfigurationElementItemJob {

	/** Build Definition ID for build template com.ibm.teamz.build.joboutput.publishing*/
	public static final String ELEMENT_ID = "com.ibm.teamz.build.joboutput.publishing"; //$NON-NLS-1$
}
