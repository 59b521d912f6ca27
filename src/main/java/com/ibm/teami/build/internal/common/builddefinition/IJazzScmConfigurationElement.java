package com.ibm.teami.build.internal.common.builddefinition;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * This class contains the configuration tags that are provided through
 * the IConfigurationElement
 */
public interface IJazzScmConfigurationElement {

    /**
     * The configuration id for this extension
     */
    public static final String ELEMENT_ID = "com.ibm.teami.build.jazzscm"; //$NON-NLS-1$
    
    /**
     * The configuration id for IAnt based extensions
     */
    public static final String IANT_ELEMENT_ID = "com.ibm.teami.build.jazzscm.iant"; //$NON-NLS-1$

    /**
     * Used to tell the build server which phase of the build the SCM build engine must run in.
     */
    public static final BuildPhase BUILD_PHASE = BuildPhase.PRE_BUILD;
    
    /**
     * The list separator to use when concatenating base libraries for a project
     */
    public static final char BASE_LIBRARY_LIST_SEPARATOR = ' ';
    
    /**
     * Property key to be used in the build definition (team.scm.workspaceUUID)
     */
    public static final String PROPERTY_WORKSPACE_UUID = "team.scm.workspaceUUID"; //$NON-NLS-1$

    /**
     * Property key to be used in the build definition (team.scm.acceptBeforeFetch)
     */
    public static final String PROPERTY_ACCEPT_BEFORE_FETCH = "team.scm.acceptBeforeFetch"; //$NON-NLS-1$

    /**
     * Property key to be used in the build definition (team.scm.fetchChangesOnly)
     */
    public static final String PROPERTY_FETCH_CHANGES_ONLY = "team.scm.fetchChangesOnly"; //$NON-NLS-1$

    /**
     * Property key to be used in the build definition (team.scm.clearDestinationBeforeFetch)
     */
    public static final String PROPERTY_CLEAR_DESTINATION_BEFORE_FETCH = "team.scm.clearDestinationBeforeFetch"; //$NON-NLS-1$
    
    /**
     * Directory for fetching. May be relative to the working folder thereof.
     */
    public static final String PROPERTY_FETCH_DESTINATION = "team.scm.fetchDestination"; //$NON-NLS-1$

    /**
     * Property key to be used in the build definition (team.scm.deleteDestinationBeforeFetch)
     */    
    public static final String PROPERTY_DELETE_DESTINATION_BEFORE_FETCH = "team.scm.deleteDestinationBeforeFetch"; //$NON-NLS-1$

    /**
     * A list of component load rules.  Multiple rules should be separated by semi-colons (";")
     */
    public static final String PROPERTY_COMPONENT_LOAD_RULES = "team.scm.componentLoadRules"; //$NON-NLS-1$

    /**
     * Property key to be used in the build definition (team.scm.buildOnlyIfChanges)
     */    
    public static final String PROPERTY_BUILD_ONLY_IF_CHANGES = "team.scm.buildOnlyIfChanges"; //$NON-NLS-1$
    
    
    /**
     * Specifies the workspace property kind 
     */
    public static final String WORKSPACE_PROPERTY_KIND = "com.ibm.team.scm.property.workspace"; //$NON-NLS-1$
    
    
    /**
     * A list of projects to build in the order which they should be built. Each
     * project may have attributes which are then used during the build phase.
     */
    public static final String PROPERTY_BUILD_PROJECTS = "teami.scm.buildProjects"; //$NON-NLS-1$
    
    /**
     * Property name which indicates where to load a project
     */
    public static final String PROPERTY_PROJECT_LOAD_DIRECTORIES = "teami.scm.projectLoadDirectory"; //$NON-NLS-1$

    /**
     * Property name which indicates where to perform the build for a project
     */
    public static final String PROPERTY_PROJECT_TARGET_DIRECTORIES = "teami.scm.projectTargetDirectory"; //$NON-NLS-1$
            
    /**
     * Property name which indicates the build order numbers of each project
     */
    public static final String PROPERTY_PROJECT_BUILD_ORDER = "teami.scm.projectBuildOrder"; //$NON-NLS-1$
     
    /**
     * Property name which holds zero or more items that should be on the library search path
     * for this project.   The items are separated by {@link #BASE_LIBRARY_LIST_SEPARATOR}'s. 
     * Each library may point to a directory (for a classes directory) or a file (for 
     * jars or ilimagelibs).  The path may be a relative or absolute path. If relative, it is 
     * relative to the basedir of the project.
     */
    public static final String PROPERTY_PROJECT_BASE_LIBRARIES = "teami.scm.baseLibraries"; //$NON-NLS-1$
    
    /**
     * Property name for SnapShotUUID
     */
    public static final String PROPERTY_SNAPSHOT_UUID = "teami.scm.snapshotUUID"; //$NON-NLS-1$
    
    /**
     * These three keys use the teami.scm prefix of the project and snapshot keys above, not the
     * team.scm prefix of the fetch keys. The literal text is the key that is stored and looked up,
     * so changing it stops earlier build definitions from matching.
     */
    public static final String PROPERTY_LOAD_LATEST = "teami.scm.loadLatest"; //$NON-NLS-1$
    /**
     * Shares its teami.scm.load prefix with PROPERTY_LOAD_LATEST and PROPERTY_LOAD_ALL. Only the
     * last word tells the three keys apart, so keep those suffixes distinct.
     */
    public static final String PROPERTY_LOAD_SNAPSHOT = "teami.scm.loadSnapshot"; //$NON-NLS-1$
    public static final String PROPERTY_LOAD_ALL = "teami.scm.loadAll"; //$NON-NLS-1$
    
    /**
     * Property name for CCSID Mappings
     */
    public static final String PROPERTY_CCSID_MAPPINGS = "teamp.scm.ccsidmappings"; //$NON-NLS-1$

    /**
     * Property name for setting the JOB CCSID
     */
    public static final String PROPERTY_CCSID_JOB = "teamp.build.jobCCSID"; //$NON-NLS-1$
    
    /**
     * Property name for specifying maximum number of build threads to use
     */
    public static final String PROPERTY_NUMBER_OF_THREADS = "teamp.build.threads"; //$NON-NLS-1$

    /**
     * Property name for ignoring description changes
     */
    public static final String PROPERTY_IGNORE_DESCRIPTION_CHANGES = "teamp.build.ignore.description.changes"; //$NON-NLS-1$

    /**
     * Property name for skipping metadata writing
     */
    public static final String PROPERTY_SKIP_METADATA_WRITING = "teamp.build.skip.metadata.writing"; //$NON-NLS-1$

    /**
     * Load trace file property
     */
    public static final String PROPERTY_LOAD_TEAMP_BUILD_TRACING = "teamp.build.tracing"; //$NON-NLS-1$


    /**
     * Like the other teamp.build keys, the literal is marked NON-NLS so string externalization
     * leaves it untranslated. Its text must stay exactly as build definitions hold it.
     */
    public static final String PROPERTY_LOAD_USERPROPERTY_CHANGES =  "teamp.build.load.property.changes";  //$NON-NLS-1$
    
    /**
     * Shares the teamp.build.load prefix with PROPERTY_LOAD_USERPROPERTY_CHANGES. The two keys
     * differ only after that prefix, so a slip in either string yields a separate, unrelated key.
     */
    public static final String PROPERTY_LOAD_METADATA_CHANGES =  "teamp.build.load.metadata.changes"; //$NON-NLS-1$
}
