/*
 * Defines the fixed team property table that every engine type carries: three property names, a
 * short alias for each, and one map per attribute giving each property's default, visibility,
 * inclusion, element, description, kind, label, and the required, generic-edit, well-known and
 * schedule-override flags. Every map is filled once in a static initializer and then wrapped with
 * Collections.unmodifiableMap, while the name list is a plain ArrayList. The static getters return
 * these shared objects. BuildEngineDetailsTeam copies them into each instance before layering
 * engine-specific tables on top.
 */
package com.ibm.team.build.extensions.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common (all build engine types) Team owned properties that must be set in the engine record for each engine type.
 */
public class BuildEngineDetailsTeamAll {
    
    /**
     * Built as an anonymous ArrayList subclass whose instance initializer adds the names, so the
     * order written here is the order callers see. Unlike the maps, this list is not wrapped as
     * unmodifiable.
     */
    private static List<String> name=new ArrayList<String>() {
        // The anonymous subclass inherits Serializable from ArrayList, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            add("com.ibm.team.build.internal.engine.template.id");      
            add("com.ibm.team.build.internal.engine.monitoring.threshold"); 
            add("com.ibm.team.build.internal.engine.request.processing.disabled");
        }
    };
    
    /**
     * Maps a short alias to a full property name. The full names used as values must match the
     * keys of every other map here, so that an alias lookup leads on to the property's settings.
     */
    private static final Map<String, String> alias;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        // Alias keys are matched exactly as written, so a lookup must use the same spelling,
        // including monitor.treshold.
        loadMap.put("template.id",        "com.ibm.team.build.internal.engine.template.id");
        loadMap.put("monitor.treshold",   "com.ibm.team.build.internal.engine.monitoring.threshold");
        loadMap.put("processing.disabled","com.ibm.team.build.internal.engine.request.processing.disabled");
        alias = Collections.unmodifiableMap(loadMap);
    }
    
    /**
     * Default values are stored as strings even for numeric or boolean properties, matching the
     * STRING kind given to all three below. For example, the monitoring threshold defaults to the
     * text 3 and the processing-disabled flag to the text false.
     */
    private static final Map<String, String> defaults;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 "");
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        "3");
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", "false");
        defaults = Collections.unmodifiableMap(loadMap);
    }
   
    /**
     * None of the three common properties is marked visible.
     */
    private static final Map<String, Boolean> visible;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 false);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        false);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", false);
        visible = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Every common property is flagged for inclusion.
     */
    private static final Map<String, Boolean> include;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 true);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        true);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", true);
        include = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Element and label both hold IBuildEngineConstants.SETTING_NULL for each property.
     */
    private static final Map<String, String> element;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 IBuildEngineConstants.SETTING_NULL);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        IBuildEngineConstants.SETTING_NULL);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", IBuildEngineConstants.SETTING_NULL);
        element = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Descriptions here are literal empty strings, whereas the Hudson table takes its text from
     * the Descriptions message class.
     */
    private static final Map<String, String> description;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 "");
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        "");
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", "");
        description = Collections.unmodifiableMap(loadMap);
    }

    /**
     * All three properties are declared as STRING kind.
     */
    private static final Map<String, IBuildEnginePropertyKindEnumeration.Kind> kind;
    static {
        final Map<String,IBuildEnginePropertyKindEnumeration.Kind> loadMap = new HashMap<String,IBuildEnginePropertyKindEnumeration.Kind>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 IBuildEnginePropertyKindEnumeration.Kind.STRING);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        IBuildEnginePropertyKindEnumeration.Kind.STRING);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", IBuildEnginePropertyKindEnumeration.Kind.STRING);
        kind = Collections.unmodifiableMap(loadMap);
    }
    
    private static final Map<String, String> label;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 IBuildEngineConstants.SETTING_NULL);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        IBuildEngineConstants.SETTING_NULL);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", IBuildEngineConstants.SETTING_NULL);
        label = Collections.unmodifiableMap(loadMap);
    }

    /**
     * This map and the remaining flag maps (generic edit allowed, well known, schedule override)
     * set false for each of the three properties.
     */
    private static final Map<String, Boolean> required;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 false);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        false);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", false);
        required = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> genericEditAllowed;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 false);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        false);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", false);
        genericEditAllowed = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> wellKnown;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 false);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        false);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", false);
        wellKnown = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> scheduleOverride;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.team.build.internal.engine.template.id",                 false);
        loadMap.put("com.ibm.team.build.internal.engine.monitoring.threshold",        false);
        loadMap.put("com.ibm.team.build.internal.engine.request.processing.disabled", false);
        scheduleOverride = Collections.unmodifiableMap(loadMap);
    }

    /**
     * @return the name
     */
    public static final List<String> getName() {
        // Returns the shared static list itself. A caller that needs its own copy must make one,
        // as BuildEngineDetailsTeam does with addAll.
        return BuildEngineDetailsTeamAll.name;
    }

    /**
     * @return the alias
     */
    public static final Map<String, String> getAlias() {
        // Each map getter returns the unmodifiable wrapper, so a put or remove by a caller throws
        // UnsupportedOperationException.
        return BuildEngineDetailsTeamAll.alias;
    }

    /**
     * @return the defaults
     */
    public static final Map<String, String> getDefaults() {
        return BuildEngineDetailsTeamAll.defaults;
    }

    /**
     * @return the visible
     */
    public static final Map<String, Boolean> getVisible() {
        return BuildEngineDetailsTeamAll.visible;
    }

    /**
     * @return the include
     */
    public static final Map<String, Boolean> getInclude() {
        return BuildEngineDetailsTeamAll.include;
    }

    /**
     * @return the element
     */
    public static final Map<String, String> getElement() {
        return BuildEngineDetailsTeamAll.element;
    }

    /**
     * @return the description
     */
    public static final Map<String, String> getDescription() {
        return BuildEngineDetailsTeamAll.description;
    }

    /**
     * @return the kind
     */
    public static final Map<String, IBuildEnginePropertyKindEnumeration.Kind> getKind() {
        return BuildEngineDetailsTeamAll.kind;
    }

    /**
     * @return the label
     */
    public static final Map<String, String> getLabel() {
        return BuildEngineDetailsTeamAll.label;
    }

    /**
     * @return the required
     */
    public static final Map<String, Boolean> getRequired() {
        return BuildEngineDetailsTeamAll.required;
    }

    /**
     * @return the genericEditAllowed
     */
    public static final Map<String, Boolean> getGenericEditAllowed() {
        return BuildEngineDetailsTeamAll.genericEditAllowed;
    }

    /**
     * @return the wellKnown
     */
    public static final Map<String, Boolean> getWellKnown() {
        return BuildEngineDetailsTeamAll.wellKnown;
    }

    /**
     * @return the scheduleOverride
     */
    public static final Map<String, Boolean> getScheduleOverride() {
        return BuildEngineDetailsTeamAll.scheduleOverride;
    }

}
