package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A build engine: a process that takes build requests and runs the builds of the definitions it supports.
 */
public interface IBuildEngine extends IBuildItem, IBuildEngineHandle {

	/**
	 * The item type of build engines.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildEngine", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The id an engine gets when none is given.
	 */
	String DEFAULT_ENGINE_ID = "default"; //$NON-NLS-1$

	String PROPERTY_ID = "id"; //$NON-NLS-1$

	String PROPERTY_DESCRIPTION = "description"; //$NON-NLS-1$

	String PROPERTY_PROCESS_AREA = "processArea"; //$NON-NLS-1$

	String PROPERTY_ACTIVE = "active"; //$NON-NLS-1$

	String PROPERTY_PROPERTIES = "properties"; //$NON-NLS-1$

	String PROPERTY_CONFIGURATION_ELEMENTS = "configurationElements"; //$NON-NLS-1$

	String PROPERTY_SUPPORTED_BUILD_DEFINITIONS = "supportedBuildDefinitions"; //$NON-NLS-1$

	String PROPERTY_BUILD_ENGINE_ACTIVITY = "buildEngineActivity"; //$NON-NLS-1$

	String getId();

	void setId(String id);

	String getDescription();

	void setDescription(String description);

	IProcessAreaHandle getProcessArea();

	/**
	 * Gives the engine to a project area or a team area.
	 */
	void setProcessArea(IProcessAreaHandle processArea);

	/**
	 * Gives the engine to a team area.
	 */
	void setTeamArea(ITeamAreaHandle teamArea);

	void setContextId(UUID contextId);

	boolean isActive();

	void setActive(boolean active);

	/**
	 * @return whether the engine takes requests now
	 */
	boolean isRequestProcessingEnabled();

	void setRequestProcessingEnabled(boolean enabled);

	/**
	 * @return whether the server watches that the engine keeps asking for requests
	 */
	boolean isThresholdMonitoringEnabled();

	/**
	 * @return the time without contact (in minutes) after which the engine counts as not responding
	 */
	int getMonitoringThreshold();

	void setMonitoringThreshold(int threshold);

	/**
	 * @return the handles of the build definitions this engine builds
	 */
	List<IBuildDefinitionHandle> getSupportedBuildDefinitions();

	/**
	 * @return whether this engine builds that definition
	 */
	boolean supportsBuildDefinition(IBuildDefinitionHandle buildDefinition);

	List<IBuildProperty> getProperties();

	IBuildProperty getProperty(String name);

	void setProperty(String name, String value);

	String getPropertyValue(String name, String defaultValue);

	List<IBuildConfigurationElement> getConfigurationElements();

	IBuildConfigurationElement getConfigurationElement(String elementId);

	void setConfigurationProperty(String elementId, String name, String value);

	String getConfigurationPropertyValue(String elementId, String name, String defaultValue);

	/**
	 * @return the record of the engine's last contact
	 */
	IBuildEngineActivityHandle getBuildEngineActivity();

	/**
	 * @return a new engine with the same settings, properties and configuration elements
	 */
	IBuildEngine copyEngine();
}
