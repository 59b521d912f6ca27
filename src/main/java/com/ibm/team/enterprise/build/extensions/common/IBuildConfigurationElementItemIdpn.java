package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemIdpn.java
 */
public interface IBuildConfigurationElementItemIdpn {

	/** Build Definition ID for build template com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"; //$NON-NLS-1$
}
