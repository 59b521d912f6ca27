/*
 * Holds a fixed table of nineteen build configuration property keys and, for each key, a default
 * value, a visibility flag, an include flag, an element setting, a value separator and a property
 * kind, plus a map from short alias names to the full keys. All of it is built once by the static
 * initializers when the class loads, and each map is then wrapped as unmodifiable. The getters
 * hand out these shared objects directly. A caller either walks the ordered key list or resolves
 * an alias through the alias map, then uses the full key to read the per-key maps.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no instance state exists, so the class is used purely through its
 * getters; the static blocks below run once, in textual order, during class initialization.
 */
public class BuildConfigurationDetailsDpnd {
		
	/**
	 * An anonymous ArrayList subclass whose instance initializer adds the keys; unlike the
	 * HashMaps below, it keeps insertion order, so it is the only collection here with a defined
	 * iteration order over the nineteen keys.
	 */
	private static List<String> name = new ArrayList<String>(){
		// The anonymous subclass inherits Serializable from ArrayList, so it declares its own
		// serialVersionUID.
		private static final long serialVersionUID = 1L;

		{
		      // Each key must match the keys of every map below character for character, including
		      // case such as "ProcessCount"; a key missing from a map makes that map's get return
		      // null.
		      add("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies");
		      add("team.enterprise.build.ant.antArgs");
		      add("team.enterprise.build.ant.antHome");
		      add("team.enterprise.build.ant.buildAllItems");
		      add("team.enterprise.build.ant.buildFile");
		      add("team.enterprise.build.ant.buildOrder");
		      add("team.enterprise.build.dependency.ProcessCount");
		      add("team.enterprise.build.ant.targets");
		      add("team.enterprise.build.ant.conditionalBuild");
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
	 * Maps a short alias to its full property key; lookup is case-sensitive and an unknown alias
	 * yields null.
	 */
	private static final Map<String, String> alias;
	static {
			 Map<String, String> aMap = new HashMap<String, String>();
			 // Aliases do not always equal the key's last segment: "allowAdditionalFlows" resolves
			 // to the key ending in resolveAdditionalFlowsDependencies, and "excludesAreIncludes"
			 // to excludedComponentsAreIncludes.
			 aMap.put("allowAdditionalFlows","team.enterprise.build.dependency.resolveAdditionalFlowsDependencies");
			 aMap.put("antArgs","team.enterprise.build.ant.antArgs");
			 aMap.put("antHome","team.enterprise.build.ant.antHome");
			 aMap.put("buildAllItems","team.enterprise.build.ant.buildAllItems");
			 aMap.put("buildFile","team.enterprise.build.ant.buildFile");
			 aMap.put("buildOrder","team.enterprise.build.ant.buildOrder");
			 // The alias starts lowercase while the key segment is "ProcessCount", so
			 // get("ProcessCount") on this map returns null and only "processCount" resolves.
			 aMap.put("processCount","team.enterprise.build.dependency.ProcessCount");
			 aMap.put("targets","team.enterprise.build.ant.targets");
			 aMap.put("conditionalBuild","team.enterprise.build.ant.conditionalBuild");
			 aMap.put("excludesAreIncludes","team.enterprise.build.excludedComponentsAreIncludes");
			 aMap.put("excludedComponents","team.enterprise.build.excludedComponents");
			 aMap.put("generateReports","team.enterprise.build.ant.generateReports");
			 aMap.put("javaHome","team.enterprise.build.ant.javaHome");
			 aMap.put("javaVMArgs","team.enterprise.build.ant.javaVMArgs");
			 aMap.put("needMigrateComponent","team.enterprise.build.buildmaps.needMigrateComponent");
			 aMap.put("propertiesFile","team.enterprise.build.ant.propertiesFile");
			 aMap.put("requestOptionVisibility","team.enterprise.build.ui.requestOptionVisibility");
			 aMap.put("useGeneratedBuildFile","team.enterprise.build.ant.useGeneratedBuildFile");
			 aMap.put("workingDir","team.enterprise.build.ant.workingDir");
		     // Wrapping makes put or remove through the getter throw
		     // UnsupportedOperationException; the same pattern ends each static block below.
		     alias = Collections.unmodifiableMap(aMap);
	}       
    /**
     * Default values keyed by full property key, all stored as strings whatever the property's
     * kind, so a boolean default is "true" or "false" and an integer default is its decimal text.
     */
    private static final Map<String, String> defaults;
    static {
             Map<String, String> dMap = new HashMap<String, String>();
			 dMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies","true");
			 dMap.put("team.enterprise.build.ant.antArgs","-verbose");
			 // Most keys default to an empty string; only seven have a non-empty default.
			 dMap.put("team.enterprise.build.ant.antHome","");
			 dMap.put("team.enterprise.build.ant.buildAllItems","true");
			 dMap.put("team.enterprise.build.ant.buildFile","");
			 dMap.put("team.enterprise.build.ant.buildOrder","");
			 // With kind INTEGER in the kind map, a caller wanting a number must parse this "1"
			 // itself.
			 dMap.put("team.enterprise.build.dependency.ProcessCount","1");
			 dMap.put("team.enterprise.build.ant.targets","");
			 dMap.put("team.enterprise.build.ant.conditionalBuild","");
			 dMap.put("team.enterprise.build.excludedComponentsAreIncludes","");
			 dMap.put("team.enterprise.build.excludedComponents","");
			 dMap.put("team.enterprise.build.ant.generateReports","");
			 dMap.put("team.enterprise.build.ant.javaHome","");
			 dMap.put("team.enterprise.build.ant.javaVMArgs","-Xquickstart");
			 dMap.put("team.enterprise.build.buildmaps.needMigrateComponent","false");
			 dMap.put("team.enterprise.build.ant.propertiesFile","");
			 dMap.put("team.enterprise.build.ui.requestOptionVisibility","");
			 dMap.put("team.enterprise.build.ant.useGeneratedBuildFile","true");
			 dMap.put("team.enterprise.build.ant.workingDir","");
			 defaults = Collections.unmodifiableMap(dMap);
	}
    /**
     * Visibility flag per full key; every entry is true except needMigrateComponent.
     */
    private static final Map<String, Boolean> visible;
    static {
			 Map<String, Boolean> vMap = new HashMap<String, Boolean>();
			 vMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies",true);
			 vMap.put("team.enterprise.build.ant.antArgs",true);
			 vMap.put("team.enterprise.build.ant.antHome",true);
			 vMap.put("team.enterprise.build.ant.buildAllItems",true);
			 vMap.put("team.enterprise.build.ant.buildFile",true);
			 vMap.put("team.enterprise.build.ant.buildOrder",true);
			 vMap.put("team.enterprise.build.dependency.ProcessCount",true);
			 vMap.put("team.enterprise.build.ant.targets",true);
			 vMap.put("team.enterprise.build.ant.conditionalBuild",true);
			 vMap.put("team.enterprise.build.excludedComponentsAreIncludes",true);
			 vMap.put("team.enterprise.build.excludedComponents",true);
			 vMap.put("team.enterprise.build.ant.generateReports",true);
			 vMap.put("team.enterprise.build.ant.javaHome",true);
			 vMap.put("team.enterprise.build.ant.javaVMArgs",true);
			 // The single false entry in this map, while the include map still marks the same key
			 // true, so the two flags are independent.
			 vMap.put("team.enterprise.build.buildmaps.needMigrateComponent",false);
			 vMap.put("team.enterprise.build.ant.propertiesFile",true);
			 vMap.put("team.enterprise.build.ui.requestOptionVisibility",true);
			 vMap.put("team.enterprise.build.ant.useGeneratedBuildFile",true);
			 vMap.put("team.enterprise.build.ant.workingDir",true);
			 visible = Collections.unmodifiableMap(vMap);
	}
	/**
	 * Include flag per full key; every one of the nineteen entries is true.
	 */
	private static final Map<String, Boolean> include;
	    static {
				 Map<String, Boolean> iMap = new HashMap<String, Boolean>();
				 iMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies",true);
				 iMap.put("team.enterprise.build.ant.antArgs",true);
				 iMap.put("team.enterprise.build.ant.antHome",true);
				 iMap.put("team.enterprise.build.ant.buildAllItems",true);
				 iMap.put("team.enterprise.build.ant.buildFile",true);
				 iMap.put("team.enterprise.build.ant.buildOrder",true);
				 iMap.put("team.enterprise.build.dependency.ProcessCount",true);
				 iMap.put("team.enterprise.build.ant.targets",true);
				 iMap.put("team.enterprise.build.ant.conditionalBuild",true);
				 iMap.put("team.enterprise.build.excludedComponentsAreIncludes",true);
				 iMap.put("team.enterprise.build.excludedComponents",true);
				 iMap.put("team.enterprise.build.ant.generateReports",true);
				 iMap.put("team.enterprise.build.ant.javaHome",true);
				 iMap.put("team.enterprise.build.ant.javaVMArgs",true);
				 iMap.put("team.enterprise.build.buildmaps.needMigrateComponent",true);
				 iMap.put("team.enterprise.build.ant.propertiesFile",true);
				 iMap.put("team.enterprise.build.ui.requestOptionVisibility",true);
				 iMap.put("team.enterprise.build.ant.useGeneratedBuildFile",true);
				 iMap.put("team.enterprise.build.ant.workingDir",true);
				 include = Collections.unmodifiableMap(iMap);
		}
    /**
     * Element setting per full key; every entry holds the same
     * IBuildDefinitionConstants.SETTING_NULL constant.
     */
    private static final Map<String, String> element;
    static {
			 Map<String, String> eMap = new HashMap<String, String>();
			 eMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.antArgs",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.antHome",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.buildAllItems",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.buildFile",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.buildOrder",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.dependency.ProcessCount",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.targets",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.conditionalBuild",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.excludedComponentsAreIncludes",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.excludedComponents",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.generateReports",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.javaHome",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.javaVMArgs",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.buildmaps.needMigrateComponent",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.propertiesFile",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ui.requestOptionVisibility",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.useGeneratedBuildFile",IBuildDefinitionConstants.SETTING_NULL);
			 eMap.put("team.enterprise.build.ant.workingDir",IBuildDefinitionConstants.SETTING_NULL);
			 element = Collections.unmodifiableMap(eMap);
	}
    /**
     * Separator text per full key, one character each; every key uses a single space except
     * buildOrder.
     */
    private static final Map<String, String> separator;
    static {
			 Map<String, String> sMap = new HashMap<String, String>();
			 sMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies"," ");
			 sMap.put("team.enterprise.build.ant.antArgs"," ");
			 sMap.put("team.enterprise.build.ant.antHome"," ");
			 sMap.put("team.enterprise.build.ant.buildAllItems"," ");
			 sMap.put("team.enterprise.build.ant.buildFile"," ");
			 // The only non-space separator, paired with buildOrder, which is also the only key of
			 // kind LANGUAGE.
			 sMap.put("team.enterprise.build.ant.buildOrder",";");
			 sMap.put("team.enterprise.build.dependency.ProcessCount"," ");
			 sMap.put("team.enterprise.build.ant.targets"," ");
			 sMap.put("team.enterprise.build.ant.conditionalBuild"," ");
			 sMap.put("team.enterprise.build.excludedComponentsAreIncludes"," ");
			 sMap.put("team.enterprise.build.excludedComponents"," ");
			 sMap.put("team.enterprise.build.ant.generateReports"," ");
			 sMap.put("team.enterprise.build.ant.javaHome"," ");
			 sMap.put("team.enterprise.build.ant.javaVMArgs"," ");
			 sMap.put("team.enterprise.build.buildmaps.needMigrateComponent"," ");
			 sMap.put("team.enterprise.build.ant.propertiesFile"," ");
			 sMap.put("team.enterprise.build.ui.requestOptionVisibility"," ");
			 sMap.put("team.enterprise.build.ant.useGeneratedBuildFile"," ");
			 sMap.put("team.enterprise.build.ant.workingDir"," ");
			 separator = Collections.unmodifiableMap(sMap);
	}
    /**
     * Property kind per full key, which tells a caller how to read the string in the defaults map;
     * for example buildAllItems is BOOLEAN with default "true".
     */
    private static final Map<String, IBuildPropertyKindEnumeration.Kind> kind;
    static {
			 Map<String, IBuildPropertyKindEnumeration.Kind> kMap = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
			 kMap.put("team.enterprise.build.dependency.resolveAdditionalFlowsDependencies",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.ant.antArgs",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.antHome",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.buildAllItems",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.ant.buildFile",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.buildOrder",IBuildPropertyKindEnumeration.Kind.LANGUAGE);
			 kMap.put("team.enterprise.build.dependency.ProcessCount",IBuildPropertyKindEnumeration.Kind.INTEGER);
			 kMap.put("team.enterprise.build.ant.targets",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.conditionalBuild",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.excludedComponentsAreIncludes",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 // The only key of kind COMPONENT; its default is an empty string.
			 kMap.put("team.enterprise.build.excludedComponents",IBuildPropertyKindEnumeration.Kind.COMPONENT);
			 kMap.put("team.enterprise.build.ant.generateReports",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.ant.javaHome",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.javaVMArgs",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.buildmaps.needMigrateComponent",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.ant.propertiesFile",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ui.requestOptionVisibility",IBuildPropertyKindEnumeration.Kind.STRING);
			 kMap.put("team.enterprise.build.ant.useGeneratedBuildFile",IBuildPropertyKindEnumeration.Kind.BOOLEAN);
			 kMap.put("team.enterprise.build.ant.workingDir",IBuildPropertyKindEnumeration.Kind.STRING);
			 kind = Collections.unmodifiableMap(kMap);
	}

	public static final List<String> getName() {
		// Returns the list object itself rather than a copy, and this list is not wrapped as
		// unmodifiable, so any add or remove made through it is seen by every later caller.
		return name;
	}

	/**
	 * @return the alias
	 */
	public static final Map<String, String> getAlias() {
		// Returns the shared unmodifiable alias map; pass its value, not the alias, to the other
		// getters' maps.
		return alias;
	}

	/**
	 * @return the defaults
	 */
	public static final Map<String, String> getDefaults() {
		// Returns the shared unmodifiable defaults map; reading a key absent from the table gives
		// null rather than an empty string.
		return defaults;
	}

	/**
	 * @return the visible
	 */
	public static final Map<String, Boolean> getVisible() {
		// Returns the shared unmodifiable visibility map; a get on an unknown key returns null,
		// which throws NullPointerException if unboxed to boolean.
		return visible;
	}
	/**
	 * @return the include
	 */
	public static final Map<String, Boolean> getInclude() {
		// Returns the shared unmodifiable include map; as with visibility, an unknown key yields
		// null, not false.
		return include;
	}
	
	/**
	 * @return the element
	 */
	public static final Map<String, String> getElement() {
		// Returns the shared unmodifiable element map, whose values are all the same constant.
		return element;
	}

	/**
	 * @return the separator
	 */
	public static final Map<String, String> getSeparator() {
		// Returns the shared unmodifiable separator map; for buildOrder the result is ";", for
		// every other key a space.
		return separator;
	}

	/**
	 * @return the kind
	 */
	public static final Map<String, IBuildPropertyKindEnumeration.Kind> getKind() {
		// Returns the shared unmodifiable kind map, keyed by full property key like the other
		// per-key maps.
		return kind;
	}
		
}
