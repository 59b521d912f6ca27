package com.ibm.team.build.extensions.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	Provide the encapsulation of the build definition team properties.
 *	<p>
 *	The properties common to all templates are combined with those of each
 *	build configuration element supported by the given build definition.
 *	</p>
 */
public class BuildDefinitionDetailsTeam {

	/**
	 * name is a list, so a property name supplied by more than one source appears more than once.
	 * The maps below are keyed by property name, and a later putAll overwrites earlier values for
	 * the same key.
	 */
	private final List<String> name = new ArrayList<String>();
	private final Map<String, String> alias = new HashMap<String, String>();
	private final Map<String, String> defaults = new HashMap<String, String>();
	private final Map<String, Boolean> visible = new HashMap<String, Boolean>();
	private final Map<String, Boolean> include = new HashMap<String, Boolean>();
	private final Map<String, String> element = new HashMap<String, String>();
	private final Map<String, String> separator = new HashMap<String, String>();
	private final Map<String, String> description = new HashMap<String, String>();
	private final Map<String, IBuildPropertyKindEnumeration.Kind> kind = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
	private final Map<String, String> label = new HashMap<String, String>();
	private final Map<String, Boolean> required = new HashMap<String, Boolean>();
	private final Map<String, Boolean> genericEditAllowed = new HashMap<String, Boolean>();
	private final Map<String, Boolean> wellKnown = new HashMap<String, Boolean>();
	private final Map<String, Boolean> scheduleOverride = new HashMap<String, Boolean>();
	/**
	 * kindCustom and validate have no common entries. They are filled only from element providers
	 * that return non-null maps.
	 */
	private final Map<String, BuildPropertyKindCustom> kindCustom = new HashMap<String, BuildPropertyKindCustom>();
	private final Map<String, IBuildDefinitionTeamPropertyDetails> validate = new HashMap<String, IBuildDefinitionTeamPropertyDetails>();

	/**
	 * buildDefinitionDetails must not be null. The configuration element singleton must already be
	 * loaded, since getInstance() here returns it as set.
	 */
	public BuildDefinitionDetailsTeam(IBuildDefinitionDetails buildDefinitionDetails) {
		// start with the team properties common to all templates
		name.addAll(BuildDefinitionDetailsTeamAll.getName());
		// These are copies, so later changes to this object leave the common maps untouched.
		alias.putAll(BuildDefinitionDetailsTeamAll.getAlias());
		defaults.putAll(BuildDefinitionDetailsTeamAll.getDefaults());
		visible.putAll(BuildDefinitionDetailsTeamAll.getVisible());
		include.putAll(BuildDefinitionDetailsTeamAll.getInclude());
		element.putAll(BuildDefinitionDetailsTeamAll.getElement());
		separator.putAll(BuildDefinitionDetailsTeamAll.getSeparator());
		description.putAll(BuildDefinitionDetailsTeamAll.getDescription());
		kind.putAll(BuildDefinitionDetailsTeamAll.getKind());
		label.putAll(BuildDefinitionDetailsTeamAll.getLabel());
		required.putAll(BuildDefinitionDetailsTeamAll.getRequired());
		genericEditAllowed.putAll(BuildDefinitionDetailsTeamAll.getGenericEditAllowed());
		wellKnown.putAll(BuildDefinitionDetailsTeamAll.getWellKnown());
		scheduleOverride.putAll(BuildDefinitionDetailsTeamAll.getScheduleOverride());
		// add the team properties of each configuration element the definition supports
		String buildDefinitionId = buildDefinitionDetails.getElementId();
		// Reads the singleton's live map, so this reflects the latest reload, unlike the copy held
		// by BuildConfigurationDetails.
		BuildConfigurationElementItem instance = BuildConfigurationElementItem.getInstance();
		// HashMap iteration order is unspecified, so when two elements set the same property key,
		// which value ends up here is not fixed.
		for (IBuildConfigurationElementItem<?> buildElementItem : instance.getElementMap().values()) {
			IBuildDefinitionTeamProperty buildDefinitionDetailsTeam = buildElementItem.getBuildDefinitionDetailsTeam(buildDefinitionId);
			// An element contributes only when it has team properties for this definition id and
			// the definition lists it as supported.
			if (buildDefinitionDetailsTeam != null && buildDefinitionDetails.getSupportedElements().contains(buildElementItem.getElementId())) {
				name.addAll(buildDefinitionDetailsTeam.getName());
				alias.putAll(buildDefinitionDetailsTeam.getAlias());
				defaults.putAll(buildDefinitionDetailsTeam.getDefaults());
				visible.putAll(buildDefinitionDetailsTeam.getVisible());
				include.putAll(buildDefinitionDetailsTeam.getInclude());
				element.putAll(buildDefinitionDetailsTeam.getElement());
				separator.putAll(buildDefinitionDetailsTeam.getSeparator());
				description.putAll(buildDefinitionDetailsTeam.getDescription());
				kind.putAll(buildDefinitionDetailsTeam.getKind());
				label.putAll(buildDefinitionDetailsTeam.getLabel());
				required.putAll(buildDefinitionDetailsTeam.getRequired());
				genericEditAllowed.putAll(buildDefinitionDetailsTeam.getGenericEditAllowed());
				wellKnown.putAll(buildDefinitionDetailsTeam.getWellKnown());
				scheduleOverride.putAll(buildDefinitionDetailsTeam.getScheduleOverride());
				// Only these two may be null. putAll on a HashMap throws NullPointerException for
				// a null map, so every other getter must return a non-null map.
				if (buildDefinitionDetailsTeam.getKindCustom() != null)
					kindCustom.putAll(buildDefinitionDetailsTeam.getKindCustom());
				if (buildDefinitionDetailsTeam.getValidate() != null)
					validate.putAll(buildDefinitionDetailsTeam.getValidate());
			}
		}
	}

