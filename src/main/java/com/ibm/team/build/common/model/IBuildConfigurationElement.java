package com.ibm.team.build.common.model;

import java.util.List;

/**
 * A configuration element of a build definition or an engine: the settings of one part of the build, by id.
 */
public interface IBuildConfigurationElement {

	String getElementId();

	void setElementId(String elementId);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	/**
	 * @return the phase of the build in which the element takes part
	 */
	BuildPhase getBuildPhase();

	void setBuildPhase(BuildPhase buildPhase);

	/**
	 * Sets whether variables in the element's property values are substituted.
	 */
	void setVariableSubstitutionAllowed(boolean allowed);

	/**
	 * @return the id of the licence the element needs, or null
	 */
	String getLicenseId();

	List<IConfigurationProperty> getConfigurationProperties();

	/**
	 * @return the property of that name, or null
	 */
	IConfigurationProperty getConfigurationProperty(String name);
}
