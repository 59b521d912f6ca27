package com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every name in the list must also be a key in each map below. BuildConfigurationPropertyBorc
 * looks each map up by name, and its getKind dereferences the kind entry. A name left out of kind
 * therefore throws NullPointerException there.
 */
public class BuildConfigurationDetailsBorc {
	// a list containing the supported attribute (property) names
	private static List<String> name = new ArrayList<String>() {
		/** serialVersionUID */
		private static final long serialVersionUID = 1L;

		{
			add("team.enterprise.smpe.build.orchestrator.actions");
			add("team.enterprise.smpe.build.orchestrator.builds");
			add("team.enterprise.smpe.build.orchestrator.enabled");
			add("team.enterprise.smpe.build.orchestrator.engines");
		}
	};

	// an unmodifiable map of <alias, attribute name> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, String> alias;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		// Each alias is the attribute name with the "team.enterprise.smpe.build.orchestrator."
		// prefix removed. For example "enabled" maps to
		// "team.enterprise.smpe.build.orchestrator.enabled".
		loadMap.put("actions", "team.enterprise.smpe.build.orchestrator.actions");
		loadMap.put("builds", "team.enterprise.smpe.build.orchestrator.builds");
		loadMap.put("enabled", "team.enterprise.smpe.build.orchestrator.enabled");
		loadMap.put("engines", "team.enterprise.smpe.build.orchestrator.engines");
		alias = Collections.unmodifiableMap(loadMap);
	}

	// an unmodifiable map of <attribute name, default value> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, String> defaults;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		// Properties of kind STRING default to the empty string.
		loadMap.put("team.enterprise.smpe.build.orchestrator.actions", "");
		loadMap.put("team.enterprise.smpe.build.orchestrator.builds", "");
		// This is the only non-empty default. It is "true" to match the BOOLEAN kind given to
		// enabled below.
		loadMap.put("team.enterprise.smpe.build.orchestrator.enabled", "true");
		loadMap.put("team.enterprise.smpe.build.orchestrator.engines", "");
		defaults = Collections.unmodifiableMap(loadMap);
	}

	// an unmodifiable map of <attribute name, visible> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, Boolean> visible;
	static {
		Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
		// All four orchestrator properties are shown.
		loadMap.put("team.enterprise.smpe.build.orchestrator.actions", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.builds", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.enabled", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.engines", true);
		visible = Collections.unmodifiableMap(loadMap);
	}

	// an unmodifiable map of <attribute name, include> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, Boolean> include;
	static {
		Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
		loadMap.put("team.enterprise.smpe.build.orchestrator.actions", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.builds", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.enabled", true);
		loadMap.put("team.enterprise.smpe.build.orchestrator.engines", true);
		include = Collections.unmodifiableMap(loadMap);
	}

	// an unmodifiable map of <attribute name, element> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, String> element;
	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		// None of these properties is tied to a build element.
		loadMap.put("team.enterprise.smpe.build.orchestrator.actions", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.smpe.build.orchestrator.builds", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.smpe.build.orchestrator.enabled", IBuildDefinitionConstants.SETTING_NULL);
		loadMap.put("team.enterprise.smpe.build.orchestrator.engines", IBuildDefinitionConstants.SETTING_NULL);
		element = Collections.unmodifiableMap(loadMap);
	}

	// an unmodifiable map of <attribute name, kind> entries.
	// the caller must enforce synchronized access if reused across threads.
	private static final Map<String, IBuildPropertyKindEnumeration.Kind> kind;
	static {
		Map<String, IBuildPropertyKindEnumeration.Kind> loadMap = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
		// BuildConfigurationPropertyBorc copies this value into kindEnum during validateName.
		loadMap.put("team.enterprise.smpe.build.orchestrator.actions", IBuildPropertyKindEnumeration.Kind.STRING);
		loadMap.put("team.enterprise.smpe.build.orchestrator.builds", IBuildPropertyKindEnumeration.Kind.STRING);
		loadMap.put("team.enterprise.smpe.build.orchestrator.enabled", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
		loadMap.put("team.enterprise.smpe.build.orchestrator.engines", IBuildPropertyKindEnumeration.Kind.STRING);
		kind = Collections.unmodifiableMap(loadMap);
	}

	public static final List<String> getName() {
		return name;
	}

	public static final Map<String, String> getAlias() {
		return alias;
	}

	public static final Map<String, String> getDefaults() {
		return defaults;
	}

	public static final Map<String, Boolean> getVisible() {
		return visible;
	}

	public static final Map<String, Boolean> getInclude() {
		return include;
	}

	public static final Map<String, String> getElement() {
		return element;
	}

	public static final Map<String, IBuildPropertyKindEnumeration.Kind> getKind() {
		return kind;
	}
}
