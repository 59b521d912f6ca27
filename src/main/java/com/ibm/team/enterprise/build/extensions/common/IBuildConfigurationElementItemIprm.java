package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemIprm.java
 */
public interface IBuildConfigurationElementItemIprm {

	/** Build Definition ID for build template com.ibm.team.enterprise.ibmi.promotion.build*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$
}
