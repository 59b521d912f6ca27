/*
 * Describes a user-defined compare tool whose name comes from ExternalCompareToolManager and whose
 * defaults are all empty strings: executable paths and argument templates for the two-way local
 * and remote compares and the three-way merge. Nothing is derived from the platform, so the user
 * must supply every path and template through the preferences keyed here. The getDefault* and
 * *PrefDefaultValue methods return the same constants directly rather than one calling the other.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

public class CompareToolCustom implements IExternalCompareTool {

	/**
	 * Read once per instance when it is constructed, so an existing instance keeps the name it
	 * received then.
	 */
	private final String EXTERNAL_TOOL_NAME = ExternalCompareToolManager.getCustomToolName();

	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_custom_two_way_compare_path_preference_key";

	/**
	 * Empty on every platform: no install location is assumed and there is no built-in argument
	 * template, so the user must write the command line.
	 */
	private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_COMPARE_EXECUTABLE_PATH = "";

	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_custom_two_way_local_compare_arguments_preference_key";

	private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "";

	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_custom_two_way_remote_compare_arguments_preference_key";

	private final String PREFERENCE_DEFAULT_VALUE_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "";

	//3-way attributes

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_custom_merge_path_preference_key";

	private final String PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_EXECUTABLE_PATH = "";

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_custom_merge_arguments_preference_key";

	private final String PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_ARGUMENTS = "";

	@Override
	public String getName() {
		return EXTERNAL_TOOL_NAME;
	}

	/*
	 * 2-way compare related
	 */

	@Override
	public boolean doesToolSupport2WayCompare() {
		// Reports support even while the path and arguments are still empty, so support does not
		// depend on the user having configured anything.
		return true;
	}

	@Override
	public String getDefault2WayCompareExecutablePath() {
		return PREFERENCE_DEFAULT_VALUE_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	@Override
	public String getDefault2WayLocalCompareArguments() {
		return PREFERENCE_DEFAULT_VALUE_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
	}

	@Override
	public String getDefault2WayRemoteCompareArguments() {
		return PREFERENCE_DEFAULT_VALUE_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}

	@Override
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		// Returns the constant directly. It matches getDefault2WayCompareExecutablePath only
		// because both read the same field.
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
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return PREFERENCE_DEFAULT_VALUE_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}

	@Override
	public String get2WayRemoteCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}

	/*
	 * 3-way merge related
	 */

	@Override
	public boolean doesToolSupport3WayMerge() {
		// As with the two-way compare, this returns true whether or not the merge preferences are
		// set.
		return true;
	}

	@Override
	public String getDefault3WayMergeExecutablePath() {
		return PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}

	@Override
	public String getDefault3WayMergeArguments() {
		return PREFERENCE_DEFAULT_VALUE_THREE_WAY_MERGE_ARGUMENTS;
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