	/**
	 * @return  the name
	 * @uml.property  name="name"
	 */
	public final List<String> getName() {
		// The getters return the live collections, so changes made by a caller show up in this
		// object.
		return name;
	}

	/**
	 * @return  the alias
	 * @uml.property  name="alias"
	 */
	public final Map<String, String> getAlias() {
		return alias;
	}

	/**
	 * @return  the defaults
	 * @uml.property  name="defaults"
	 */
	public final Map<String, String> getDefaults() {
		return defaults;
	}

	/**
	 * @return  the visible
	 * @uml.property  name="visible"
	 */
	public final Map<String, Boolean> getVisible() {
		return visible;
	}

	/**
	 * @return  the include
	 * @uml.property  name="include"
	 */
	public final Map<String, Boolean> getInclude() {
		return include;
	}

	/**
	 * @return  the element
	 * @uml.property  name="element"
	 */
	public final Map<String, String> getElement() {
		return element;
	}

	/**
	 * @return  the separator
	 * @uml.property  name="separator"
	 */
	public final Map<String, String> getSeparator() {
		return separator;
	}

	/**
	 * @return  the description
	 * @uml.property  name="description"
	 */
	public final Map<String, String> getDescription() {
		return description;
	}

	/**
	 * @return  the kind
	 * @uml.property  name="kind"
	 */
	public final Map<String, IBuildPropertyKindEnumeration.Kind> getKind() {
		return kind;
	}

	/**
	 * @return  the label
	 * @uml.property  name="label"
	 */
	public final Map<String, String> getLabel() {
		return label;
	}

	/**
	 * @return  the required
	 * @uml.property  name="required"
	 */
	public final Map<String, Boolean> getRequired() {
		return required;
	}

	/**
	 * @return  the genericEditAllowed
	 * @uml.property  name="genericEditAllowed"
	 */
	public final Map<String, Boolean> getGenericEditAllowed() {
		return genericEditAllowed;
	}

	/**
	 * @return  the wellKnown
	 * @uml.property  name="wellKnown"
	 */
	public final Map<String, Boolean> getWellKnown() {
		return wellKnown;
	}

	/**
	 * @return  the scheduleOverride
	 * @uml.property  name="scheduleOverride"
	 */
	public final Map<String, Boolean> getScheduleOverride() {
		return scheduleOverride;
	}

	/**
	 * @return  the kindCustom
	 * @uml.property  name="kindCustom"
	 */
	public final Map<String, BuildPropertyKindCustom> getKindCustom() {
		return kindCustom;
	}

	/**
	 * @return  the validate
	 * @uml.property  name="validate"
	 */
	public final Map<String, IBuildDefinitionTeamPropertyDetails> getValidate() {
		return validate;
	}

}
