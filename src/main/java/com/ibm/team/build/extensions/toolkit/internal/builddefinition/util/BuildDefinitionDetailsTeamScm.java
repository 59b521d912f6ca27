/*
 * Holds a fixed table of sixteen build-definition properties, stored column by column: an ordered
 * list of full property names plus one map per attribute (alias, default, visibility, inclusion,
 * originating element, separator, description, kind, label, required and three further flags).
 * Every attribute map is keyed by the same sixteen full names. The alias map runs the other way,
 * from a short name to the full name, so a caller holding a short name resolves it through
 * getAlias first and then uses the result as the key into any other map. All tables are filled in
 * static initializers when the class is first loaded, and the getters only hand out those shared
 * instances. Adding or renaming a property therefore means changing the same key in the list and
 * in every map, or lookups for it will return null in the maps that were missed.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains constant maps with information about the BuildDefinitionDetails team.scm setting.  
 * There is one map for each attribute of the modeled value.
 * 
 */
public class BuildDefinitionDetailsTeamScm
{

  /**
   * List of all possible values identifying this property.
   * 
   */
  private static List<String> name = new ArrayList<String>()
  {
    // The anonymous subclass of ArrayList inherits Serializable, so it declares its own
    // serialVersionUID rather than letting the runtime compute one.
    private static final long serialVersionUID = 1L;

    {
      // This instance-initializer block runs once, when the list is created during class
      // initialization. Entries keep this insertion order, unlike the HashMap-based tables below,
      // so index positions here are the only ordering the class offers.
      add("team.scm.acceptBeforeFetch");
      add("team.scm.buildOnlyIfChanges");
      add("team.scm.changesAccepted");
      add("team.scm.componentLoadRules");
      add("team.scm.createFoldersForComponents");
      add("team.scm.deleteDestinationBeforeFetch");
      add("team.scm.fetchDestination");
      add("team.scm.includeComponents");
      add("team.scm.loadComponents");
      add("team.scm.maxContentThreads");
      add("team.scm.snapshotUUID");
      add("team.scm.workspaceUUID");
      add("team.scm.loadPolicy");
      add("team.scm.componentLoadConfig");
      add("team.build.createWorkItemIncludeLinks");
      add("team.scm.loadMethod");
    }
  };

  /**
   * Map of property names with their alias values.
   * 
   */
  private static final Map<String, String> alias;

