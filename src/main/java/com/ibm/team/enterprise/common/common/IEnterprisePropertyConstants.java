package com.ibm.team.enterprise.common.common;

/**
 * Constant IDs for Enterprise Extensions properties written to the build map
 */
public interface IEnterprisePropertyConstants {

	/**
	 * Has no trailing dot. The keys below spell out "team.enterprise." literally instead of
	 * building on this constant, so changing this value renames none of them.
	 */
	public static final String ENTERPRISE_BASE_NAMESPACE = "team.enterprise"; //$NON-NLS-1$
	
	/**
	 * The dependency build defines the supported selection CLIs that are used to mark a set of
	 * file changes "ignored" for the Build Definition.  While the "Ignore for dependency build"
	 * meta-data entry should not be passed within Enterprise Extensions build requests,
	 * an invalid build state can be introduced to the Accept or Calculate stage if the property
	 * is not marshalled so that prevents the reading of the connection Id to the Build Definition.
	 */
	public static final String PROPERTY_IGNORE_FOR_BUILD = "team.enterprise.build.changes.ignoreForDependencyBuild";	//$NON-NLS-1$

	/**
	 * Build map keys for the language and resource definitions, under the same "team.enterprise."
	 * namespace.
	 */
	public static final String LANGUAGE_DEFINITION_KEY = "team.enterprise.language.definition"; //$NON-NLS-1$
	public static final String RESOURCE_DEFINITION_KEY = "team.enterprise.resource.definition"; //$NON-NLS-1$

	/**
	 * The prefix for any ant property from the Build Definition with a name starting with "USERVAR_"
	 */
	public static final String USER_VARIABLE_PREFIX = "team.enterprise.build.var."; //$NON-NLS-1$
	
	/**
	 * True BuildDefinition ant property to load all artifacts from the PipelineRun(s)
	 * regardless if the artifact changed or not
	 * <p/>
	 * This property is marked as a boolean and for true/false property evaluations.
	 */
	public static final String BUILD_ALWAYS_LOAD = "team.enterprise.build.alwaysload";	//$NON-NLS-1$
	
	/**
	 * Id to the Build Definition property that specifies the target source library 
	 * in which to transfer all build input/output artifacts
	 */
	public static final String PROPERTY_SOURCE_LIBRARY = "team.enterprise.source.library"; //$NON-NLS-1$
	
	/**
	 * Id to the Build Definition property that specifies the target object library
	 * in which to transfer all build input/output artifacts
	 */
	public static final String PROPERTY_OBJECT_LIBRARY = "team.enterprise.object.library";	//$NON-NLS-1$
	
	// For indirect description of source programs
	
	/**
	 * The extension for any file that acts as an indirect description of the source program.
	 */
	public static final String PROPERTY_LINK_FILE_EXTENSION = ".eelnk"; //$NON-NLS-1$
	
	/**
	 * Both end with PROPERTY_LINK_FILE_EXTENSION, so "A.PGM.eelnk" also passes an
	 * endsWith(".eelnk") check. Test these longer suffixes first to tell the kinds apart.
	 */
	public static final String PROPERTY_LINK_FILE_PGM_EXTENSION = ".PGM.eelnk"; //$NON-NLS-1$

	public static final String PROPERTY_LINK_FILE_SRVPGM_EXTENSION = ".SRVPGM.eelnk"; //$NON-NLS-1$
	
	/**
	 * Header entries take the form KEY=value, with the value following the '=' directly;
	 * HOST_NAME_PREFIX + "sys1" gives "HOST_NAME=sys1".
	 */
	public static final String HOST_NAME_PREFIX 		= "HOST_NAME=";			//$NON-NLS-1$
	public static final String USER_ID_PREFIX			= "USER_ID=";			//$NON-NLS-1$
	public static final String TEMP_LIBRARY_PREFIX 		= "TEMP_LIBRARY=";		//$NON-NLS-1$
	public static final String OBJECT_LIBRARY_PREFIX 	= "OBJECT_LIBRARY=";	//$NON-NLS-1$	
	public static final String OBJECT_NAME_PREFIX 		= "OBJECT_NAME=";		//$NON-NLS-1$	
	public static final String OBJECT_TYPE_PREFIX 		= "OBJECT_TYPE=";		//$NON-NLS-1$
	
	/**
	 * Contains no '=', so it cannot match any of the KEY= prefixes above.
	 */
	public static final String HEADER_END 		= "_header_end_";		//$NON-NLS-1$
	
}
