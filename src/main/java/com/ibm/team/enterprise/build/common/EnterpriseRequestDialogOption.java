/*
 * Describes the options a build request dialog can offer. Each option is tied to a build property,
 * a UI category, optional permission ids, and a visibility flag for team builds and one for
 * personal builds. The static table REQUEST_OPTIONS holds unchanging entries. parseOptions and
 * strictParseOptions filter that table by platform, wrap each entry in a new option object that
 * starts from the entry's default visibility, and then apply visibility from a comma-separated
 * "id=flags" string. toPropertyString writes options back into that same string format and keeps
 * pairs from a previous string whose ids it did not write itself.
 */
package com.ibm.team.enterprise.build.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EnterpriseRequestDialogOption
{
    
    /**
     * Option ids. These are the keys used in the "id=flags" string, not the build property names;
     * each entry in REQUEST_OPTIONS pairs one of these ids with its build property name.
     */
    public static final String PROPERTY_CHANGED_ITEMS_ONLY = "changedItemsOnly"; //$NON-NLS-1$
    public static final String PROPERTY_MANDATORY_SUBSET = "mandatorySubset"; //$NON-NLS-1$
    public static final String PROPERTY_PREVIEW_BUILD = "previewBuild"; //$NON-NLS-1$
    public static final String PROPERTY_SIMULATION_BUILD = "simulationBuild"; //$NON-NLS-1$
    public static final String PROPERTY_VERIFY_BUILD_OUTPUTS = "verifyBuildOutputs"; //$NON-NLS-1$
    public static final String PROPERTY_FULL_MIN_LOAD = "fullMinLoad"; //$NON-NLS-1$

    public static final String PROPERTY_TRUST_OUTPUTS = "trustOutputs"; //$NON-NLS-1$
    public static final String PROPERTY_CONDITIONAL_BUILD = "conditionalBuild"; //$NON-NLS-1$
    
    /**
     * The three impact options map to build properties whose names start with "disable", under the
     * impacts prefix.
     */
    public static final String PROPERTY_IMPACTS_REPOSITORY = "impactsInRepo"; //$NON-NLS-1$
    public static final String PROPERTY_IMPACTS_NOT_REPOSITORY = "impactsNotRepo"; //$NON-NLS-1$
    public static final String PROPERTY_IMPACTS_ALWAYS_BUILD = "impactsAlwaysBuild"; //$NON-NLS-1$
    
    public static final String PROPERTY_APPEND_LIBRARIES = "appendLibraries"; //$NON-NLS-1$
    public static final String PROPERTY_DELETE_DIRECTORY = "deleteDirectory"; //$NON-NLS-1$
    public static final String PROPERTY_ANT_ARGUMENTS = "antArgs"; //$NON-NLS-1$
    public static final String PROPERTY_PREBUILD_SCRIPT = "prebuildScript"; //$NON-NLS-1$
    public static final String PROPERTY_POSTBUILD_SCRIPT = "postbuildScript"; //$NON-NLS-1$
    public static final String PROPERTY_ALWAYS_RUN_POSTBUILD = "alwaysRunPostbuild"; //$NON-NLS-1$
    public static final String PROPERTY_CUSTOM_BUILD_FILE = "customBuildFile"; //$NON-NLS-1$
    public static final String PROPERTY_CUSTOM_BUILD_TARGETS = "customBuildTargets"; //$NON-NLS-1$
    
    /**
     * Listed only in ZOS_OPTION_IDS, so this option is produced only when isZOS is true.
     */
    public static final String PROPERTY_SUBPROCESS_COUNT_BUILD = "processCount"; //$NON-NLS-1$
    
    /**
     * Options that are available on all platforms.
     */
    private static final List<String> PLATFORM_INDEPENDENT_OPTION_IDS;
    
    static {
        // Order here does not matter. The list is only queried with contains, and output order
        // comes from REQUEST_OPTIONS.
        String[] s = {
            PROPERTY_VERIFY_BUILD_OUTPUTS,
            PROPERTY_ANT_ARGUMENTS,
            PROPERTY_TRUST_OUTPUTS,
            PROPERTY_PREBUILD_SCRIPT,
            PROPERTY_POSTBUILD_SCRIPT,
            PROPERTY_ALWAYS_RUN_POSTBUILD,
            PROPERTY_CUSTOM_BUILD_FILE,
            PROPERTY_CUSTOM_BUILD_TARGETS,
            PROPERTY_CHANGED_ITEMS_ONLY,
            PROPERTY_IMPACTS_REPOSITORY,
            PROPERTY_IMPACTS_NOT_REPOSITORY,
            PROPERTY_IMPACTS_ALWAYS_BUILD,
            PROPERTY_MANDATORY_SUBSET,
            PROPERTY_DELETE_DIRECTORY,
            PROPERTY_FULL_MIN_LOAD,
            PROPERTY_PREVIEW_BUILD,
            PROPERTY_SIMULATION_BUILD
        };
        // Arrays.asList gives a fixed-size view of the array, so the list cannot grow. contains
        // does a linear scan over its 17 ids.
        PLATFORM_INDEPENDENT_OPTION_IDS = Arrays.asList(s);
    }
    
    /**
     * Options that are supported on z/OS only and
     * which will only be parsed if isZOS == true.
     */
    private static final List<String> ZOS_OPTION_IDS;
    
    static {
        // Together with the 17 shared ids, parseOptions yields 19 of the 20 table entries on z/OS.
        // Only appendLibraries is left out.
        String[] s = {
            PROPERTY_CONDITIONAL_BUILD,
            PROPERTY_SUBPROCESS_COUNT_BUILD
        };
        // Fixed-size view, queried only through contains.
        ZOS_OPTION_IDS = Arrays.asList(s);
    }
    
    /**
     * Options that are supported on IBM i only and
     * which will only be parsed if isZOS == false.
     */
    private static final List<String> IBMI_OPTION_IDS;
    
    static {
        // On IBM i, parseOptions yields the 17 shared ids plus this one, so 18 options.
        // conditionalBuild and processCount are left out.
        String[] s = {
            PROPERTY_APPEND_LIBRARIES
        };
        // Fixed-size view, queried only through contains.
        IBMI_OPTION_IDS = Arrays.asList(s);
    }

    /**
     * Access rights required for <code>team.enterprise.build.ant.simulationMode</code> and
     * <code>team.enterprise.build.ant.simulationModeBinaryCheck</code>.
     */
    public static final VisibilityPermissions SIMULATION_PERMISSIONS =
        new VisibilityPermissions(
            "com.ibm.team.enterprise.build.ui.requestSimulationBuildOperation", //$NON-NLS-1$
            "requestSimulationBuildAction", //$NON-NLS-1$
            null
        );

    /**
     * Access rights required for overriding the other advanced properties.
     */
    public static final VisibilityPermissions ADVANCED_PROPERTY_PERMISSIONS =
        new VisibilityPermissions(
            "com.ibm.team.enterprise.build.ui.overrideAdvancedPropertiesOperation", //$NON-NLS-1$
            "overrideAdvancedPropertiesTeamAction", //$NON-NLS-1$
            "overrideAdvancedPropertiesPersonalAction" //$NON-NLS-1$
        );

    
    /**
     * Helper class to hold the visibility permissions of an EnterpriseRequestDialogOption.
     */
    public static class VisibilityPermissions {

        /**
         * The three ids are stored exactly as passed and never change after construction.
         */
        final String operationID;

        final String teamActionID;

        final String personalActionID;

        /**
         * Any of the ids may be null. SIMULATION_PERMISSIONS passes null for the personal action.
         */
        public VisibilityPermissions(String operationID, String teamActionID, String personalActionID)
        {
            this.operationID = operationID;
            this.teamActionID = teamActionID;
            this.personalActionID = personalActionID;
        }
        
        /**
         * Returns the operation id given to the constructor.
         */
        public String getOperation()
        {
            return this.operationID;
        }

        /**
         * Returns the action id that applies to team builds.
         */
        public String getActionForTeamBuilds()
        {
            return this.teamActionID;
        }

        public String getActionForPersonalBuilds()
        {
            // Returns null for SIMULATION_PERMISSIONS, which defines no personal action.
            return this.personalActionID;
        }
    
    }

    
    /**
     * Helper class to contain the configuration data of an EnterpriseRequestDialogOption.
     */
    private static class RequestDialogEntry
    {

        /**
         * Must be unique within REQUEST_OPTIONS. The parse methods stop at the first option whose
         * id matches.
         */
        final String id;

        final String label;

        final String category;

        /**
         * Returned by getBuildPropertyName. It is distinct from id, which is only the key in the
         * "id=flags" string.
         */
        final String buildPropertyName;

        /**
         * Null for entries that carry no permission ids, such as changedItemsOnly and
         * previewBuild.
         */
        final VisibilityPermissions permissions;

        final boolean isConfigurationProperty;

        /**
         * Copied into each new option's mutable visibility fields. The entry itself never changes.
         */
        final boolean defaultTeamVisibility;

        final boolean defaultPersonalVisibility;

        /**
         * When false, setTeamVisibility ignores every call, so the option keeps this entry's
         * default team visibility.
         */
        final boolean teamVisibilityModifiable;

        /**
         * When false, setPersonalVisibility ignores every call, so personal visibility stays at
         * its default.
         */
        final boolean personalVisibilityModifiable;

        public RequestDialogEntry( //
            String id, // unique identifier
            String label, // label displayed in the UI
            String category, // UI category
            String buildPropertyName, // propertyName (may be a simple property name or
                                      // a configurator id)
            VisibilityPermissions permissions, // permission/access rights required for setting the option
            boolean isConfigurationProperty, // configuration property?
            boolean defaultTeamVisibility, // default visibility for team builds
            boolean defaultPersonalVisibility, // default visibility for personal builds
            boolean teamVisibilityModifiable, // can team visibility be modified?
            boolean personalVisibilityModifiable // can personal visibility be modified?
        )
        {
            this.id = id;
            this.label = label;
            this.category = category;
            this.buildPropertyName = buildPropertyName;
            this.permissions = permissions;
            this.isConfigurationProperty = isConfigurationProperty;
            this.defaultTeamVisibility = defaultTeamVisibility;
            this.defaultPersonalVisibility = defaultPersonalVisibility;
            this.teamVisibilityModifiable = teamVisibilityModifiable;
            this.personalVisibilityModifiable = personalVisibilityModifiable;
        }

    }

    /**
     * The list of available request dialog configuration properties.
     */
    private static final RequestDialogEntry[] REQUEST_OPTIONS = //
    {
        new RequestDialogEntry( //
            PROPERTY_VERIFY_BUILD_OUTPUTS, //
            Messages.EnterpriseRequestDialogOption_SIMULATION_BUILD_BINARY_CHECK, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_ADVANCED, //
            "team.enterprise.build.ant.simulationModeBinaryCheck", //$NON-NLS-1$
            SIMULATION_PERMISSIONS, //
            false, //
            true, false, //
            true, //
            false //
        ),
        
        new RequestDialogEntry( //
            PROPERTY_CONDITIONAL_BUILD, //
            Messages.EnterpriseRequestDialogOption_CONDITIONAL_BUILD, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_ADVANCED, //
            "team.enterprise.build.ant.conditionalBuild", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            true, //
            false, false, //
            true, //
            true //
        ),
        
        new RequestDialogEntry( //
            PROPERTY_SUBPROCESS_COUNT_BUILD, //
            Messages.EnterpriseRequestDialogOption_NBSUBPROCESS_BUILD, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_ADVANCED, //
            "team.enterprise.build.dependency.ProcessCount", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            true, //
            false, false, //
            true, true //
        ),

        new RequestDialogEntry( //
            PROPERTY_ANT_ARGUMENTS, //
            Messages.EnterpriseRequestDialogOption_ANT_ARGUMENTS, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_ANT_WITH_EE_CONFIGURATION, //
            "team.enterprise.build.ant.antArgs", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            true, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_CUSTOM_BUILD_FILE, //
            Messages.EnterpriseRequestDialogOption_CUSTOM_BUILD_FILE, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.ant.buildFile", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            true, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_CUSTOM_BUILD_TARGETS, //
            Messages.EnterpriseRequestDialogOption_CUSTOM_BUILD_TARGETS, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.ant.targets", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            true, //
            false, false, //
            true, true  //
        ),
        
        new RequestDialogEntry( //
            PROPERTY_TRUST_OUTPUTS, //
            Messages.EnterpriseRequestDialogOption_TRUST_OUTPUTS, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.dependency.trustOutputs", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        
        new RequestDialogEntry( //
            PROPERTY_PREBUILD_SCRIPT, //
            Messages.EnterpriseRequestDialogOption_RUN_PREBUILD_SCRIPT, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.ant.preBuildFile", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_POSTBUILD_SCRIPT, //
            Messages.EnterpriseRequestDialogOption_RUN_POSTBUILD_SCRIPT, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.ant.postBuildFile", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_ALWAYS_RUN_POSTBUILD, //
            Messages.EnterpriseRequestDialogOption_ALWAYS_RUN_POSTBUILD_SCRIPT, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_BUILD_FILE_TARGETS, //
            "team.enterprise.build.ant.alwaysRunPostBuildFile", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        
        new RequestDialogEntry( //
            PROPERTY_CHANGED_ITEMS_ONLY, //
            Messages.EnterpriseRequestDialogOption_BUILD_CHANGED_ITEMS_ONLY, //
            Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE, //
            "team.enterprise.build.ant.buildChangesOnly", //$NON-NLS-1$
            null, //
            false, //
            true, true, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_IMPACTS_REPOSITORY, //
            Messages.EnterpriseRequestDialogOption_IMPACTS_REPOSITORY, //
            Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE, //
            "team.enterprise.build.impacts.disableInputQueries", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_IMPACTS_NOT_REPOSITORY, //
            Messages.EnterpriseRequestDialogOption_IMPACTS_NOT_REPOSITORY, //
            Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE, //
            "team.enterprise.build.impacts.disableParserOutputQueries", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_IMPACTS_ALWAYS_BUILD, //
            Messages.EnterpriseRequestDialogOption_IMPACTS_ALWAYS_BUILD, //
            Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE, //
            "team.enterprise.build.impacts.disableAlwaysBuildQueries", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true//
        ),
        
        new RequestDialogEntry( //
            PROPERTY_MANDATORY_SUBSET, //
            Messages.EnterpriseRequestDialogOption_MANDATORY_SUBSET, //
            Messages.EnterpriseRequestDialogOption_CATEOGRY_BUILD_SCOPE, //
            "team.enterprise.build.ant.mandatorySubset", //$NON-NLS-1$
            null, //
            false, //
            false, false, //
            true, true //
        ),

        new RequestDialogEntry( //
            PROPERTY_DELETE_DIRECTORY, //
            Messages.EnterpriseRequestDialogOption_DELETE_LOAD_DIRECTORY, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_LOAD_OPTIONS, //
            "team.enterprise.scm.deleteDestinationBeforeFetch", //$NON-NLS-1$
            ADVANCED_PROPERTY_PERMISSIONS, //
            false, //
            false, false, //
            true, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_FULL_MIN_LOAD, //
            Messages.EnterpriseRequestDialogOption_MINIMUM_LOAD, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_PERSONAL_BUILD, //
            "team.enterprise.build.ant.fullMinimumLoad", //$NON-NLS-1$
            null, //
            false, //
            false, true, //
            false, true //
        ),

        new RequestDialogEntry( //
            PROPERTY_APPEND_LIBRARIES, //
            Messages.EnterpriseRequestDialogOption_APPEND_LOAD_OBJECT_LIBRARIES, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_PERSONAL_BUILD, //
            "com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", //$NON-NLS-1$
            null, //
            false, //
            false, true, //
            false, true //
        ),
        new RequestDialogEntry( //
            PROPERTY_PREVIEW_BUILD, //
            Messages.EnterpriseRequestDialogOption_PREVIEW_BUILD, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_OTHER, //
            "team.enterprise.build.dependency.previewBuild", //$NON-NLS-1$
            null, //
            false, //
            true, false, //
            true, false //
        ),
        new RequestDialogEntry( //
            PROPERTY_SIMULATION_BUILD, //
            Messages.EnterpriseRequestDialogOption_SIMULATION_BUILD, //
            Messages.EnterpriseRequestDialogOption_CATEGORY_OTHER, //
            "team.enterprise.build.ant.simulationMode", //$NON-NLS-1$
            SIMULATION_PERMISSIONS, //
            false, //
            true, false, //
            true, false //
        ),
        
    };

    /**
     * Every field of the entry is final. Several option objects can reference the same static
     * entry, so only the two visibility fields below are per-instance state.
     */
    private final RequestDialogEntry entry;

    /**
     * Starts at the entry's default. It changes only through setTeamVisibility, and only when the
     * entry allows it.
     */
    private boolean teamVisibility;

    private boolean personalVisibility;

    /**
     * Builds a fresh entry, so an option created here does not need to appear in REQUEST_OPTIONS
     * or in any platform list.
     */
    public EnterpriseRequestDialogOption(
        String id,
        String label,
        String category,
        String buildPropertyName,
        VisibilityPermissions permissions,
        boolean isConfigurationProperty,
        boolean defaultTeamVisibility, boolean defaultPersonalVisibility,
        boolean teamVisibilityModifiable, boolean personalVisibilityModifiable //
    )
    {
        this(new RequestDialogEntry(id,
                                    label,
                                    category,
                                    buildPropertyName,
                                    permissions,
                                    isConfigurationProperty,
                                    defaultTeamVisibility,
                                    defaultPersonalVisibility,
                                    teamVisibilityModifiable,
                                    personalVisibilityModifiable));
    }

    /**
     * Used by both parse methods to wrap a shared table entry; visibility starts from the entry
     * defaults.
     */
    private EnterpriseRequestDialogOption(RequestDialogEntry entry)
    {
        this.entry = entry;
        this.teamVisibility = entry.defaultTeamVisibility;
        this.personalVisibility = entry.defaultPersonalVisibility;
    }

    public String getId()
    {
        return this.entry.id;
    }

    public String getLabel()
    {
        return this.entry.label;
    }

    public String getBuildPropertyName()
    {
        return this.entry.buildPropertyName;
    }

    public String getCategory()
    {
        return this.entry.category;
    }

    public boolean getTeamVisibility()
    {
        return teamVisibility;
    }

    public boolean getPersonalVisibility()
    {
        return personalVisibility;
    }

    /**
     * Ignores the call entirely when the team visibility is not modifiable. For fullMinLoad, team
     * visibility therefore stays false whatever is passed.
     */
    public void setTeamVisibility(boolean visibility)
    {
        if (isTeamVisibilityModifiable())
        {
            this.teamVisibility = visibility;
        }
    }

    /**
     * Ignores the call when the personal visibility is not modifiable. For previewBuild and
     * simulationBuild, personal visibility stays false.
     */
    public void setPersonalVisibility(boolean visibility)
    {
        if (isPersonalVisibilityModifiable())
        {
            this.personalVisibility = visibility;
        }
    }

    public boolean isTeamVisibilityModifiable()
    {
        return this.entry.teamVisibilityModifiable;
    }

    public boolean isPersonalVisibilityModifiable()
    {
        return this.entry.personalVisibilityModifiable;
    }

    public boolean isConfigurationProperty()
    {
        return this.entry.isConfigurationProperty;
    }

    public VisibilityPermissions getRequiredPermissions()
    {
        return this.entry.permissions;
    }

    /**
     * Returns the display label rather than the id when the option is converted to a string.
     */
    @Override
    public String toString()
    {
        return this.entry.label;
    }
    
    /**
     * Creates a list of <code>EnterpriseRequestDialogOption</code> elements based on the given string. 
     * The format of the string is: 
     * <code>
     *     {requestDialogOptionId}={visibility},...
     * </code>
     * where 
     * <ul>
     * <li><code>{requestDialogOptionId}</code> is one of the ids of the available <code>REQUEST_OPTIONS</code></li>
     * <li><code>{visibility}</code> is a string containing any of the following characters:
     * <ul>
     * <li><code>t</code> the visibility for team builds is set to true</li>
     * <li><code>p</code> the visibility for personal builds is set to true</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * @param value the string to parse
     * @param isZOS true if running on z/OS, false if running on IBM i
     * @return all options available on the platform, with the visibility taken from the string
     */
    public static List<EnterpriseRequestDialogOption> parseOptions(String value, boolean isZOS)
    {
        // create elements
        List<EnterpriseRequestDialogOption> options = new ArrayList<EnterpriseRequestDialogOption>(REQUEST_OPTIONS.length);
        
        // Creates one option per table entry in table order, keeping only the ids valid for the
        // requested platform. A blank value still yields the full platform set.
        for ( RequestDialogEntry entry : REQUEST_OPTIONS )
        {
            // An entry is kept if its id is in the shared list, or in the z/OS list when isZOS is
            // true, or in the IBM i list otherwise. For example, appendLibraries is dropped when
            // isZOS is true.
            if (PLATFORM_INDEPENDENT_OPTION_IDS.contains(entry.id) ||
                (isZOS ? ZOS_OPTION_IDS.contains(entry.id) : IBMI_OPTION_IDS.contains(entry.id))) {
                options.add( new EnterpriseRequestDialogOption(entry) );
            }
        }
        
        // The trimmed value is assigned back, so the split below works on the trimmed string. A
        // null or whitespace-only value returns every platform option with its default visibility.
        if(value == null || (value = value.trim()).isEmpty())
        {
            return options;
        }
        
        // parse setting visibility
        
        String[] pairs = value.split(","); //$NON-NLS-1$
        
        // Pairs are applied left to right, so a later pair for the same id overrides an earlier
        // one.
        for ( String pair : pairs )
        {
            // A pair with no '=' is skipped and leaves every option at its current visibility.
            int equalsIdx = pair.indexOf('=');
            
            if(equalsIdx != -1)
            {
                // Both halves are trimmed, so " antArgs = tp " matches antArgs with flags "tp".
                String id = pair.substring(0,equalsIdx).trim();
                String visibilityValue = pair.substring(equalsIdx+1).trim();
                
                // Linear search over the option list. An unknown id, or an id filtered out for
                // this platform, matches nothing and is ignored.
                for ( EnterpriseRequestDialogOption option : options )
                {
                    if( option.getId().equals(id) )
                    {
                        // Each flag is tested independently, and a missing letter sets false.
                        // "previewBuild=tp" sets team to true, while personal stays false because
                        // personal is not modifiable for that entry. "changedItemsOnly=" hides
                        // both kinds, even though both default to true.
                        option.setTeamVisibility( visibilityValue.contains("t") ); //$NON-NLS-1$
                        option.setPersonalVisibility( visibilityValue.contains("p") ); //$NON-NLS-1$
                        // Ids in the table are unique, so no later option can match the same id.
                        break;
                    }
                }
            }
            
        }
        
        // Options not named in the string keep the default visibility of their entry.
        return options;
    }
    
    /**
     * Like {@link #parseOptions(String, boolean)}, but returns only the options named in the given string.
     */
    public static List<EnterpriseRequestDialogOption> strictParseOptions(String value, boolean isZOS)
    {
        // create elements
        List<EnterpriseRequestDialogOption> options = new ArrayList<EnterpriseRequestDialogOption>(REQUEST_OPTIONS.length);
        // Holds every platform-valid option as a pool to look ids up in. Only options named in the
        // string move on to the returned list.
        List<EnterpriseRequestDialogOption> togglableOptions = new ArrayList<EnterpriseRequestDialogOption>(REQUEST_OPTIONS.length);
        
        for ( RequestDialogEntry entry : REQUEST_OPTIONS )
        {
            if (PLATFORM_INDEPENDENT_OPTION_IDS.contains(entry.id) ||
                (isZOS ? ZOS_OPTION_IDS.contains(entry.id) : IBMI_OPTION_IDS.contains(entry.id))) {
                togglableOptions.add( new EnterpriseRequestDialogOption(entry) );
            }
        }
        
        // Unlike parseOptions, a null or blank value returns an empty list, because no option is
        // named.
        if(value == null || (value = value.trim()).isEmpty())
        {
            return options;
        }
        
        // parse setting visibility
        
        String[] pairs = value.split(","); //$NON-NLS-1$
        
        // Output order follows the order of the pairs in the string, not the table order.
        // "antArgs=p,previewBuild=t" returns antArgs first.
        for ( String pair : pairs )
        {
            int equalsIdx = pair.indexOf('=');
            
            // Pairs without '=' are skipped, so they contribute no option.
            if(equalsIdx != -1)
            {
                String id = pair.substring(0,equalsIdx).trim();
                String visibilityValue = pair.substring(equalsIdx+1).trim();
                
                // Ids unknown to the table, or not valid for this platform, are skipped and never
                // appear in the result.
                for ( EnterpriseRequestDialogOption option : togglableOptions )
                {
                    if( option.getId().equals(id) )
                    {
                        // Flags follow the same rules as in parseOptions. Letters for kinds that
                        // are not modifiable are ignored, and the default is kept.
                        option.setTeamVisibility( visibilityValue.contains("t") ); //$NON-NLS-1$
                        option.setPersonalVisibility( visibilityValue.contains("p") ); //$NON-NLS-1$
                        // The pool option itself is added, so it carries the visibility just
                        // applied.
                        options.add(option);
                        break;
                    }
                }
            }
            
        }
        
        // Contains only the named options, or an empty list if none of the ids were recognised.
        return options;
    }
    
    /**
     * Translates the given options into the property value format read by
     * {@link #parseOptions(String, boolean)}.
     * @param options the list of options to translate
     * @param previousValue the previous value of this property. The elements of this list are retained and
     *          copied into the resulting string unless their identifiers appear in the given options.
     * @return the property value as string
     */
    public static String toPropertyString(List<EnterpriseRequestDialogOption> options, String previousValue)
    {
        // With nothing to write, previousValue is returned unchanged, including null.
        if(options == null || options.isEmpty())
        {
            return previousValue;
        }
        
        // Holds the output. Once the loop below has run it is non-empty, so the merge step can
        // always prefix a comma.
        StringBuilder buf = new StringBuilder(100);
        Set<String> knownIDs = new HashSet<String>();
        
        // Writes one "id=flags" pair per option in list order, separated by commas.
        for ( EnterpriseRequestDialogOption option : options )
        {
            if(buf.length() != 0)
            {
                buf.append(',');
            }
            
            buf.append(option.getId());
            buf.append('=');
            // Flags are written as 't' then 'p', and an option visible in neither gets an empty
            // flag part. antArgs with personal only gives "antArgs=p".
            if(option.getTeamVisibility())
            {
                buf.append('t');
            }
            if(option.getPersonalVisibility())
            {
                buf.append('p');
            }
            
            // Records each written id so the merge below does not copy an older pair for it.
            knownIDs.add(option.getId());
        }
        
        // Carries over pairs for ids not present in options. Output from a z/OS parse passed back
        // here keeps an existing appendLibraries pair, for example.
        if(previousValue != null && !previousValue.isEmpty())
        {
            // The previous string is split without trimming, unlike in the parse methods.
            String[] previousPairs = previousValue.split(","); //$NON-NLS-1$
            
            for ( String pair : previousPairs )
            {
                // Previous pairs without '=' are dropped.
                int equalsIndex = pair.indexOf('=');
                if(equalsIndex != -1)
                {
                    // Only the id part is trimmed for the lookup.
                    String id = pair.substring(0,equalsIndex).trim();
                    if( !knownIDs.contains(id) )
                    {
                        // The pair is copied verbatim, including any surrounding spaces. With
                        // options [antArgs team-visible] and previous
                        // "antArgs=p,conditionalBuild=t", the result is
                        // "antArgs=t,conditionalBuild=t".
                        buf.append(',').append(pair);
                    }
                }
            }
        }
        
        // Previous pairs always come after all pairs written from options.
        return buf.toString();
    }
}
