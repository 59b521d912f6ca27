/*
 * Holds the Hudson-specific team property table: a single connection timeout property, its short
 * alias, and one map per attribute giving its default, visibility, inclusion, element,
 * description, kind, label, and the required, generic-edit, well-known and schedule-override
 * flags. Each map is filled in a static initializer and wrapped as unmodifiable, while the name
 * list is a plain ArrayList. BuildEngineDetailsTeam merges these tables after the common ones, and
 * only for templates whose supported elements include HUDSON.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hudson Team owned properties that must be set in the engine record for a Hudson engine type.
 */
@SuppressWarnings("nls")
public class BuildEngineDetailsTeamHdsn {

    /**
     * Uses the same anonymous ArrayList pattern as the common table, holding just the one property
     * name. That name is not among the three common names, so the merge appends it rather than
     * repeating one.
     */
    private static List<String> name=new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.ibm.rational.connector.hudson.connectionTimeout");
        }
    };
   
    /**
     * The alias connection.timeout resolves to the full property name used as the key in every map
     * below.
     */
    private static final Map<String, String> alias;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("connection.timeout","com.ibm.rational.connector.hudson.connectionTimeout");
        alias = Collections.unmodifiableMap(loadMap);
    }
    
    /**
     * The default timeout is the string 30, kept as text to match the STRING kind given below.
     */
    private static final Map<String, String> defaults;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout","30");
        defaults = Collections.unmodifiableMap(loadMap);
    }
   
    /**
     * Unlike the three common properties, this one is marked visible, and it is included as well.
     */
    private static final Map<String, Boolean> visible;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",true);
        visible = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> include;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",true);
        include = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, String> element;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",IBuildEngineConstants.SETTING_NULL);
        element = Collections.unmodifiableMap(loadMap);
    }

    /**
     * The description text is read from the Descriptions message class rather than written as a
     * literal, so its value is taken when this class initializes.
     */
    private static final Map<String, String> description;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",Descriptions.HudsonConfigPropertyConnectionTimeout);
        description = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, IBuildEnginePropertyKindEnumeration.Kind> kind;
    static {
        final Map<String,IBuildEnginePropertyKindEnumeration.Kind> loadMap = new HashMap<String,IBuildEnginePropertyKindEnumeration.Kind>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",IBuildEnginePropertyKindEnumeration.Kind.STRING);
        kind = Collections.unmodifiableMap(loadMap);
    }
    
    /**
     * Element and label hold IBuildEngineConstants.SETTING_NULL, as in the common table.
     */
    private static final Map<String, String> label;
    static {
        final Map<String,String> loadMap = new HashMap<String,String>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",IBuildEngineConstants.SETTING_NULL);
        label = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> required;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",false);
        required = Collections.unmodifiableMap(loadMap);
    }

    /**
     * Generic editing is allowed for this property, while the required, well-known and
     * schedule-override flags stay false.
     */
    private static final Map<String, Boolean> genericEditAllowed;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",true);
        genericEditAllowed = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> wellKnown;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",false);
        wellKnown = Collections.unmodifiableMap(loadMap);
    }

    private static final Map<String, Boolean> scheduleOverride;
    static {
        final Map<String,Boolean> loadMap = new HashMap<String,Boolean>();
        loadMap.put("com.ibm.rational.connector.hudson.connectionTimeout",false);
        scheduleOverride = Collections.unmodifiableMap(loadMap);
    }

    /**
     * @return the name
     */
    public static final List<String> getName() {
        // Returns the shared static list, not a copy; BuildEngineDetailsTeam copies its entries
        // with addAll before use.
        return BuildEngineDetailsTeamHdsn.name;
    }

    /**
     * @return the alias
     */
    public static final Map<String, String> getAlias() {
        // The map getters return the unmodifiable wrappers, so callers can read them but any put
        // or remove throws UnsupportedOperationException.
        return BuildEngineDetailsTeamHdsn.alias;
    }

    /**
     * @return the defaults
     */
    public static final Map<String, String> getDefaults() {
        return BuildEngineDetailsTeamHdsn.defaults;
    }

    /**
     * @return the visible
     */
    public static final Map<String, Boolean> getVisible() {
        return BuildEngineDetailsTeamHdsn.visible;
    }

    /**
     * @return the include
     */
    public static final Map<String, Boolean> getInclude() {
        return BuildEngineDetailsTeamHdsn.include;
    }

    /**
     * @return the element
     */
    public static final Map<String, String> getElement() {
        return BuildEngineDetailsTeamHdsn.element;
    }

    /**
     * @return the description
     */
    public static final Map<String, String> getDescription() {
        return BuildEngineDetailsTeamHdsn.description;
    }

    /**
     * @return the kind
     */
    public static final Map<String, IBuildEnginePropertyKindEnumeration.Kind> getKind() {
        return BuildEngineDetailsTeamHdsn.kind;
    }

    /**
     * @return the label
     */
    public static final Map<String, String> getLabel() {
        return BuildEngineDetailsTeamHdsn.label;
    }

    /**
     * @return the required
     */
    public static final Map<String, Boolean> getRequired() {
        return BuildEngineDetailsTeamHdsn.required;
    }

    /**
     * @return the genericEditAllowed
     */
    public static final Map<String, Boolean> getGenericEditAllowed() {
        return BuildEngineDetailsTeamHdsn.genericEditAllowed;
    }

    /**
     * @return the wellKnown
     */
    public static final Map<String, Boolean> getWellKnown() {
        return BuildEngineDetailsTeamHdsn.wellKnown;
    }

    /**
     * @return the scheduleOverride
     */
    public static final Map<String, Boolean> getScheduleOverride() {
        return BuildEngineDetailsTeamHdsn.scheduleOverride;
    }

}
