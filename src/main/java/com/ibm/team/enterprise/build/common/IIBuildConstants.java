package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.build.common.nls.BuildCapabilitiesMessages;

import java.util.HashMap;

/**
 * Contains constants that are used in core build collaborator or utilities.<br>
 *  
 * Clients may only use the constants in the defined API.
 * 
 * This interface is not intended to be implemented or extended
 * by clients.
 */
public interface IIBuildConstants {

    /**
     * Interface fields are implicitly public, static and final, so this string is part of the API
     * of every type that implements the interface.
     */
    public static final String copyright = "(c) Copyright Example Corp 2009.";

    /**
     * Delimiter between the entries of a project build property.
     **/
    public static final String PROJECT_BUILD_PROPERTY_DELIMITER = ";;";

    /**
     * Delimiter between name and value of a project build property entry.
     **/
    public static final String PROJECT_BUILD_PROPERTY_NAME_VALUE_DELIMITER = "=";

    /**  
     * @value
     * <pre>
     * com.ibm.team.enterprise.build.buildReport
     * </pre>
     * Extended Build Result Contribution for Build Reports 
     **/
    public static final String BUILD_REPORT_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.buildReport";
    
    /**  
     * @value
     * <pre>
     * com.ibm.team.enterprise.build.buildSubset
     * </pre>
     * Extended Build Result Contribution for Build Subsets 
     **/
    public static final String BUILD_SUBSET_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.buildSubset";

    /**  
     * @value
     * <pre>
     * com.ibm.team.enterprise.build.mandatorySubset
     * </pre>
     * Extended Build Result Contribution for Mandatory Subsets 
     **/
    public static final String MANDATORY_SUBSET_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.mandatorySubset";
    
    /**  
     * @value
     * <pre>
     * BLZLKEPS
     * </pre>
     * Name of parser program for zOS LINKEDIT options   
     **/
    public static final String ZOS_LINKEDIT_PARSER = "BLZLKEPS";

    /**  
     * @value
     * <pre>
     * SYSLMOD
     * </pre>
     * DD statement name used for the INPUT file when calling the parser for zOS LINKEDIT options
     **/
    public static final String ZOS_LINKEDIT_PARSER_INPUT_DD = "SYSLMOD";
    
    /**  
     * @value
     * <pre>
     * RTCPRINT
     * </pre>
     * DD statement name used for the OUTPUT file when calling the parser for zOS LINKEDIT options
     **/
    public static final String ZOS_LINKEDIT_PARSER_OUTPUT_DD = "RTCPRINT";
    
    /**  
     * @value
     * <pre>
     * 0
     * </pre>
     * Supports renaming outputs as identified in SysDefs
     **/
    public static final int BUILD_CAPABILITY_RENAME_OUTPUT = 0;

    
    /**  
     * @value
     * <pre>
     * 1
     * </pre>
     * Supports zOS LINKEDIT options   
     **/
    public static final int BUILD_CAPABILITY_ZOS_LINKEDIT_SUPPORT = 1;

    /**  
     * @value
     * <pre>
     * 2
     * </pre>	   
     * Supports simulation descriptor properties	
     **/
    public static final int BUILD_CAPABILITY_SIMULATION_SUPPORT = 2;

    /**  
     * @value
     * <pre>
     * 3
     * </pre>
     * Build engine supports loading of log data 
     **/	
    public static final int BUILD_CAPABILITY_LOG_LOADING_SUPPORT = 3;

    /**  
     * @value
     * <pre>
     * 4
     * </pre>
     * Build engine supports INSTREAMDD.
     **/	
    public static final int BUILD_CAPABILITY_INSTREAMDD_SUPPORT = 4;
    
    /**  
     * @value
     * <pre>
     * 5
     * </pre>
     * Build engine supports conditional SYSDEFS.
     **/	
    public static final int BUILD_CAPABILITY_CONDITIONAL_SYSDEF_SUPPORT = 5;
    
    /**  
     * @value
     * <pre>
     * 6
     * </pre>
     * Build engine supports delete outputs.
     **/ 
    public static final int BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT = 6;
    
    /**  
     * @value
     * <pre>
     * 7
     * </pre>
     * Build engine supports sequential builds.
     **/ 
    public static final int BUILD_CAPABILITY_SEQUENTIAL_SUPPORT = 7;

    /**  
     * @value
     * <pre>
     * 8
     * </pre>
     * Build engine supports DeployTypes.
     **/ 
    public static final int BUILD_CAPABILITY_DEPLOYTYPE_SUPPORT = 8;
    
    /**  
     * @value
     * <pre>
     * 9
     * </pre>
     * Build engine supports delete outputs V2.
     **/ 
    public static final int BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT_V2 = 9;

    /**
     * @value
     * <pre>
     * 10
     * </pre>
     * Build engine supports storage of build log.
     **/
    public static final int BUILD_CAPABILITY_BUILD_LOG_SUPPORT = 10;
    
    /**
     * @value
     * <pre>
     * 11
     * </pre>
     * Build script supports local properties.
     **/
    public static final int BUILD_CAPABILITY_LOCAL_PROPERTIES = 11;
    
    /**
     * @value
     * <pre>
     * 12
     * </pre>
     * Build script supports locating and downloading HFS files.
     **/
    public static final int BUILD_CAPABILITY_HFS = 12;
    
    /**
     * @value
     * <pre>
     * 13
     * </pre>
     * Build toolkit knows about HFS properties.
     **/
    public static final int BUILD_CAPABILITY_HFS_PROPERTIES = 13;
    
    /**
     * @value
     * <pre>
     * 14
     * </pre>
     * Build engine supports build properties to always download/build a component.
     **/
    public static final int BUILD_CAPABILITY_ALWAYS_LOAD_COMPONENT_SUPPORT = 14;

