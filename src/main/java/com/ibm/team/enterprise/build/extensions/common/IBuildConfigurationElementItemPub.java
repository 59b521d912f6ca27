package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemPub.java
 */
public interface IBuildConfigurationElementItemPub {

	/** Build Definition ID for build template com.ibm.team.enterprise.build.common.IOutputPublishingConfigurationElement*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IOutputPublishingConfigurationElement"; //$NON-NLS-1$
}
