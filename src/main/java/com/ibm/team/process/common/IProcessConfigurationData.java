package com.ibm.team.process.common;

/**
 * A piece of configuration data of a process: its id and its elements.
 */
public interface IProcessConfigurationData {

	String getId();

	IProcessConfigurationElement[] getElements();
}
