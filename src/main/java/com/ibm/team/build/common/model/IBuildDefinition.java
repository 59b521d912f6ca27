package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A build definition: how to build, with its properties and configuration elements.
 */
public interface IBuildDefinition extends IBuildItem, IBuildDefinitionHandle {

	/**
	 * The item type of build definitions.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildDefinition", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_ID = "id"; //$NON-NLS-1$

	String PROPERTY_DESCRIPTION = "description"; //$NON-NLS-1$

	String PROPERTY_PROCESS_AREA = "processArea"; //$NON-NLS-1$

	String PROPERTY_PROPERTIES = "properties"; //$NON-NLS-1$

	String PROPERTY_CONFIGURATION_ELEMENTS = "configurationElements"; //$NON-NLS-1$

	String PROPERTY_BUILD_AVERAGE_DATA = "buildAverageData"; //$NON-NLS-1$

	/**
	 * The properties that every fetch of a build definition needs.
	 */
	String[] PROPERTIES_REQUIRED = new String[] { PROPERTY_ID, PROPERTY_PROCESS_AREA };

	String getId();

	void setId(String id);

	String getDescription();

	void setDescription(String description);

	/**
	 * @return the project area or team area that owns the definition
	 */
	IProcessAreaHandle getProcessArea();

	/**
	 * Gives the definition to a project area or a team area.
	 */
	void setProcessArea(IProcessAreaHandle processArea);

	/**
	 * Gives the definition to a team area.
	 */
	void setTeamArea(ITeamAreaHandle teamArea);

	void setContextId(UUID contextId);

	/**
	 * @return the owning area if it is a team area, else null
	 */
	ITeamAreaHandle getTeamArea();

	boolean isIgnoreWarnings();

	void setIgnoreWarnings(boolean ignoreWarnings);

	List<IBuildProperty> getProperties();

	/**
	 * @return the property of that name, or null
	 */
	IBuildProperty getProperty(String name);

	/**
	 * Sets the value of the property of that name, adding the property if there is none.
	 */
	void setProperty(String name, String value);

	/**
	 * @return the value of the property of that name, or the default value when there is no such property
	 */
	String getPropertyValue(String name, String defaultValue);

	List<IBuildConfigurationElement> getConfigurationElements();

	/**
	 * @return the configuration element with that id, or null
	 */
	IBuildConfigurationElement getConfigurationElement(String elementId);

	/**
	 * Sets the value of a property of a configuration element.
	 */
	void setConfigurationProperty(String elementId, String name, String value);

	/**
	 * @return the value of the property of that configuration element, or the default value when either is missing
	 */
	String getConfigurationPropertyValue(String elementId, String name, String defaultValue);

	/**
	 * @return the schedule of the definition
	 */
	IBuildSchedule getBuildSchedule();

	void setBuildSchedule(IBuildSchedule schedule);

	/**
	 * @return the averages kept for the definition's builds
	 */
	IBuildAverageData getBuildAverageData();

	void setBuildAverageData(IBuildAverageDataHandle averageData);

	/**
	 * @return how many of the definition's results to keep
	 */
	IBuildResultPruningPolicy getBuildResultPruningPolicy();

	/**
	 * @return a new definition with the same settings, properties and configuration elements
	 */
	IBuildDefinition copyDefinition();
}
