package com.ibm.team.build.extensions.common;

/**
 * Constants for the auto deliver configuration element.
 */
public interface IBuildConfigurationElementItemDlvr {

	/**
	 * Auto deliver element id, with autoDeliver in camel case inside the dotted path.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.autoDeliver";      //$NON-NLS-1$
}
