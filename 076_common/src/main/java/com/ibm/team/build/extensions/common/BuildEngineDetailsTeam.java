/*
 * Builds, for one engine template, a mutable merged set of team property tables: a list of
 * property names and one map per attribute (alias, default value, visibility, inclusion, element,
 * description, kind, label, and the required, generic-edit, well-known and schedule-override
 * flags). The constructor always starts from the common tables in BuildEngineDetailsTeamAll. It
 * then layers the Hudson and RBF tables on top when the template's supported elements list those
 * elements. Layering uses putAll, so a later table's entry replaces an earlier one with the same
 * key, while names are appended in merge order. The getters hand back the live collections held by
 * the instance.
 */
package com.ibm.team.build.extensions.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Team owned properties collected for the elements supported by an engine template.
 */
@SuppressWarnings("nls")
public class BuildEngineDetailsTeam {

    /**
     * Property names in merge order: common ones first, then Hudson, then RBF. addAll does not
     * remove repeats, so a name listed by two tables would appear twice.
     */
    private final List<String> name;
    /**
     * Keyed by short alias with the full property name as value; every other map here is keyed by
     * the full property name.
     */
    private final Map<String, String> alias;
    private final Map<String, String> defaults;
    private final Map<String, Boolean> visible;
    private final Map<String, Boolean> include;
    private final Map<String, String> element;
    private final Map<String, String> description;
    private final Map<String, IBuildEnginePropertyKindEnumeration.Kind> kind;
    private final Map<String, String> label;
    private final Map<String, Boolean> required;
    private final Map<String, Boolean> genericEditAllowed;
    private final Map<String, Boolean> wellKnown;
    private final Map<String, Boolean> scheduleOverride;
    private final Map<String, BuildEnginePropertyKindCustom> kindCustom;

    /**
     * The template must be non-null, since getSupportedElements is called on it directly; its
     * supported element list decides which engine-specific tables are merged. Example: for a
     * template whose list contains HUDSON but not RBF, the name list ends up holding the three
     * common names followed by the Hudson connection timeout name.
     */
    public BuildEngineDetailsTeam(
            final IBuildEngineDetails engineTemplate) {
        // Fresh collections are created so the merged result can be extended without touching the
        // static source maps, which their classes wrap as unmodifiable.
        this.name = new ArrayList<>();
        this.alias = new HashMap<>();
        this.defaults = new HashMap<>();
        this.visible = new HashMap<>();
        this.include = new HashMap<>();
        this.element = new HashMap<>();
        this.description = new HashMap<>();
        this.kind = new HashMap<>();
        this.label = new HashMap<>();
        this.required = new HashMap<>();
        this.genericEditAllowed = new HashMap<>();
        this.wellKnown = new HashMap<>();
        this.scheduleOverride = new HashMap<>();
        this.kindCustom = new HashMap<>();
        // Common properties go in first so the engine-specific tables merged afterwards win on any
        // shared key.
        this.name.addAll(BuildEngineDetailsTeamAll.getName());
        this.alias.putAll(BuildEngineDetailsTeamAll.getAlias());
        this.defaults.putAll(BuildEngineDetailsTeamAll.getDefaults());
        this.visible.putAll(BuildEngineDetailsTeamAll.getVisible());
        this.include.putAll(BuildEngineDetailsTeamAll.getInclude());
        this.element.putAll(BuildEngineDetailsTeamAll.getElement());
        this.description.putAll(BuildEngineDetailsTeamAll.getDescription());
        this.kind.putAll(BuildEngineDetailsTeamAll.getKind());
        this.label.putAll(BuildEngineDetailsTeamAll.getLabel());
        this.required.putAll(BuildEngineDetailsTeamAll.getRequired());
        this.genericEditAllowed.putAll(BuildEngineDetailsTeamAll.getGenericEditAllowed());
        this.wellKnown.putAll(BuildEngineDetailsTeamAll.getWellKnown());
        this.scheduleOverride.putAll(BuildEngineDetailsTeamAll.getScheduleOverride());
        // Hudson properties are merged only for templates that support the HUDSON element.
        if(engineTemplate.getSupportedElements().contains(IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.HUDSON)) {
            this.name.addAll(BuildEngineDetailsTeamHdsn.getName());
            this.alias.putAll(BuildEngineDetailsTeamHdsn.getAlias());
            this.defaults.putAll(BuildEngineDetailsTeamHdsn.getDefaults());
            this.visible.putAll(BuildEngineDetailsTeamHdsn.getVisible());
            this.include.putAll(BuildEngineDetailsTeamHdsn.getInclude());
            this.element.putAll(BuildEngineDetailsTeamHdsn.getElement());
            this.description.putAll(BuildEngineDetailsTeamHdsn.getDescription());
            this.kind.putAll(BuildEngineDetailsTeamHdsn.getKind());
            this.label.putAll(BuildEngineDetailsTeamHdsn.getLabel());
            this.required.putAll(BuildEngineDetailsTeamHdsn.getRequired());
            this.genericEditAllowed.putAll(BuildEngineDetailsTeamHdsn.getGenericEditAllowed());
            this.wellKnown.putAll(BuildEngineDetailsTeamHdsn.getWellKnown());
            this.scheduleOverride.putAll(BuildEngineDetailsTeamHdsn.getScheduleOverride());
        }
        // The RBF check runs independently of the Hudson one, so a template supporting both gets
        // both sets, with RBF entries replacing Hudson ones on matching keys.
        if(engineTemplate.getSupportedElements().contains(IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.RBF)) {
            this.name.addAll(BuildEngineDetailsTeamRbf.getName());
            this.alias.putAll(BuildEngineDetailsTeamRbf.getAlias());
            this.defaults.putAll(BuildEngineDetailsTeamRbf.getDefaults());
            this.visible.putAll(BuildEngineDetailsTeamRbf.getVisible());
            this.include.putAll(BuildEngineDetailsTeamRbf.getInclude());
            this.element.putAll(BuildEngineDetailsTeamRbf.getElement());
            this.description.putAll(BuildEngineDetailsTeamRbf.getDescription());
            this.kind.putAll(BuildEngineDetailsTeamRbf.getKind());
            this.label.putAll(BuildEngineDetailsTeamRbf.getLabel());
            this.required.putAll(BuildEngineDetailsTeamRbf.getRequired());
            this.genericEditAllowed.putAll(BuildEngineDetailsTeamRbf.getGenericEditAllowed());
            this.wellKnown.putAll(BuildEngineDetailsTeamRbf.getWellKnown());
            this.scheduleOverride.putAll(BuildEngineDetailsTeamRbf.getScheduleOverride());
        }
    }