    /**
     * Built once when the interface is initialized. Reading an int constant such as
     * BUILD_CAPABILITY_HFS is inlined and does not start that initialization, but reading this
     * field or PROPERTY_NAME_FILE_FAILED, or calling initCapabilityMessageMap, does. The field
     * cannot be reassigned, but the map is a plain HashMap shared by every caller, so any put or
     * remove through it is seen everywhere.
     */
    public static HashMap<Integer, String> capabilityMessageMap = initCapabilityMessageMap();

    /**
     * Builds a new map on each call. Keys are the BUILD_CAPABILITY_* numbers 0 to 14 and values
     * are their display texts. A capability added above needs a matching put here, or get returns
     * null for it. Because put replaces an existing key, two capabilities sharing a number would
     * keep only the later message, so a new capability should take the next unused number, 15.
     */
    public static HashMap<Integer, String> initCapabilityMessageMap() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        // Each value is read from BuildCapabilitiesMessages when this runs. The first read runs
        // that class's static block, which fills the fields from the resource bundle, so the texts
        // are fixed at that point.
        map.put(BUILD_CAPABILITY_RENAME_OUTPUT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING);
        map.put(BUILD_CAPABILITY_ZOS_LINKEDIT_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT);
        map.put(BUILD_CAPABILITY_SIMULATION_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_SIMULATION_SUPPORT);
        map.put(BUILD_CAPABILITY_LOG_LOADING_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_LOG_LOADING_SUPPORT);
        map.put(BUILD_CAPABILITY_INSTREAMDD_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_INSTREAMDD_SUPPORT);
        map.put(BUILD_CAPABILITY_CONDITIONAL_SYSDEF_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT);
        map.put(BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT);
        map.put(BUILD_CAPABILITY_SEQUENTIAL_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT);
        map.put(BUILD_CAPABILITY_DEPLOYTYPE_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DEPLOYTYPE_SUPPORT);
        // V2 has its own number, 9, and its own message. It sits alongside entry 6 rather than
        // replacing it, so both capabilities stay listed.
        map.put(BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT_V2, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT_V2);
        map.put(BUILD_CAPABILITY_BUILD_LOG_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_BUILD_LOG);
        map.put(BUILD_CAPABILITY_LOCAL_PROPERTIES, BuildCapabilitiesMessages.BuildCapabilitiesUtil_LOCAL_PROPERTIES);
        map.put(BUILD_CAPABILITY_HFS, BuildCapabilitiesMessages.BuildCapabilitiesUtil_HFS);
        map.put(BUILD_CAPABILITY_HFS_PROPERTIES, BuildCapabilitiesMessages.BuildCapabilitiesUtil_HFS_PROPERTIES);
        // The constant is named ALWAYS_LOAD_COMPONENT but its message field is named
        // ALWAYS_BUILD_COMPONENT. Search for both names when changing this capability.
        map.put(BUILD_CAPABILITY_ALWAYS_LOAD_COMPONENT_SUPPORT, BuildCapabilitiesMessages.BuildCapabilitiesUtil_ALWAYS_BUILD_COMPONENT_SUPPORT);
        // The caller receives a HashMap without synchronization, so threads that write to it
        // concurrently need their own locking.
        return map;
    }

    /**
     * @value
     * <pre>
     * team.enterprise.conditional.outputs
     * </pre>
     * String property name for build engine conditional outputs list.   
     **/
    public static final String CONDITIONAL_OUTPUTS_PROPERTY = "team.enterprise.conditional.outputs";
    
    /**
     * @value
     * <pre>
     * team.enterprise.conditional.dds
     * </pre>
     * String property name for build engine conditional dds list.   
     */
    public static final String CONDITIONAL_DDS_PROPERTY = "team.enterprise.conditional.dds";
    
    /**
     * @value
     * <pre>
     * team.enterprise.conditional.sysdefs.used
     * </pre>
     * String property name for build engine list of sysdefs used.
     **/
    public static final String CONDITIONAL_SYSDEFS_IN_USE = "team.enterprise.conditional.sysdefs.used";
    
    /**
     * @value
     * <pre>
     * team.enterprise.build.BuildResultPoolSize
     * </pre>
     * String property name for the pool size for the thread pool that is used to update the build results in parallel.
     */
    public static final String BUILD_RESULT_UPDATING_THREAD_POOL_PROPERTY = "team.enterprise.build.BuildResultPoolSize";

    
    /**  
     * @value
     * <pre>
     * com.ibm.team.build.common.model.IBuildResultContribution.fileFailed
     * </pre>
     * String property for customer defined failed files list.
     **/
    public static final String PROPERTY_NAME_FILE_FAILED = IBuildResultContribution.class.getName() + ".fileFailed";
    
	/**
	 * Default number of files for preprocessing.
	 */
	public static final int PREPROCESS_DEFAULT_NUMBER = 100; 
	
	/**
	 * Build result property name for the build engine host name.
	 */
	public static final String BUILD_ENGINE_HOSTNAME = "buildEngineHostName"; 

	/**
     * Ant return code name.
     */
    public static final String RC_NAME = "RTCReturnCodeForTranslator";

    /**
     * Property controlling the severity of logged messages.
     */
    public static final String MSG_LOG_LEVEL_PROPERTY = "team.enterprise.build.ant.msgLogLevel";

    /**
	 * number of subprocess to run default 1
	 */
	public static final int SUBPROCESSCOUNT_DEFAULT_NUMBER = 1; 
	
	/**
	 * maximum number of subprocess to run
	 */
	public static final int SUBPROCESSCOUNT_MAX_NUMBER = 50;
    
}
