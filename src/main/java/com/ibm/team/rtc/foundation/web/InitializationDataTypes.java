/*
 * Declares the keys used to read server-supplied initialization data and the classes that data is
 * read into. Each key is an Initialization.InitializationDataType named by a service id and typed
 * with the class its data takes.
 */
package com.ibm.team.rtc.foundation.web;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.util.Initialization;

/**
 * Keep a list of all initialization data type.
 * 
 */
public class InitializationDataTypes extends DojoObject {

	public static final Initialization.InitializationDataType<SpriteWebInitializerData> SPRITE_INITIALIZATION_DATA = new Initialization.InitializationDataType<SpriteWebInitializerData>(
			"com.ibm.team.rtc.common.service.spriteWebInitializer");

	public static class SpriteWebInitializerData {

		public final String state;

		public SpriteWebInitializerData(String state) {
			this.state = state;
		}
	}

	/**
	 * Its data wraps a single ProjectAreaData holding the project area's id and
	 * configurationStateId.
	 */
	public static final Initialization.InitializationDataType<ProjectAreaInitializationData> PROJECT_AREA_INITIALIZATION_DATA = new Initialization.InitializationDataType<ProjectAreaInitializationData>(
			"com.ibm.team.rtc.common.service.projectAreaWebInitializer");

	public static class ProjectAreaData {

		public final String id;
		public final String configurationStateId;

		public ProjectAreaData(String id, String configurationStateId) {
			this.id = id;
			this.configurationStateId = configurationStateId;
		}
	}

	public static class ProjectAreaInitializationData {

		public final ProjectAreaData projectArea;

		public ProjectAreaInitializationData(ProjectAreaData projectArea) {
			this.projectArea = projectArea;
		}
	}

	/**
	 * Read by Configurations: a list of components, each with a componentId and its own name/value
	 * settings.
	 */
	public static final Initialization.InitializationDataType<ComponentConfigurations> CONF_FEATURES_INITIALIZATION_DATA = new Initialization.InitializationDataType<ComponentConfigurations>(
			"com.ibm.team.rtc.common.service.componentConfigurations");

	public static class ComponentConfigurations {

		public final ComponentConfiguration[] configurations;

		public ComponentConfigurations(ComponentConfiguration[] configurations) {
			super();
			this.configurations = configurations;
		}

	}

	/**
	 * Configurations expects at most one entry per componentId; two entries with the same id make
	 * its lookup return null.
	 */
	public static class ComponentConfiguration {

		public final String componentId;
		public final Configuration[] configurations;

		public ComponentConfiguration(String componentId, Configuration[] configurations) {
			super();
			this.componentId = componentId;
			this.configurations = configurations;
		}

	}

	public static class Configuration {

		public final String name;
		/**
		 * Stored as a string; Configurations treats only the value "true" as an enabled feature.
		 */
		public final String value;

		public Configuration(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

	}
}
