/*
 * Holds constants shared by build code: property keys, pair delimiters, contribution ids,
 * link-edit parser names, numeric limits and capability codes 0 to 14. It also holds a map from
 * each capability code to its message text, which initCapabilityMessageMap builds once when the
 * interface is initialized. Fields declared in an interface are implicitly public, static and
 * final, even where the keywords are omitted.
 */
package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.IBuildResultContribution;

import java.util.HashMap;

/**
 * IBuildConstant define all the generic build constants shared between common
 * and server side.
 * 
 */
public interface IBuildConstants
{

    static String copyright = "(c) Copyright IBM Corp 2009.";

    /**
     * Separates name=value pairs for IBuildUtility.parseNameValuePairFormat, which passes it to
     * String.split as a regex; it has no special characters, so "a=1;;b=2" splits into "a=1" and
     * "b=2".
     */
    static final String PROJECT_BUILD_PROPERTY_DELIMITER = ";;";

    /**
     * Splits each pair. The parser keeps only pieces that yield exactly two parts with a non-blank
     * name, so "a=b=c" (three parts) and "a=" (one part) are dropped.
     */
    static final String PROJECT_BUILD_PROPERTY_NAME_VALUE_DELIMITER = "=";

	/**
	 * The key is derived from the fully qualified name of IBuildResultContribution plus
	 * ".fileFailed", so it changes if that class is renamed or moved.
	 */
	static final String PROPERTY_NAME_FILE_FAILED = IBuildResultContribution.class.getName() + ".fileFailed" ; //$NON-NLS-1$

    final static String BUILD_REPORT_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.buildReport"; //$NON-NLS-1$
    final static String BUILD_SUBSET_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.buildSubset"; //$NON-NLS-1$
    final static String MANDATORY_SUBSET_EXTENDED_CONTRIBUTION_ID = "com.ibm.team.enterprise.build.mandatorySubset"; //$NON-NLS-1$

    final static String ZOS_LINKEDIT_PARSER = "BLZLKEPS"; //$NON-NLS-1$
    final static String ZOS_LINKEDIT_PARSER_INPUT_DD = "SYSLMOD"; //$NON-NLS-1$
    final static String ZOS_LINKEDIT_PARSER_OUTPUT_DD = "RTCPRINT"; //$NON-NLS-1$
    
    /**
     * Default number of files for the preprocess dependency-data update, as described for
     * PROPERTY_PREPROCESS_BUILDABLE_NUMBER.
     */
    static int PREPROCESS_DEFAULT_NUMBER =100;
    /**
     * Capability codes run consecutively from 0 to 14. Each one is also a literal key in
     * initCapabilityMessageMap, so adding a code needs a matching put there.
     */
    static final int BUILD_CAPABILITY_RENAME_OUTPUT = 0;
    static final int BUILD_CAPABILITY_ZOS_LINKEDIT_SUPPORT = 1;
    static final int BUILD_CAPABILITY_SIMULATION_SUPPORT = 2;
    static final int BUILD_CAPABILITY_LOG_LOADING_SUPPORT = 3;
    static final int BUILD_CAPABILITY_INSTREAMDD_SUPPORT = 4;
    static final int BUILD_CAPABILITY_CONDITIONAL_SYSDEF_SUPPORT = 5;
    static final int BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT = 6;
    static final int BUILD_CAPABILITY_SEQUENTIAL_SUPPORT = 7;
    static final int BUILD_CAPABILITY_DEPLOYTYPE_SUPPORT = 8;
    static final int BUILD_CAPABILITY_DELETED_OUTPUT_SUPPORT_V2 = 9;
    static final int BUILD_CAPABILITY_BUILD_LOG_SUPPORT = 10;
    static final int BUILD_CAPABILITY_LOCAL_PROPERTIES = 11;
    static final int BUILD_CAPABILITY_HFS = 12;
    static final int BUILD_CAPABILITY_HFS_PROPERTIES = 13;
    static final int BUILD_CAPABILITY_ALWAYS_LOAD_COMPONENT_SUPPORT = 14;

    /**
     * Initialized once, when the interface is first initialized. The reference is implicitly
     * final, so it cannot be reassigned.
     */
    static HashMap<Integer, String> capabilityMessageMap = initCapabilityMessageMap();
    
    /**
     * Returns a new map on each call. Keys are int literals rather than the named constants, so
     * they must be kept equal by hand. For example, key 14 holds the always-build component
     * message for BUILD_CAPABILITY_ALWAYS_LOAD_COMPONENT_SUPPORT.
     */
    public static HashMap<Integer, String> initCapabilityMessageMap()
    {
        HashMap<Integer, String> capabilityMessageMap = new HashMap<Integer,String>();
        capabilityMessageMap.put(0, BuildCapabilitiesMessages.BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING);
        capabilityMessageMap.put(1, BuildCapabilitiesMessages.BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT);
        capabilityMessageMap.put(2, BuildCapabilitiesMessages.BuildCapabilitiesUtil_SIMULATION_SUPPORT);
        capabilityMessageMap.put(3, BuildCapabilitiesMessages.BuildCapabilitiesUtil_LOG_LOADING_SUPPORT);
        capabilityMessageMap.put(4, BuildCapabilitiesMessages.BuildCapabilitiesUtil_INSTREAMDD_SUPPORT);
        capabilityMessageMap.put(5, BuildCapabilitiesMessages.BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT);
        capabilityMessageMap.put(6, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT);
        capabilityMessageMap.put(7, BuildCapabilitiesMessages.BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT);
        capabilityMessageMap.put(8, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DEPLOYTYPE_SUPPORT);
        capabilityMessageMap.put(9, BuildCapabilitiesMessages.BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT_V2);
        capabilityMessageMap.put(10, BuildCapabilitiesMessages.BuildCapabilitiesUtil_BUILD_LOG);
        capabilityMessageMap.put(11, BuildCapabilitiesMessages.BuildCapabilitiesUtil_LOCAL_PROPERTIES);
        capabilityMessageMap.put(12, BuildCapabilitiesMessages.BuildCapabilitiesUtil_HFS);
        capabilityMessageMap.put(13, BuildCapabilitiesMessages.BuildCapabilitiesUtil_HFS_PROPERTIES);
        capabilityMessageMap.put(14, BuildCapabilitiesMessages.BuildCapabilitiesUtil_ALWAYS_BUILD_COMPONENT_SUPPORT);
        return capabilityMessageMap;
    }
    
    static final String CONDITIONAL_OUTPUTS_PROPERTY = "team.enterprise.conditional.outputs";  //$NON-NLS-1$
    
    static final String CONDITIONAL_DDS_PROPERTY = "team.enterprise.conditional.dds";  //$NON-NLS-1$
    
    static final String CONDITIONAL_SYSDEFS_IN_USE = "team.enterprise.conditional.sysdefs.used"; //$NON-NLS-1$
    
    static final String BUILD_RESULT_UPDATING_THREAD_POOL_PROPERTY = "team.enterprise.build.BuildResultPoolSize";

    public final static String RC_NAME="RTCReturnCodeForTranslator"; //$NON-NLS-1$

    final static String BUILD_ENGINE_HOSTNAME = "buildEngineHostName"; //$NON-NLS-1$
	
	  public final static String MSG_LOG_LEVEL_PROPERTY = "team.enterprise.build.ant.msgLogLevel"; //$NON-NLS-1$

    /**
     * Default and upper bound for the subprocess count; no check against these values appears
     * here.
     */
    static final int SUBPROCESSCOUNT_DEFAULT_NUMBER = 1;
    static final int SUBPROCESSCOUNT_MAX_NUMBER = 50;
}
