package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemPrmt.java
 */
public interface IBuildConfigurationElementItemPrmt {

	/** Build Definition ID for build template com.ibm.team.enterprise.promotion.build*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
}
