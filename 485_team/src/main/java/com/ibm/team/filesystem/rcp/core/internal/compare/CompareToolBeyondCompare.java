package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * Supplies the Beyond Compare defaults for the external compare settings. Every field is a
 * constant, so an instance holds no mutable state.
 */
public class CompareToolBeyondCompare implements IExternalCompareTool {
	// final values
	private final String EXTERNAL_TOOL_NAME = "Beyond Compare"; //$NON-NLS-1$
	/**
	 * The Windows defaults for compare and merge name the same executable. They are kept as
	 * separate constants because each operation has its own preference, which can be changed
	 * independently.
	 */
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	/**
	 * On other platforms the default is a bare command name rather than an absolute path.
	 */
	private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "bcompare"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "bcompare"; //$NON-NLS-1$

	// preference keys for 2-way compare
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$
	/**
	 * Stored values are looked up under these strings. Renaming one leaves any value saved under
	 * the old key unread, and the default applies again.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$

	// preference keys for 3-way merge
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_merge_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_beyond_compare_merge_arguments_preference_key"; //$NON-NLS-1$
	
	/**
	 * The number in each title option matches the position of the path it labels: title1 for
	 * ${file1Path}, title2 for ${file2Path}, title3 for the ancestor and title4 for the merge
	 * file. Keep the numbers and the path order in step when reordering.
	 */
	private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "title1=\"${file1Title}\""; //$NON-NLS-1$
	private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "title2=\"${file2Title}\""; //$NON-NLS-1$
	private final String ARGUMENT_ANCESTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "title3=\"${ancestorFileTitle}\""; //$NON-NLS-1$
	private final String ARGUMENT_MERGE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "title4=\"${mergeFileTitle}\""; //$NON-NLS-1$
	
	// BeyondCompare argument which may be used to specify that the left-hand file will be opened
	// as read-only
	private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "leftreadonly"; //$NON-NLS-1$
	// BeyondCompare argument which may be used to specify that the right-hand file will be opened
	// as read-only
	private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix()
			+ "rightreadonly"; //$NON-NLS-1$

	public CompareToolBeyondCompare() {
	}
	
	// general methods
	public String getName() {
		return EXTERNAL_TOOL_NAME;
	}

	// 2-way compare methods
	public boolean doesToolSupport2WayCompare() {
		return true;
	}
	public String getDefault2WayCompareExecutablePath() {
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
	}
	/**
	 * The local compare marks only the right-hand file read-only, so the left-hand ${file1Path}
	 * stays editable.
	 */
	public String getDefault2WayLocalCompareArguments() {
		String twoWayLocalCompareArgs = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$
										+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
										+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		}
		else {
			// the file path placeholders are passed without quotes here
			twoWayLocalCompareArgs = "${file1Path}" //$NON-NLS-1$
										+ " " + "${file2Path}" //$NON-NLS-1$ //$NON-NLS-2$
										+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		}	
		return twoWayLocalCompareArgs;
	}
	/**
	 * The remote compare marks both sides read-only, unlike the local compare.
	 */
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$
										+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
										+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_LEFT_READ_ONLY //$NON-NLS-1$
										+ " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		}
		else {
			// the file path placeholders are passed without quotes here
			twoWayRemoteCompareArgs = "${file1Path}" //$NON-NLS-1$
										+ " " + "${file2Path}" //$NON-NLS-1$ //$NON-NLS-2$
										+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
										+ " " + ARGUMENT_LEFT_READ_ONLY //$NON-NLS-1$
										+ " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		}
		return twoWayRemoteCompareArgs;
	}

	// 2-way compare preference methods
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}
	/**
	 * The default is recomputed on every call, so it follows the platform check rather than a
	 * cached value.
	 */
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		return getDefault2WayCompareExecutablePath();
	}
	public String get2WayLocalCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
	}
	public String get2WayLocalCompareArgumentsPrefDefaultValue() {
		return getDefault2WayLocalCompareArguments();
	}
	public String get2WayRemoteCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return getDefault2WayRemoteCompareArguments();
	}

	// 3-way merge methods
	public boolean doesToolSupport3WayMerge() {
		return true;
	}
	public String getDefault3WayMergeExecutablePath() {
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
	}
	/**
	 * The paths come first in the fixed order file1, file2, ancestor, merge, followed by the four
	 * title options. Unlike the compare defaults, no read-only option is passed.
	 */
	public String getDefault3WayMergeArguments() {
		String mergeArguments = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			mergeArguments = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$
								+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_ANCESTOR_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_MERGE_FILE_TITLE //$NON-NLS-1$
								;
		}
		else {
			// the file path placeholders are passed without quotes here
			mergeArguments = "${file1Path}" //$NON-NLS-1$
								+ " " + "${file2Path}" //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + "${ancestorFilePath}" //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + "${mergeFilePath}" //$NON-NLS-1$ //$NON-NLS-2$
								+ " " + ARGUMENT_LOCAL_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_REMOTE_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_ANCESTOR_FILE_TITLE //$NON-NLS-1$
								+ " " + ARGUMENT_MERGE_FILE_TITLE //$NON-NLS-1$
								;
		}
		return mergeArguments;
	}

	// 3-way merge preference methods
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		return getDefault3WayMergeExecutablePath();
	}
	public String get3WayMergeArgumentsPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
	}
	public String get3WayMergeArgumentsPrefDefaultValue() {
		return getDefault3WayMergeArguments();
	}
}
