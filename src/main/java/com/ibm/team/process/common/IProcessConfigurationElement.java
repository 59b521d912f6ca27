package com.ibm.team.process.common;

/**
 * An element of a process configuration (an XML element of the process specification or
 * settings): a name, attributes and child elements.
 */
public interface IProcessConfigurationElement {

	String getName();

	/**
	 * @return the value of the attribute, or null where it is not set
	 */
	String getAttribute(String name);

	IProcessConfigurationElement[] getChildren();
}
