/*
 * Describes the user-defined external tool, whose name comes from
 * ExternalCompareToolManager.getCustomToolName() rather than a literal. It reports support for
 * both two-way compare and three-way merge but supplies no executable or argument defaults: every
 * getDefault... and ...PrefDefaultValue method returns an empty string, leaving the command to the
 * values stored under its preference keys. No value here depends on the platform.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

public class CompareToolCustom implements IExternalCompareTool {

	/**
	 * Read once when the instance is built, so getName keeps returning that value even if
	 * getCustomToolName() would later return something else.
	 */
	private final String EXTERNAL_TOOL_NAME =  ExternalCompareToolManager.getCustomToolName();
   
    // Preference keys and default values for executables and arguments
    private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_custom_two_way_compare_path_preference_key";
    /**
     * The ...PrefDefaultValue methods return these constants instead of delegating to the
     * getDefault... methods as the other tools do; the two results stay equal only while both are
     * empty strings.
     */
    private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_COMPARE_EXECUTABLE_PATH = "";
    private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_custom_two_way_local_compare_arguments_preference_key";
    private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "";
    private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_custom_two_way_remote_compare_arguments_preference_key";    
    private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "";

    private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_custom_merge_path_preference_key";
    private final String PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_EXECUTABLE_PATH = "";
    private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_custom_merge_arguments_preference_key";
    private final String PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_ARGUMENTS = "";   

    
@Override
public String getName() {
    return EXTERNAL_TOOL_NAME;
}

@Override
public boolean doesToolSupport2WayCompare() {
    return true;
}

@Override
public String getDefault2WayCompareExecutablePath() {
	return "";
}

@Override
public String getDefault2WayLocalCompareArguments() {
	return "";
}

@Override
public String getDefault2WayRemoteCompareArguments() {
	return "";
}

@Override
public String get2WayCompareExecutablePathPrefKey() {
    return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
}

@Override
public String get2WayCompareExecutablePathPrefDefaultValue() {
    return PREFERENCE_DEFAULT_VALUE_TWO_WAY_COMPARE_EXECUTABLE_PATH;   
}

@Override
public String get2WayLocalCompareArgumentsPrefKey() {
    return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
}

@Override
public String get2WayLocalCompareArgumentsPrefDefaultValue() {
    return PREFERENCE_DEFAULT_VALUE_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
}

@Override
public String get2WayRemoteCompareArgumentsPrefKey() {
  return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
}

@Override
public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
    return PREFERENCE_DEFAULT_VALUE_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
}

@Override
public boolean doesToolSupport3WayMerge() {
	// Returns true although the default merge executable path and arguments are both empty.
	return true;
}

@Override
public String getDefault3WayMergeExecutablePath() {
    return "";
}

@Override
public String getDefault3WayMergeArguments() {
	return "";
}

@Override
public String get3WayMergeExecutablePathPrefKey() {
    return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
}

@Override
public String get3WayMergeExecutablePathPrefDefaultValue() {
    return PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_EXECUTABLE_PATH;
}

@Override
public String get3WayMergeArgumentsPrefKey() {
    return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
}

@Override
public String get3WayMergeArgumentsPrefDefaultValue() {
	return PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_ARGUMENTS;
}
}
