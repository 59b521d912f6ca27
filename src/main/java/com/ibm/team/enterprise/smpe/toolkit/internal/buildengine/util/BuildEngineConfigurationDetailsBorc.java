package com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.common.IBuildEngineConstants;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration.Kind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to store the constants for configuration elements.
 *
 */
public class BuildEngineConfigurationDetailsBorc {

  /** The unique name of the properties. */
  private static List<String> name = new ArrayList<String>() {
    private static final long serialVersionUID = 1L;
    {
      // Every name listed here needs an entry in each map below, because property getters look up
      // their attributes by this full name.
      add(BorcEngineAttrs.ATTR_DEDICATED);
      add(BorcEngineAttrs.ATTR_GENERAL);
    }
  };
  
  /** The alias of the properties. */
  private static final Map<String, String> alias;
  static {
    Map<String, String> aliasMap = new HashMap<String, String>();
    // Keys are the short aliases and values are the full attribute names, the reverse direction of
    // every other map here.
    aliasMap.put(BorcEngineAttrs.ATTR_DEDICATED_ALIAS,
        BorcEngineAttrs.ATTR_DEDICATED);
    aliasMap.put(BorcEngineAttrs.ATTR_GENERAL_ALIAS,
        BorcEngineAttrs.ATTR_GENERAL);
    // make the map final
    alias = Collections.unmodifiableMap(aliasMap);
  }

  /** The defaults of the properties. */
  private static final Map<String, String> defaults;
  static {
    Map<String, String> defaultsMap = new HashMap<String, String>();
    // Defaults are kept as strings. "false" matches the BOOLEAN kind given to both attributes
    // below.
    defaultsMap.put(BorcEngineAttrs.ATTR_DEDICATED,
        BorcEngineAttrs.ATTR_DEDICATED_DEFAULT);
    defaultsMap.put(BorcEngineAttrs.ATTR_GENERAL,
        BorcEngineAttrs.ATTR_GENERAL_DEFAULT);
    // make the map final
    defaults = Collections.unmodifiableMap(defaultsMap);
  }

  /** The visible flag of the properties. */
  private static final Map<String, Boolean> visible;
  static {
    Map<String, Boolean> visibleMap = new HashMap<String, Boolean>();
    // Both attributes are hidden: the flag is false for each.
    visibleMap.put(BorcEngineAttrs.ATTR_DEDICATED,
        false);
    visibleMap.put(BorcEngineAttrs.ATTR_GENERAL,
        false);
    // make the map final
    visible = Collections.unmodifiableMap(visibleMap);
  }

  /** The include flag of the properties. */
  private static final Map<String, Boolean> include;
  static {
    Map<String, Boolean> includeMap = new HashMap<String, Boolean>();
    // Both attributes are included: the flag is true for each.
    includeMap.put(BorcEngineAttrs.ATTR_DEDICATED,
        true);
    includeMap.put(BorcEngineAttrs.ATTR_GENERAL,
        true);
    // make the map final
    include = Collections.unmodifiableMap(includeMap);
  }

  /** The different element IDs of the properties. */
  private static final Map<String, String> element;
  static {
    Map<String, String> elementMap = new HashMap<String, String>();
    // Neither attribute is tied to a separate element ID; both map to SETTING_NULL.
    elementMap.put(BorcEngineAttrs.ATTR_DEDICATED,
        IBuildEngineConstants.SETTING_NULL);
    elementMap.put(BorcEngineAttrs.ATTR_GENERAL,
        IBuildEngineConstants.SETTING_NULL);
    // make the map final
    element = Collections.unmodifiableMap(elementMap);
  }

  /** The kinds of the properties. */
  private static final Map<String, Kind> kind;
  static {
    Map<String, Kind> kindMap = new HashMap<String, Kind>();
    // Every name needs an entry here, because the property's getKind dereferences this lookup
    // without a null check.
    kindMap.put(BorcEngineAttrs.ATTR_DEDICATED,
        Kind.BOOLEAN);
    kindMap.put(BorcEngineAttrs.ATTR_GENERAL,
        Kind.BOOLEAN);
    // make the map final
    kind = Collections.unmodifiableMap(kindMap);
  }

  /**
   * Reserved attribute definitions.
   */
  protected static final class BorcEngineAttrs {
    // constructor to disable default constructor
    private BorcEngineAttrs() { /* Do nothing */ }

    /** Attribute name */
    static final String ATTR_DEDICATED = "team.enterprise.smpe.build.orchestrator.engine.dedicated";
    /** Attribute alias */
    static final String ATTR_DEDICATED_ALIAS = "orchestrator.engine.dedicated";
    /** Attributes default value */
    static final String ATTR_DEDICATED_DEFAULT = "false";

    /** Attribute name */
    static final String ATTR_GENERAL = "team.enterprise.smpe.build.orchestrator.engine.general";
    /** Attribute alias */
    static final String ATTR_GENERAL_ALIAS = "orchestrator.engine.general";
    /** Attributes default value */
    static final String ATTR_GENERAL_DEFAULT = "false";
    
  };

  /**
   * @return name of the attributes
   */
  public static final List<String> getName() {
    // The list is returned as it is, so a change made by a caller is seen by every later caller.
    return name;
  }
  
  /**
   * @return alias of the attributes
   */
  public static final Map<String, String> getAlias() {
    return alias;
  }
  
  /**
   * @return default values of the attributes
   */
  public static final Map<String, String> getDefaults() {
    return defaults;
  }
  
  /**
   * @return visible flag of the attributes
   */
  public static final Map<String, Boolean> getVisible() {
    return visible;
  }
  
  /**
   * @return include flag of the attributes
   */
  public static final Map<String, Boolean> getInclude() {
    return include;
  }
  
  /**
   * @return element IDs of the attributes
   */
  public static final Map<String, String> getElement() {
    return element;
  }

  /**
   * @return kinds of the attributes
   */
  public static final Map<String, Kind> getKind() {
    return kind;
  }
}
