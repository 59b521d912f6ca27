/*
 * Holds fixed metadata for nineteen build configuration properties as one ordered name list plus
 * seven static maps. The alias map turns a short property name into its full dotted name. That
 * full name is the key for the other six maps, which give each property's default, visibility,
 * inclusion flag, element setting, value separator and kind. Each map is built once in a static
 * initializer and wrapped as unmodifiable, so a put throws UnsupportedOperationException. A new
 * property needs its full name in the list and an entry in every map, because a map lacking the
 * key returns null from get.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration.Kind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so callers use the class-level getters and no instance holds state.
 */
public class BuildConfigurationDetailsIdpn {

	/**
	 * Keeps the properties in a fixed order, whereas the HashMap-backed maps below have no defined
	 * iteration order, so code that needs a stable order should walk this list and look each name
	 * up in the maps. Unlike the maps, this list is not wrapped as unmodifiable.
	 */
	private static List<String> name = new ArrayList<String>(){
		private static final long serialVersionUID = 1L;
		{
		    add("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies");
		    add("team.enterprise.build.ant.antArgs");
		    add("team.enterprise.build.ant.antHome");
		    add("team.enterprise.build.ant.buildAllItems");
		    add("team.enterprise.build.ant.buildFile");
		    add("team.enterprise.build.ant.buildOrder");
		    add("team.enterprise.build.ant.targets");
		    add("team.enterprise.build.ant.conditionalBuild");
		    add("team.enterprise.build.ant.createBuildMaps");
		    add("team.enterprise.build.excludedComponentsAreIncludes");
		    add("team.enterprise.build.excludedComponents");
		    add("team.enterprise.build.ant.generateReports");
		    add("team.enterprise.build.ant.javaHome");
		    add("team.enterprise.build.ant.javaVMArgs");
		    add("team.enterprise.build.buildmaps.needMigrateComponent");
		    add("team.enterprise.build.ant.propertiesFile");
		    add("team.enterprise.build.ui.requestOptionVisibility");
		    add("team.enterprise.build.ant.useGeneratedBuildFile");
		    add("team.enterprise.build.ant.workingDir");
		}
	};

	/**
	 * Returns the live list itself, so a change made through it is seen by every later caller.
	 */
	public final static List<String> getName() {
		return name;
	}

	/**
	 * Short names are mostly the last dotted segment of the full name; two differ,
	 * allowAdditionalFlows and excludesAreIncludes. For example, get of antArgs yields
	 * team.enterprise.build.ant.antArgs, and that key then gives default -verbose, kind STRING and
	 * a single space as separator. A full dotted name passed as the key returns null, since only
	 * short names are keys here.
	 */
	private final static Map<String, String> alias;
	static {
		// Each map is filled in a local HashMap first and assigned to the field only after
		// wrapping, so the field never refers to a modifiable map.
		Map<String, String> loadMap = new HashMap<String, String>();
		loadMap.put("allowAdditionalFlows", "team.enterprise.build.dependency.resolveAdditionalFlowsDependencies");
		loadMap.put("antArgs", "team.enterprise.build.ant.antArgs");
		loadMap.put("antHome", "team.enterprise.build.ant.antHome");
		loadMap.put("buildAllItems", "team.enterprise.build.ant.buildAllItems");
		loadMap.put("buildFile", "team.enterprise.build.ant.buildFile");
		loadMap.put("buildOrder", "team.enterprise.build.ant.buildOrder");
		loadMap.put("targets", "team.enterprise.build.ant.targets");
		loadMap.put("conditionalBuild", "team.enterprise.build.ant.conditionalBuild");
		loadMap.put("createBuildMaps", "team.enterprise.build.ant.createBuildMaps");
		loadMap.put("excludesAreIncludes", "team.enterprise.build.excludedComponentsAreIncludes");
		loadMap.put("excludedComponents", "team.enterprise.build.excludedComponents");
		loadMap.put("generateReports", "team.enterprise.build.ant.generateReports");
		loadMap.put("javaHome", "team.enterprise.build.ant.javaHome");
		loadMap.put("javaVMArgs", "team.enterprise.build.ant.javaVMArgs");
		loadMap.put("needMigrateComponent", "team.enterprise.build.buildmaps.needMigrateComponent");
		loadMap.put("propertiesFile", "team.enterprise.build.ant.propertiesFile");
		loadMap.put("requestOptionVisibility", "team.enterprise.build.ui.requestOptionVisibility");
		loadMap.put("useGeneratedBuildFile", "team.enterprise.build.ant.useGeneratedBuildFile");
		loadMap.put("workingDir", "team.enterprise.build.ant.workingDir");
		alias = Collections.unmodifiableMap(loadMap);
	};