    /**
     * @return the name
     */
    public final List<String> getName() {
        // Returns the instance's own list, not a copy, so changes made by a caller are seen by
        // every later reader of this object.
        return this.name;
    }

    /**
     * @return the alias
     */
    public final Map<String, String> getAlias() {
        // Like getName, each map getter returns the mutable map built in the constructor, not a
        // copy.
        return this.alias;
    }

    /**
     * @return the defaults
     */
    public final Map<String, String> getDefaults() {
        return this.defaults;
    }

    /**
     * @return the visible
     */
    public final Map<String, Boolean> getVisible() {
        return this.visible;
    }

    /**
     * @return the include
     */
    public final Map<String, Boolean> getInclude() {
        return this.include;
    }

    /**
     * @return the element
     */
    public final Map<String, String> getElement() {
        return this.element;
    }

    /**
     * @return the description
     */
    public final Map<String, String> getDescription() {
        return this.description;
    }

    /**
     * @return the kind
     */
    public final Map<String, IBuildEnginePropertyKindEnumeration.Kind> getKind() {
        return this.kind;
    }

    /**
     * @return the label
     */
    public final Map<String, String> getLabel() {
        return this.label;
    }

    /**
     * @return the required
     */
    public final Map<String, Boolean> getRequired() {
        return this.required;
    }

    /**
     * @return the genericEditAllowed
     */
    public final Map<String, Boolean> getGenericEditAllowed() {
        return this.genericEditAllowed;
    }

    /**
     * @return the wellKnown
     */
    public final Map<String, Boolean> getWellKnown() {
        return this.wellKnown;
    }

    /**
     * @return the scheduleOverride
     */
    public final Map<String, Boolean> getScheduleOverride() {
        return this.scheduleOverride;
    }

    /**
     * @return the kindCustom
     */
    public final Map<String, BuildEnginePropertyKindCustom> getKindCustom() {
        return this.kindCustom;
    }

}
