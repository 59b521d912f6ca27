/*
 * Defines the single team property com.ibm.team.build.internal.template.id, with its value in each
 * of the thirteen attribute maps and its name in the name list. BuildDefinitionDetailsTeam copies
 * these entries first, then calls putAll for each supported element's properties. Any element that
 * supplies the same key therefore overwrites these values. The maps are wrapped as unmodifiable,
 * but the name list is returned as the live ArrayList.
 */
package com.ibm.team.build.extensions.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	Team build definition properties common to all build definition templates.
 */
public class BuildDefinitionDetailsTeamAll {

	/**
	 * An anonymous ArrayList subclass fills itself in its instance initializer. It declares
	 * serialVersionUID because ArrayList is Serializable.
	 */
	private static List<String> name = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.internal.template.id");
		}
	};

	private static final Map<String, String> alias;

	private static final Map<String, String> defaults;

	private static final Map<String, Boolean> visible;

	private static final Map<String, Boolean> include;

	private static final Map<String, String> element;

	private static final Map<String, String> separator;

	private static final Map<String, String> description;

	private static final Map<String, IBuildPropertyKindEnumeration.Kind> kind;

	private static final Map<String, String> label;

	private static final Map<String, Boolean> required;

	private static final Map<String, Boolean> genericEditAllowed;

	private static final Map<String, Boolean> wellKnown;

	private static final Map<String, Boolean> scheduleOverride;

	static {
		Map<String, String> loadMap = new HashMap<String, String>();
		// The alias map is keyed by the short name "template.id" and maps it to the full property
		// name. Every other map below is keyed by the full name.
		loadMap.put("template.id",
				"com.ibm.team.build.internal.template.id");
		alias = Collections.unmodifiableMap(loadMap);

		Map<String, String> loadMap1 = new HashMap<String, String>();
		loadMap1.put("com.ibm.team.build.internal.template.id",
				"");
		defaults = Collections.unmodifiableMap(loadMap1);

		Map<String, Boolean> loadMap2 = new HashMap<String, Boolean>();
		// With visible false and include true (next map), the property is hidden from view but
		// still included.
		loadMap2.put("com.ibm.team.build.internal.template.id", false);
		visible = Collections.unmodifiableMap(loadMap2);

		Map<String, Boolean> loadMap3 = new HashMap<String, Boolean>();
		loadMap3.put("com.ibm.team.build.internal.template.id", true);
		include = Collections.unmodifiableMap(loadMap3);

		Map<String, String> loadMap4 = new HashMap<String, String>();
		// Element and label both use the shared SETTING_NULL constant instead of a literal.
		loadMap4.put("com.ibm.team.build.internal.template.id",
				IBuildDefinitionConstants.SETTING_NULL);
		element = Collections.unmodifiableMap(loadMap4);

		Map<String, String> loadMap5 = new HashMap<String, String>();
		// The separator for this property is a single space.
		loadMap5.put("com.ibm.team.build.internal.template.id", " ");
		separator = Collections.unmodifiableMap(loadMap5);

		Map<String, String> loadMap6 = new HashMap<String, String>();
		loadMap6.put("com.ibm.team.build.internal.template.id",
				"");
		description = Collections.unmodifiableMap(loadMap6);

		Map<String, IBuildPropertyKindEnumeration.Kind> loadMap7 = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
		// The value is handled as a plain string kind.
		loadMap7.put("com.ibm.team.build.internal.template.id", IBuildPropertyKindEnumeration.Kind.STRING);
		kind = Collections.unmodifiableMap(loadMap7);

		Map<String, String> loadMap8 = new HashMap<String, String>();
		loadMap8.put("com.ibm.team.build.internal.template.id",
				IBuildDefinitionConstants.SETTING_NULL);
		label = Collections.unmodifiableMap(loadMap8);

		Map<String, Boolean> loadMap9 = new HashMap<String, Boolean>();
		// Required, genericEditAllowed, wellKnown and scheduleOverride are all false for this
		// property.
		loadMap9.put("com.ibm.team.build.internal.template.id", false);
		required = Collections.unmodifiableMap(loadMap9);

		Map<String, Boolean> loadMap10 = new HashMap<String, Boolean>();
		loadMap10.put("com.ibm.team.build.internal.template.id", false);
		genericEditAllowed = Collections.unmodifiableMap(loadMap10);

		Map<String, Boolean> loadMap11 = new HashMap<String, Boolean>();
		loadMap11.put("com.ibm.team.build.internal.template.id", false);
		wellKnown = Collections.unmodifiableMap(loadMap11);

		Map<String, Boolean> loadMap12 = new HashMap<String, Boolean>();
		loadMap12.put("com.ibm.team.build.internal.template.id", false);
		scheduleOverride = Collections.unmodifiableMap(loadMap12);
	}

	/**
	 * @return  the name
	 * @uml.property  name="name"
	 */
	public static final List<String> getName() {
		// Returns the list itself, so a caller that adds to it changes what every later caller
		// sees.
		return name;
	}

	/**
	 * @return  the alias
	 * @uml.property  name="alias"
	 */
	public static final Map<String, String> getAlias() {
		// This map and the ones below are unmodifiable views: put on them throws
		// UnsupportedOperationException, but copying them with putAll works.
		return alias;
	}

	/**
	 * @return  the defaults
	 * @uml.property  name="defaults"
	 */
	public static final Map<String, String> getDefaults() {
		return defaults;
	}

	/**
	 * @return  the visible
	 * @uml.property  name="visible"
	 */
	public static final Map<String, Boolean> getVisible() {
		return visible;
	}

	/**
	 * @return  the include
	 * @uml.property  name="include"
	 */
	public static final Map<String, Boolean> getInclude() {
		return include;
	}

	/**
	 * @return  the element
	 * @uml.property  name="element"
	 */
	public static final Map<String, String> getElement() {
		return element;
	}

	/**
	 * @return  the separator
	 * @uml.property  name="separator"
	 */
	public static final Map<String, String> getSeparator() {
		return separator;
	}

	/**
	 * @return  the description
	 * @uml.property  name="description"
	 */
	public static final Map<String, String> getDescription() {
		return description;
	}

	/**
	 * @return  the kind
	 * @uml.property  name="kind"
	 */
	public static final Map<String, IBuildPropertyKindEnumeration.Kind> getKind() {
		return kind;
	}

	/**
	 * @return  the label
	 * @uml.property  name="label"
	 */
	public static final Map<String, String> getLabel() {
		return label;
	}

	/**
	 * @return  the required
	 * @uml.property  name="required"
	 */
	public static final Map<String, Boolean> getRequired() {
		return required;
	}

	/**
	 * @return  the genericEditAllowed
	 * @uml.property  name="genericEditAllowed"
	 */
	public static final Map<String, Boolean> getGenericEditAllowed() {
		return genericEditAllowed;
	}

	/**
	 * @return  the wellKnown
	 * @uml.property  name="wellKnown"
	 */
	public static final Map<String, Boolean> getWellKnown() {
		return wellKnown;
	}

	/**
	 * @return  the scheduleOverride
	 * @uml.property  name="scheduleOverride"
	 */
	public static final Map<String, Boolean> getScheduleOverride() {
		return scheduleOverride;
	}

}
