package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemDpnd.java
 */
public interface IBuildConfigurationElementItemDpnd {

	/** Build Definition ID for build template com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"; //$NON-NLS-1$
}