	/**
	 * Returns the stored unmodifiable view, so every call hands out the same map object.
	 */
	public final static Map<String, String> getAlias() {
		return alias;
	}

	/**
	 * Values are strings even for boolean properties, written as true or false. Several entries
	 * default to the empty string, including three properties of kind BOOLEAN: conditionalBuild,
	 * excludedComponentsAreIncludes and generateReports.
	 */
	private final static Map<String, String> defaults;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", "true");
		loadMap.put("team.enterprise.build.ant.antArgs", "-verbose");
		loadMap.put("team.enterprise.build.ant.antHome", "");
		loadMap.put("team.enterprise.build.ant.buildAllItems", "true");
		loadMap.put("team.enterprise.build.ant.buildFile", "");
		loadMap.put("team.enterprise.build.ant.buildOrder", "");
		loadMap.put("team.enterprise.build.ant.targets", "");
		loadMap.put("team.enterprise.build.ant.conditionalBuild", "");
		// createBuildMaps defaults to true even though it is hidden, the only excluded property
		// and of kind NOTDEFINABLE.
		loadMap.put("team.enterprise.build.ant.createBuildMaps", "true");
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", "");
		loadMap.put("team.enterprise.build.excludedComponents", "");
		loadMap.put("team.enterprise.build.ant.generateReports", "");
		loadMap.put("team.enterprise.build.ant.javaHome", "");
		loadMap.put("team.enterprise.build.ant.javaVMArgs", "-Xquickstart");
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", "false");
		loadMap.put("team.enterprise.build.ant.propertiesFile", "");
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", "");
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", "true");
		loadMap.put("team.enterprise.build.ant.workingDir", "");
		defaults = Collections.unmodifiableMap(loadMap);
	};

	public final static Map<String, String> getDefaults() {
		return defaults;
	}

	/**
	 * Three properties are false here, conditionalBuild, createBuildMaps and needMigrateComponent;
	 * the other sixteen are true.
	 */
	private final static Map<String, Boolean> visible;
	static {
		Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", true);
		loadMap.put("team.enterprise.build.ant.antArgs", true);
		loadMap.put("team.enterprise.build.ant.antHome", true);
		loadMap.put("team.enterprise.build.ant.buildAllItems", true);
		loadMap.put("team.enterprise.build.ant.buildFile", true);
		loadMap.put("team.enterprise.build.ant.buildOrder", true);
		loadMap.put("team.enterprise.build.ant.targets", true);
		loadMap.put("team.enterprise.build.ant.conditionalBuild", false);
		loadMap.put("team.enterprise.build.ant.createBuildMaps", false);
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", true);
		loadMap.put("team.enterprise.build.excludedComponents", true);
		loadMap.put("team.enterprise.build.ant.generateReports", true);
		loadMap.put("team.enterprise.build.ant.javaHome", true);
		loadMap.put("team.enterprise.build.ant.javaVMArgs", true);
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", false);
		loadMap.put("team.enterprise.build.ant.propertiesFile", true);
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", true);
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", true);
		loadMap.put("team.enterprise.build.ant.workingDir", true);
		visible = Collections.unmodifiableMap(loadMap);
	};

	/**
	 * A name absent from this map returns null, which throws NullPointerException if a caller
	 * unboxes it to boolean.
	 */
	public final static Map<String, Boolean> getVisible() {
		return visible;
	}

	/**
	 * Only createBuildMaps is false here. conditionalBuild and needMigrateComponent are hidden in
	 * the visible map but are still included.
	 */
	private final static Map<String, Boolean> include;
	static {
		Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", true);
		loadMap.put("team.enterprise.build.ant.antArgs", true);
		loadMap.put("team.enterprise.build.ant.antHome", true);
		loadMap.put("team.enterprise.build.ant.buildAllItems", true);
		loadMap.put("team.enterprise.build.ant.buildFile", true);
		loadMap.put("team.enterprise.build.ant.buildOrder", true);
		loadMap.put("team.enterprise.build.ant.targets", true);
		loadMap.put("team.enterprise.build.ant.conditionalBuild", true);
		loadMap.put("team.enterprise.build.ant.createBuildMaps", false);
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", true);
		loadMap.put("team.enterprise.build.excludedComponents", true);
		loadMap.put("team.enterprise.build.ant.generateReports", true);
		loadMap.put("team.enterprise.build.ant.javaHome", true);
		loadMap.put("team.enterprise.build.ant.javaVMArgs", true);
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", true);
		loadMap.put("team.enterprise.build.ant.propertiesFile", true);
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", true);
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", true);
		loadMap.put("team.enterprise.build.ant.workingDir", true);
		include = Collections.unmodifiableMap(loadMap);
	};

	public final static Map<String, Boolean> getInclude() {
		return include;
	}

	/**
	 * Every entry holds the same constant, IBuildDefinitionConstants.SETTING_NULL, so a lookup for
	 * any of the nineteen names returns that value.
	 */
	private final static Map<String, String> element;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.antArgs", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.antHome", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.buildAllItems", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.buildFile", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.buildOrder", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.targets", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.conditionalBuild", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.createBuildMaps", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.excludedComponents", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.generateReports", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.javaHome", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.javaVMArgs", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.propertiesFile", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.build.ant.workingDir", IBuildDefinitionConstants.SETTING_NULL);
		element = Collections.unmodifiableMap(loadMap);
	};

	public final static Map<String, String> getElement() {
		return element;
	}

	/**
	 * A single space for every property except buildOrder, which uses a semicolon and is also the
	 * only property of kind LANGUAGE.
	 */
	private final static Map<String, String> separator;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", " ");
		loadMap.put("team.enterprise.build.ant.antArgs", " ");
		loadMap.put("team.enterprise.build.ant.antHome", " ");
		loadMap.put("team.enterprise.build.ant.buildAllItems", " ");
		loadMap.put("team.enterprise.build.ant.buildFile", " ");
		loadMap.put("team.enterprise.build.ant.buildOrder", ";");
		loadMap.put("team.enterprise.build.ant.targets", " ");
		loadMap.put("team.enterprise.build.ant.conditionalBuild", " ");
		loadMap.put("team.enterprise.build.ant.createBuildMaps", " ");
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", " ");
		loadMap.put("team.enterprise.build.excludedComponents", " ");
		loadMap.put("team.enterprise.build.ant.generateReports", " ");
		loadMap.put("team.enterprise.build.ant.javaHome", " ");
		loadMap.put("team.enterprise.build.ant.javaVMArgs", " ");
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", " ");
		loadMap.put("team.enterprise.build.ant.propertiesFile", " ");
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", " ");
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", " ");
		loadMap.put("team.enterprise.build.ant.workingDir", " ");
		separator = Collections.unmodifiableMap(loadMap);
	};

	public final static Map<String, String> getSeparator() {
		return separator;
	}

	/**
	 * Seven properties are BOOLEAN, nine are STRING, and one each is LANGUAGE (buildOrder),
	 * COMPONENT (excludedComponents) and NOTDEFINABLE (createBuildMaps), for nineteen in all.
	 */
	private final static Map<String, Kind> kind;
	static {
		Map<String, Kind> loadMap = new HashMap<String, Kind>();
		loadMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.antArgs", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.antHome", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.buildAllItems", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.buildFile", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.buildOrder", Kind.LANGUAGE);
		loadMap.put("team.enterprise.build.ant.targets", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.conditionalBuild", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.createBuildMaps", Kind.NOTDEFINABLE);
		loadMap.put("team.enterprise.build.excludedComponentsAreIncludes", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.excludedComponents", Kind.COMPONENT);
		loadMap.put("team.enterprise.build.ant.generateReports", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.javaHome", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.javaVMArgs", Kind.STRING);
		loadMap.put("team.enterprise.build.buildmaps.needMigrateComponent", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.propertiesFile", Kind.STRING);
		loadMap.put("team.enterprise.build.ui.requestOptionVisibility", Kind.STRING);
		loadMap.put("team.enterprise.build.ant.useGeneratedBuildFile", Kind.BOOLEAN);
		loadMap.put("team.enterprise.build.ant.workingDir", Kind.STRING);
		kind = Collections.unmodifiableMap(loadMap);
	};

	/**
	 * Like the other map getters, this returns the unmodifiable view, and a lookup with a short
	 * alias instead of the full dotted name returns null.
	 */
	public final static Map<String, Kind> getKind() {
		return kind;
	}

}
