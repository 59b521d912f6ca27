package com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same layout as BuildConfigurationDetailsBorc. Every name in the list must be a key in each map,
 * or the lookups in BuildConfigurationPropertyOrcb return null. Its getKind then throws
 * NullPointerException.
 */
public class BuildConfigurationDetailsOrcb {
    // a list containing the supported attribute (property) names
    private static List<String> name = new ArrayList<String>() {
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        {
            add("team.enterprise.smpe.build.orchestrated.build");
            add("team.enterprise.smpe.build.orchestrated.build.orchestrator");
        }
    };

    // an unmodifiable map of <alias, attribute name> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, String> alias;
    static {
        Map<String, String> loadMap = new HashMap<String, String>();
        loadMap.put("build", "team.enterprise.smpe.build.orchestrated.build");
        // The alias is whatever follows "team.enterprise.smpe.build.orchestrated.", so this one
        // keeps its inner dot: "build.orchestrator".
        loadMap.put("build.orchestrator", "team.enterprise.smpe.build.orchestrated.build.orchestrator");
        alias = Collections.unmodifiableMap(loadMap);
    }

    // an unmodifiable map of <attribute name, default value> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, String> defaults;
    static {
        Map<String, String> loadMap = new HashMap<String, String>();
        // Both properties are STRING and default to empty.
        loadMap.put("team.enterprise.smpe.build.orchestrated.build", "");
        loadMap.put("team.enterprise.smpe.build.orchestrated.build.orchestrator", "");
        defaults = Collections.unmodifiableMap(loadMap);
    }

    // an unmodifiable map of <attribute name, visible> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, Boolean> visible;
    static {
        Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
        // Both are hidden, unlike the Borc properties, but they are still included below.
        loadMap.put("team.enterprise.smpe.build.orchestrated.build", false);
        loadMap.put("team.enterprise.smpe.build.orchestrated.build.orchestrator", false);
        visible = Collections.unmodifiableMap(loadMap);
    }

    // an unmodifiable map of <attribute name, include> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, Boolean> include;
    static {
        Map<String, Boolean> loadMap = new HashMap<String, Boolean>();
        loadMap.put("team.enterprise.smpe.build.orchestrated.build", true);
        loadMap.put("team.enterprise.smpe.build.orchestrated.build.orchestrator", true);
        include = Collections.unmodifiableMap(loadMap);
    }

    // an unmodifiable map of <attribute name, element> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, String> element;
    static {
        Map<String, String> loadMap = new HashMap<String, String>();
        // Neither property is tied to a build element.
        loadMap.put("team.enterprise.smpe.build.orchestrated.build", IBuildDefinitionConstants.SETTING_NULL);
        loadMap.put("team.enterprise.smpe.build.orchestrated.build.orchestrator", IBuildDefinitionConstants.SETTING_NULL);
        element = Collections.unmodifiableMap(loadMap);
    }

    // an unmodifiable map of <attribute name, kind> entries.
    // the caller must enforce synchronized access if reused across threads.
    private static final Map<String, IBuildPropertyKindEnumeration.Kind> kind;
    static {
        Map<String, IBuildPropertyKindEnumeration.Kind> loadMap = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
        loadMap.put("team.enterprise.smpe.build.orchestrated.build", IBuildPropertyKindEnumeration.Kind.STRING);
        loadMap.put("team.enterprise.smpe.build.orchestrated.build.orchestrator", IBuildPropertyKindEnumeration.Kind.STRING);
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
