package com.ibm.team.enterprise.ibmi.build.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * Keys here mix the team.scm, teami.scm, com.ibm.team.scm and teamp prefixes. Each string is
 * looked up as is, so renaming one to match the others orphans values saved under the old name.
 */
public interface IJazzScmConfigurationElement {

    /**
     * Separates library names inside one base-libraries value. That value sits inside a name-value
     * collection, so the separator must not be ";;" or "=". Otherwise parseNameValuePairFormat
     * would split the list apart or drop the pair.
     */
    public static final char BASE_LIBRARY_LIST_SEPARATOR = ' ';

    /** Element identifier */
    public static final String ELEMENT_ID = "com.ibm.teami.build.jazzscm";

    /** Internal IANT element to persist the JazzSCM properties and then later  
        translate to ANT properties (when participating within an iANT or iCMD
        configuration)       */
    public static final String IANT_ELEMENT_ID = ELEMENT_ID + ".iant";
    
    /** The phase when the loader invokes a Jazz SCM loader */
    public static final BuildPhase BUILD_PHASE = BuildPhase.PRE_BUILD;


	/* ================================================================================
     * Simple, optional values for launching teamp.Ant
     * ================================================================================
     */

    /**
     * Repository workspace uuid.
     */
	public static final String PROPERTY_WORKSPACE_UUID = "team.scm.workspaceUUID";
	
	/**
	 * Should this load step accept incoming changes before fetching? This
	 * reduces the number of flows during the subsequent fetch, when there are 
	 * additions to the repository, just like accept command.
	 */
	public static final String PROPERTY_ACCEPT_BEFORE_FETCH = "team.scm.acceptBeforeFetch";
		
	/**
	 * Should this step fetch only the changes, or all files ? If this option
	 * is set to true, the "clear destination before fetch" should be cleared.
	 */
	public static final String PROPERTY_FETCH_CHANGES_ONLY = "team.scm.fetchChangesOnly";
	
	/**
	 * If this option is true, the directory into which the files will be fetched
	 * will be removed before the fetch is executed. Note that this is different from
	 * "delete", where we *may* try to take advantage of the previous build's content
	 * by invoking only deletes. If fetch changes only and clear destination are both
	 * cleared, we should do a "fetch all", like the SCM tools do when auto-accept is false.
	 */
	public static final String PROPERTY_CLEAR_DESTINATION_BEFORE_FETCH = "team.scm.clearDestinationBeforeFetch";
	
	/**
	 * The destination for fetch.
	 */
	public static final String PROPERTY_FETCH_DESTINATION = "team.scm.fetchDestination";
	
	
	/**
	 * Should this step delete the destination before fetching ? If this option is
	 * set to true, the remove destination should be cleared.
	 */
	public static final String PROPERTY_DELETE_DESTINATION_BEFORE_FETCH = "team.scm.deleteDestinationBeforeFetch";
	
	/**
     * "team.scm.componentLoadRules" is a map of component->load rules 
     * Load rule is a list of loadFile|loadFolder type of commands.
     * Example: 
     * Fragments = loadFile indexCode optionsCode
     * PDE_build = loadfolder scripts  
     * Debug = skip  
     */
    public static final String PROPERTY_COMPONENT_LOAD_RULES = "team.scm.componentLoadRules";


	/* ================================================================================
     * Advanced, zOS Jazz SCM Build Help, including Ant properties for the 
     * Team Ant Builder and for Team Make Builder
     * ================================================================================
     */
	
	public static final String PROPERTY_BUILD_ONLY_IF_CHANGES = "team.scm.buildOnlyIfChanges";  
	
	/**
	 * A property kind rather than a property name, under the com.ibm.team.scm prefix unlike the
	 * teami.scm keys around it.
	 */
	public static final String WORKSPACE_PROPERTY_KIND = "com.ibm.team.scm.property.workspace";
	
	
	public static final String PROPERTY_BUILD_PROJECTS = "teami.scm.buildProjects";
	
	/**
	 * Values under this key are project-to-directory mappings. When they are stored as one string,
	 * the ";;" and "=" delimiters of IBuildConstants apply, and a directory containing either
	 * would break the pair.
	 */
	public static final String PROPERTY_PROJECT_LOAD_DIRECTORIES = "teami.scm.projectLoadDirectory";
	
	/**
	 * "teami.scm.projectTargetDirectory" is a map of 
	 * project name -> (one or multiple) path on file system 
	 */
	public static final String PROPERTY_PROJECT_TARGET_DIRECTORIES = "teami.scm.projectTargetDirectory";
	
	/**
	 * Kept as its own key, separate from PROPERTY_BUILD_PROJECTS, so the set of projects and their
	 * order are stored independently.
	 */
	public static final String PROPERTY_PROJECT_BUILD_ORDER = "teami.scm.projectBuildOrder";
	
	/**
	 * "teami.scm.baseLibraries" is a map of 
	 * project name -> space separated string of the Master LPAR's base libraries 
	 * please refer to {@link #BASE_LIBRARY_LIST_SEPARATOR}
	 */
	public static final String PROPERTY_PROJECT_BASE_LIBRARIES = "teami.scm.baseLibraries";
	
	public static final String PROPERTY_SNAPSHOT_UUID = "teami.scm.snapshotUUID";

	/**
	 * loadLatest, loadSnapshot and loadAll are independent keys. Nothing here makes them
	 * exclusive, and nothing ties PROPERTY_SNAPSHOT_UUID to loadSnapshot.
	 */
	public static final String PROPERTY_LOAD_LATEST = "teami.scm.loadLatest";

	public static final String PROPERTY_LOAD_SNAPSHOT = "teami.scm.loadSnapshot";
	
	public static final String PROPERTY_LOAD_ALL = "teami.scm.loadAll";

	/**
	 * Uses the teamp.scm prefix, not teami.scm. Aligning it with the neighbouring keys would
	 * change the stored name.
	 */
	public static final String PROPERTY_CCSID_MAPPINGS = "teamp.scm.ccsidmappings";
	
	/**
	 * indicates the job CCSID.
	 */
	public static final String PROPERTY_CCSID_JOB = "teamp.build.jobCCSID"; //$NON-NLS-1$

	/**
	 * indicates the number of threads to use.
	 */
	public static final String PROPERTY_NUMBER_OF_THREADS = "teamp.build.threads"; //$NON-NLS-1$
	
	 /**
     * indicates whether to avoid rebuilding if only the description field of the buildable is changed.
     */
    public static final String PROPERTY_IGNORE_DESCRIPTION_CHANGES = "teamp.build.ignore.description.changes"; //$NON-NLS-1$
    
    /**
     * indicates whether to skip writing metadata to disk
     */
    public static final String PROPERTY_SKIP_METADATA_WRITING = "teamp.build.skip.metadata.writing"; //$NON-NLS-1$
	
    /**
     *  indicates whether build execution should be traced
     */
	public static final String PROPERTY_LOAD_TEAMP_BUILD_TRACING = "teamp.build.tracing"; //$NON-NLS-1$
	
	
    /**
     *  indicates whether to proccess user property changes
     */
	public static final String PROPERTY_LOAD_USERPROPERTY_CHANGES = "teamp.build.load.property.changes"; //$NON-NLS-1$
	
    /**
     *  indicates whether to proccess metadata changes
     */
	public static final String PROPERTY_LOAD_METADATA_CHANGES = "teamp.build.load.metadata.changes"; //$NON-NLS-1$
    
}
