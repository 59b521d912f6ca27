package com.ibm.team.build.common.model;

import java.util.List;

/**
 * The copy of a build definition that a build request carries, with the properties the request set.
 */
public interface IBuildDefinitionInstance {

	/**
	 * @return the id of the definition this is a copy of
	 */
	String getBuildDefinitionId();

	String getDescription();

	boolean isIgnoreWarnings();

	List<IBuildProperty> getProperties();

	/**
	 * @return the property of that name, or null
	 */
	IBuildProperty getProperty(String name);

	List<IBuildConfigurationElement> getConfigurationElements();

	/**
	 * @return the configuration element with that id, or null
	 */
	IBuildConfigurationElement getConfigurationElement(String elementId);
}
