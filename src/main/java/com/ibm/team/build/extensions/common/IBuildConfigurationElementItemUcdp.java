package com.ibm.team.build.extensions.common;

/**
 * Constants for the TorroTix Deploy configuration element.
 */
public interface IBuildConfigurationElementItemUcdp {


	/**
	 * This element id's last segment is udeploy.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.udeploy";          //$NON-NLS-1$
}
