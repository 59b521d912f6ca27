package com.ibm.team.enterprise.build.extensions.common;

/**
 * Constants for IBuildConfigurationElementItemGway.java
 */
public interface IBuildConfigurationElementItemGway {

	/** Build Definition ID for build template com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement*/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement"; //$NON-NLS-1$
}