  /**
   * Static initializers run in source order when the class is first used, so every map is already
   * populated before any getter can be called.
   */
  static
  {
    // Builds into a local map and publishes only the read-only view. No reference to the writable
    // map survives the block, so the view's contents cannot change after initialization.
    Map<String, String> aMap = new HashMap<String, String>();
    // Each key is the last dot-separated segment of its full name; for example,
    // "acceptBeforeFetch" resolves to "team.scm.acceptBeforeFetch".
    aMap.put("acceptBeforeFetch", "team.scm.acceptBeforeFetch");
    aMap.put("buildOnlyIfChanges", "team.scm.buildOnlyIfChanges");
    aMap.put("changesAccepted", "team.scm.changesAccepted");
    aMap.put("componentLoadRules", "team.scm.componentLoadRules");
    aMap.put("createFoldersForComponents", "team.scm.createFoldersForComponents");
    aMap.put("deleteDestinationBeforeFetch", "team.scm.deleteDestinationBeforeFetch");
    aMap.put("fetchDestination", "team.scm.fetchDestination");
    aMap.put("includeComponents", "team.scm.includeComponents");
    aMap.put("loadComponents", "team.scm.loadComponents");
    aMap.put("maxContentThreads", "team.scm.maxContentThreads");
    aMap.put("snapshotUUID", "team.scm.snapshotUUID");
    aMap.put("workspaceUUID", "team.scm.workspaceUUID");
    aMap.put("loadPolicy", "team.scm.loadPolicy");
    aMap.put("componentLoadConfig", "team.scm.componentLoadConfig");
    // This is the one alias whose target carries the "team.build." prefix instead of "team.scm.".
    // Callers should therefore read the full name from this map rather than rebuild it by adding a
    // fixed prefix to the short name.
    aMap.put("createWorkItemIncludeLinks", "team.build.createWorkItemIncludeLinks");
    aMap.put("loadMethod", "team.scm.loadMethod");
    // Collections.unmodifiableMap makes any put or remove through getAlias throw
    // UnsupportedOperationException. A get on a name not listed returns null.
    alias = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their default values.
   * 
   */
  private static final Map<String, String> defaults;

  static
  {
    // Defaults are stored as text even for boolean properties, so "true" and "false" here must be
    // parsed, for example with Boolean.parseBoolean, before they are used as flags.
    Map<String, String> aMap = new HashMap<String, String>();
    // The six entries with a "true" or "false" default are exactly the six entries given the
    // BOOLEAN kind in the kind map below.
    aMap.put("team.scm.acceptBeforeFetch", "true");
    aMap.put("team.scm.buildOnlyIfChanges", "true");
    aMap.put("team.scm.changesAccepted", "");
    aMap.put("team.scm.componentLoadRules", "");
    aMap.put("team.scm.createFoldersForComponents", "false");
    aMap.put("team.scm.deleteDestinationBeforeFetch", "false");
    aMap.put("team.scm.fetchDestination", "");
    aMap.put("team.scm.includeComponents", "false");
    aMap.put("team.scm.loadComponents", "");
    aMap.put("team.scm.maxContentThreads", "");
    aMap.put("team.scm.snapshotUUID", "");
    aMap.put("team.scm.workspaceUUID", "");
    aMap.put("team.scm.loadPolicy", "");
    aMap.put("team.scm.componentLoadConfig", "");
    aMap.put("team.build.createWorkItemIncludeLinks", "true");
    aMap.put("team.scm.loadMethod", "");
    defaults = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their boolean visible values.
   * 
   */
  private static final Map<String, Boolean> visible;

  static
  {
    // Three properties are hidden here: changesAccepted, maxContentThreads and snapshotUUID, along
    // with includeComponents. Because the values are boxed Booleans, looking up a name that is not
    // in the map returns null, and unboxing that result into a primitive boolean throws
    // NullPointerException.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", true);
    aMap.put("team.scm.buildOnlyIfChanges", true);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", true);
    aMap.put("team.scm.createFoldersForComponents", true);
    aMap.put("team.scm.deleteDestinationBeforeFetch", true);
    aMap.put("team.scm.fetchDestination", true);
    // includeComponents is the one property whose visibility and inclusion values differ: it is
    // hidden here but marked true in the include map.
    aMap.put("team.scm.includeComponents", false);
    aMap.put("team.scm.loadComponents", true);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", true);
    aMap.put("team.scm.loadPolicy", true);
    aMap.put("team.scm.componentLoadConfig", true);
    aMap.put("team.build.createWorkItemIncludeLinks", true);
    aMap.put("team.scm.loadMethod", true);    
    visible = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their boolean include values.
   * 
   */
  private static final Map<String, Boolean> include;

  static
  {
    // Matches the visible map entry for entry, except for includeComponents, which is included
    // although not visible.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", true);
    aMap.put("team.scm.buildOnlyIfChanges", true);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", true);
    aMap.put("team.scm.createFoldersForComponents", true);
    aMap.put("team.scm.deleteDestinationBeforeFetch", true);
    aMap.put("team.scm.fetchDestination", true);
    aMap.put("team.scm.includeComponents", true);
    aMap.put("team.scm.loadComponents", true);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", true);
    aMap.put("team.scm.loadPolicy", true);
    aMap.put("team.scm.componentLoadConfig", true);
    aMap.put("team.build.createWorkItemIncludeLinks", true);
    aMap.put("team.scm.loadMethod", true);    
    include = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their element originator.
   * 
   */
  private static final Map<String, String> element;

  static
  {
    // All sixteen properties carry the same originating element string, so every entry here has a
    // single source.
    Map<String, String> aMap = new HashMap<String, String>();
    aMap.put("team.scm.acceptBeforeFetch", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.buildOnlyIfChanges", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.changesAccepted", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.componentLoadRules", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.createFoldersForComponents", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.deleteDestinationBeforeFetch", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.fetchDestination", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.includeComponents", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.loadComponents", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.maxContentThreads", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.snapshotUUID", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.workspaceUUID", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.loadPolicy", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.componentLoadConfig", "com.ibm.team.build.jazzscm");
    aMap.put("team.build.createWorkItemIncludeLinks", "com.ibm.team.build.jazzscm");
    aMap.put("team.scm.loadMethod", "com.ibm.team.build.jazzscm");    
    element = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their separator.
   * 
   */
  private static final Map<String, String> separator;

  static
  {
    // Every property uses a single space as its separator, and no entry differs.
    Map<String, String> aMap = new HashMap<String, String>();
    aMap.put("team.scm.acceptBeforeFetch", " ");
    aMap.put("team.scm.buildOnlyIfChanges", " ");
    aMap.put("team.scm.changesAccepted", " ");
    aMap.put("team.scm.componentLoadRules", " ");
    aMap.put("team.scm.createFoldersForComponents", " ");
    aMap.put("team.scm.deleteDestinationBeforeFetch", " ");
    aMap.put("team.scm.fetchDestination", " ");
    aMap.put("team.scm.includeComponents", " ");
    aMap.put("team.scm.loadComponents", " ");
    aMap.put("team.scm.maxContentThreads", " ");
    aMap.put("team.scm.snapshotUUID", " ");
    aMap.put("team.scm.workspaceUUID", " ");
    aMap.put("team.scm.loadPolicy", " ");
    aMap.put("team.scm.componentLoadConfig", " ");
    aMap.put("team.build.createWorkItemIncludeLinks", " ");
    aMap.put("team.scm.loadMethod", " ");    
    separator = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their description.
   * 
   */
  private static final Map<String, String> description;

  static
  {
    // The values are localized text constants from the Descriptions class, resolved once when this
    // map is built. Later changes to the Descriptions fields would not be picked up by this map.
    Map<String, String> aMap = new HashMap<String, String>();
    aMap.put("team.scm.acceptBeforeFetch", Descriptions.SCM_JazzScmAcceptBeforeFetch);
    aMap.put("team.scm.buildOnlyIfChanges", Descriptions.SCM_JazzScmBuildOnlyIfChanges);
    aMap.put("team.scm.changesAccepted", Descriptions.SCM_JazzScmChangesAccepted);
    aMap.put("team.scm.componentLoadRules", Descriptions.SCM_JazzScmComponentLoadRules);
    aMap.put("team.scm.createFoldersForComponents", Descriptions.SCM_JazzScmCreateFoldersForComponents);
    aMap.put("team.scm.deleteDestinationBeforeFetch", Descriptions.SCM_JazzScmDeleteDestinationBeforeFetch);
    aMap.put("team.scm.fetchDestination", Descriptions.SCM_JazzScmFetchDestination);
    aMap.put("team.scm.includeComponents", Descriptions.SCM_JazzScmIncludeComponents);
    aMap.put("team.scm.loadComponents", Descriptions.SCM_JazzScmLoadComponents);
    aMap.put("team.scm.maxContentThreads", Descriptions.SCM_JazzScmMaxContentThreads);
    aMap.put("team.scm.snapshotUUID", Descriptions.SCM_JazzScmSnapshotUUID);
    aMap.put("team.scm.workspaceUUID", Descriptions.SCM_JazzScmWorkspaceUUID);
    aMap.put("team.scm.loadPolicy", Descriptions.SCM_JazzScmLoadPolicy);
    aMap.put("team.scm.componentLoadConfig", Descriptions.SCM_JazzScmComponentLoadConfig);
    aMap.put("team.build.createWorkItemIncludeLinks", Descriptions.SCM_JazzScmIncludeLinksInWorkItems);
    aMap.put("team.scm.loadMethod", Descriptions.SCM_JazzScmLoadMethod);
    description = Collections.unmodifiableMap(aMap);
  }
  

  /**
   * Map of property names with their kind type.
   * 
   */
  private static final Map<String, IBuildPropertyKindEnumeration.Kind> kind;

  static
  {
    // The kind decides how a value is typed. For example, maxContentThreads is INTEGER while its
    // default is text, so callers converting a value must go by this map rather than by the
    // default string.
    Map<String, IBuildPropertyKindEnumeration.Kind> aMap = new HashMap<String, IBuildPropertyKindEnumeration.Kind>();
    aMap.put("team.scm.acceptBeforeFetch", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    aMap.put("team.scm.buildOnlyIfChanges", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    // changesAccepted and snapshotUUID are the two NOTDEFINABLE entries. Both are also false in
    // the visible, include and required maps.
    aMap.put("team.scm.changesAccepted", IBuildPropertyKindEnumeration.Kind.NOTDEFINABLE);
    aMap.put("team.scm.componentLoadRules", IBuildPropertyKindEnumeration.Kind.FILEITEM);
    aMap.put("team.scm.createFoldersForComponents", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    aMap.put("team.scm.deleteDestinationBeforeFetch", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    aMap.put("team.scm.fetchDestination", IBuildPropertyKindEnumeration.Kind.STRING);
    aMap.put("team.scm.includeComponents", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    aMap.put("team.scm.loadComponents", IBuildPropertyKindEnumeration.Kind.COMPONENT);
    aMap.put("team.scm.maxContentThreads", IBuildPropertyKindEnumeration.Kind.INTEGER);
    aMap.put("team.scm.snapshotUUID", IBuildPropertyKindEnumeration.Kind.NOTDEFINABLE);
    aMap.put("team.scm.workspaceUUID", IBuildPropertyKindEnumeration.Kind.WORKSPACE);
    aMap.put("team.scm.loadPolicy", IBuildPropertyKindEnumeration.Kind.STRING);
    aMap.put("team.scm.componentLoadConfig", IBuildPropertyKindEnumeration.Kind.STRING);
    aMap.put("team.build.createWorkItemIncludeLinks", IBuildPropertyKindEnumeration.Kind.BOOLEAN);
    aMap.put("team.scm.loadMethod", IBuildPropertyKindEnumeration.Kind.STRING);    
    kind = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their label.
   * 
   */
  private static final Map<String, String> label;

  static
  {
    // Every property maps to the same IBuildDefinitionConstants.SETTING_NULL value, so no property
    // has a label of its own here.
    Map<String, String> aMap = new HashMap<String, String>();
    aMap.put("team.scm.acceptBeforeFetch", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.buildOnlyIfChanges", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.changesAccepted", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.componentLoadRules", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.createFoldersForComponents", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.deleteDestinationBeforeFetch", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.fetchDestination", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.includeComponents", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.loadComponents", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.maxContentThreads", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.snapshotUUID", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.workspaceUUID", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.loadPolicy", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.componentLoadConfig", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.build.createWorkItemIncludeLinks", IBuildDefinitionConstants.SETTING_NULL);
    aMap.put("team.scm.loadMethod", IBuildDefinitionConstants.SETTING_NULL);    
    label = Collections.unmodifiableMap(aMap);
  }
 
  /**
   * Map of property names with their boolean required values.
   * 
   */
  private static final Map<String, Boolean> required;

  static
  {
    // Seven properties are marked required: acceptBeforeFetch, buildOnlyIfChanges,
    // createFoldersForComponents, deleteDestinationBeforeFetch, fetchDestination, workspaceUUID
    // and loadPolicy.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", true);
    aMap.put("team.scm.buildOnlyIfChanges", true);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", false);
    aMap.put("team.scm.createFoldersForComponents", true);
    aMap.put("team.scm.deleteDestinationBeforeFetch", true);
    // fetchDestination is required and visible, and has a STRING kind.
    aMap.put("team.scm.fetchDestination", true);
    aMap.put("team.scm.includeComponents", false);
    aMap.put("team.scm.loadComponents", false);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", true);
    aMap.put("team.scm.loadPolicy", true);
    aMap.put("team.scm.componentLoadConfig", false);
    aMap.put("team.build.createWorkItemIncludeLinks", false);
    aMap.put("team.scm.loadMethod", false);    
    required = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their boolean genericEditAllowed values.
   * 
   */
  private static final Map<String, Boolean> genericEditAllowed;

  static
  {
    // Every entry is false, so a caller checking this flag will get false for all sixteen
    // properties. Any other name returns null.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", false);
    aMap.put("team.scm.buildOnlyIfChanges", false);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", false);
    aMap.put("team.scm.createFoldersForComponents", false);
    aMap.put("team.scm.deleteDestinationBeforeFetch", false);
    aMap.put("team.scm.fetchDestination", false);
    aMap.put("team.scm.includeComponents", false);
    aMap.put("team.scm.loadComponents", false);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", false);
    aMap.put("team.scm.loadPolicy", false);
    aMap.put("team.scm.componentLoadConfig", false);
    aMap.put("team.build.createWorkItemIncludeLinks", false);
    aMap.put("team.scm.loadMethod", false);
    genericEditAllowed = Collections.unmodifiableMap(aMap);
  }
   
  /**
   * Map of property names with their boolean wellKnown values.
   * 
   */
  private static final Map<String, Boolean> wellKnown;

  static
  {
    // Every entry is false, so no property in this table is marked well known.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", false);
    aMap.put("team.scm.buildOnlyIfChanges", false);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", false);
    aMap.put("team.scm.createFoldersForComponents", false);
    aMap.put("team.scm.deleteDestinationBeforeFetch", false);
    aMap.put("team.scm.fetchDestination", false);
    aMap.put("team.scm.includeComponents", false);
    aMap.put("team.scm.loadComponents", false);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", false);
    aMap.put("team.scm.loadPolicy", false);
    aMap.put("team.scm.componentLoadConfig", false);
    aMap.put("team.build.createWorkItemIncludeLinks", false);
    aMap.put("team.scm.loadMethod", false);
    wellKnown = Collections.unmodifiableMap(aMap);
  }

  /**
   * Map of property names with their boolean scheduleOverride values.
   * 
   */
  private static final Map<String, Boolean> scheduleOverride;

  static
  {
    // Every entry is false, so a caller checking this flag will find no property that allows a
    // schedule override.
    Map<String, Boolean> aMap = new HashMap<String, Boolean>();
    aMap.put("team.scm.acceptBeforeFetch", false);
    aMap.put("team.scm.buildOnlyIfChanges", false);
    aMap.put("team.scm.changesAccepted", false);
    aMap.put("team.scm.componentLoadRules", false);
    aMap.put("team.scm.createFoldersForComponents", false);
    aMap.put("team.scm.deleteDestinationBeforeFetch", false);
    aMap.put("team.scm.fetchDestination", false);
    aMap.put("team.scm.includeComponents", false);
    aMap.put("team.scm.loadComponents", false);
    aMap.put("team.scm.maxContentThreads", false);
    aMap.put("team.scm.snapshotUUID", false);
    aMap.put("team.scm.workspaceUUID", false);
    aMap.put("team.scm.loadPolicy", false);
    aMap.put("team.scm.componentLoadConfig", false);
    aMap.put("team.build.createWorkItemIncludeLinks", false);
    aMap.put("team.scm.loadMethod", false);
    scheduleOverride = Collections.unmodifiableMap(aMap);
  }

  
  /**
   * Getters for Maps
   */
  public static final List<String> getName() {
    // Returns the same list instance on every call, in the order it was filled. Unlike the maps,
    // it is not wrapped in an unmodifiable view.
    return name;
  }

  public static final Map<String, String> getAlias()
  {
    // Returns the read-only short-name-to-full-name map. Use it before the other getters when the
    // caller holds a short name.
    return alias;
  }

  public static final Map<String, String> getDefaults()
  {
    // Returns the read-only map of text defaults. Boolean values come back as the strings "true"
    // or "false".
    return defaults;
  }

  public static final Map<String, Boolean> getVisible()
  {
    // Returns the read-only visibility map. Each entry is a boxed Boolean, so a name that is not
    // listed yields null.
    return visible;
  }
  
  public static final Map<String, Boolean> getInclude()
  {
    // Returns the read-only inclusion map. It differs from getVisible only for includeComponents.
    return include;
  }
  
  public static final Map<String, String> getElement() {
    // Returns the read-only map whose sixteen values are all the same element string.
    return element;
  }
  
  public static final Map<String, String> getSeparator() {
    // Returns the read-only separator map, in which every value is a single space.
    return separator;
  }
  
  public static final Map<String, String> getDescription() {
    // Returns the read-only map of localized description constants, fixed at class initialization.
    return description;
  }  
  
  public static final Map<String, IBuildPropertyKindEnumeration.Kind> getKind()
  {
    // Returns the read-only map from full name to IBuildPropertyKindEnumeration.Kind. Callers
    // should use it to decide how to interpret the matching default.
    return kind;
  }
  
  public static final Map<String, String> getLabel() {
    // Returns the read-only label map. Every value is IBuildDefinitionConstants.SETTING_NULL.
    return label;
  }

  public static final Map<String, Boolean> getRequired()
  {
    // Returns the read-only required map, which has seven true entries and nine false ones.
    return required;
  }
  
  public static final Map<String, Boolean> getGenericEditAllowed()
  {
    // Returns the read-only map in which all sixteen entries are false.
    return genericEditAllowed;
  }
    
  public static final Map<String, Boolean> getWellKnown() {
	  // Returns the read-only well-known map. All entries are false, and an unlisted name returns
	  // null.
	  return wellKnown;
  }
  
  public static final Map<String, Boolean> getScheduleOverride() {
    // Returns the read-only schedule-override map, in which every one of the sixteen entries is
    // false.
    return scheduleOverride;
}
}
