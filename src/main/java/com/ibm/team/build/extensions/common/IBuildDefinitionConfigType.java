package com.ibm.team.build.extensions.common;

/**
 * A build definition config type. The method getElementId() returns
 * the data type element id (e.g. "com.ibm.team.build.jazzscm").
 */
public interface IBuildDefinitionConfigType {

	/**
	 * Ids take the same form as the ELEMENT_ID constants, e.g.
	 * IBuildConfigurationElementItemScm.ELEMENT_ID.
	 */
	public String getElementId();
}
