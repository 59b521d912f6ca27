package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * Definition of behavior for invoking p4merge
 * 
 * <pre>
 * 
 *   Usage:  p4merge options [left_file] [right_file] [base_file] [merged_file]
 * 
 *           options
 *   ---------------------------------------------------------------------------
 *           -h[elp]         Display this text
 *           -ep             Auto-exit on successful merge
 *           -t              Input merge file is text
 * 
 * 
 *   Notes:  'left_file'    - File to consider local (by default)
 *           'right_file'   - File to consider remote (by default)
 *           'base_file'    - Base file for 3-way merge
 *           'merged_file'  - Output merged file
 * 
 *           If any of the 3 files for merging are not specified, or
 *           cannot be accessed by p4merge, then they will be retrieved
 *           from Perforce if at all possible.
 * 
 * 
 * </pre>
 * 
 * 
 */
public class CompareToolP4Merge implements IExternalCompareTool {
	private final String EXTERNAL_TOOL_NAME = "P4Merge"; //$NON-NLS-1$
	// Default Executable Path
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Perforce\\p4merge.exe"; //$NON-NLS-1$
	/**
	 * Both defaults point at the same p4merge binary, so changing one does not change the other.
	 * Outside Windows only the bare command name is given, with no directory.
	 */
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Perforce\\p4merge.exe"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "p4merge"; //$NON-NLS-1$ 
	private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "p4merge"; //$NON-NLS-1$
	// Preference Keys
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_p4merge_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$
	/**
	 * These key strings name stored preference values. Renaming one means values saved under the
	 * old key are no longer read.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_p4merge_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_p4merge_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_p4merge_three_way_merge_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_p4merge_merge_arguments_preference_key"; //$NON-NLS-1$

	@Override
	public String getName() {
		return EXTERNAL_TOOL_NAME;
	}

	/*-----------------------------------------------------------------------------------*
	 | Two-way Compare Information
	 *-----------------------------------------------------------------------------------*/
	@Override
	public boolean doesToolSupport2WayCompare() {
		return true;
	}

	@Override
	public String getDefault2WayCompareExecutablePath() {
		return (ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH);
	}

	@Override
	public String getDefault2WayLocalCompareArguments() {
		String twoWayLocalCompareArgs;
		// On Windows each placeholder is quoted on its own so a path containing spaces stays a
		// single argument. The other branch passes the placeholders unquoted.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$
		} else {
			twoWayLocalCompareArgs = "${file1Path} ${file2Path}"; //$NON-NLS-1$
		}

		return twoWayLocalCompareArgs;
	}

	@Override
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs;
		// This matches the local default: P4Merge receives the same two paths in the same order
		// whether the compare is local or remote.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$
		} else {
			twoWayRemoteCompareArgs = "${file1Path} ${file2Path}"; //$NON-NLS-1$
		}

		return twoWayRemoteCompareArgs;
	}

	@Override
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		// The default is recomputed on every call, so it follows the current platform check rather
		// than a stored value.
		return getDefault2WayCompareExecutablePath();
	}

	@Override
	public String get2WayLocalCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
	}

	@Override
	public String get2WayLocalCompareArgumentsPrefDefaultValue() {
		return getDefault2WayLocalCompareArguments();
	}

	@Override
	public String get2WayRemoteCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}

	@Override
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return getDefault2WayRemoteCompareArguments();
	}

	/*-----------------------------------------------------------------------------------*
	 | Three-way Merge Information
	 *-----------------------------------------------------------------------------------*/
	@Override
	public boolean doesToolSupport3WayMerge() {
		return true;
	}

	@Override
	public String getDefault3WayMergeExecutablePath() {
		return (ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH);
	}

	/**
	 * The placeholders are positional, and their order differs from the two-way defaults: ancestor
	 * first, then file2 before file1, with the merge output last. Reordering them changes which
	 * file the tool receives in each position.
	 */
	@Override
	public String getDefault3WayMergeArguments() {
		String mergeArguments;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			mergeArguments = ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${mergeFilePath}"); //$NON-NLS-1$
		} else {
			mergeArguments = "${ancestorFilePath} ${file2Path} ${file1Path} ${mergeFilePath}"; //$NON-NLS-1$
		}

		return mergeArguments;
	}

	@Override
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}

	@Override
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		return getDefault3WayMergeExecutablePath();
	}

	@Override
	public String get3WayMergeArgumentsPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
	}

	@Override
	public String get3WayMergeArgumentsPrefDefaultValue() {
		return getDefault3WayMergeArguments();
	}
}
