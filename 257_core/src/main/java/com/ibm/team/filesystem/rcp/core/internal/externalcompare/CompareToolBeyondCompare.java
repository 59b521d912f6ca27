/*
 * Supplies the launch settings for Beyond Compare: a fixed display name, per-platform default
 * executable paths, default argument templates for a two-way local compare, a two-way remote
 * compare and a three-way merge, and the preference keys that store each setting. Each
 * *PrefDefaultValue method delegates to the matching getDefault* method, so a preference default
 * and the built-in default come from the same code. The templates keep ${...} tokens such as
 * ${file1Path} as literal text, and this class only builds strings and launches nothing.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

public class CompareToolBeyondCompare implements IExternalCompareTool {

	private final String EXTERNAL_TOOL_NAME = "Beyond Compare"; //$NON-NLS-1$

	/**
	 * Identical to the three-way merge default, so both modes launch the same file unless a user
	 * changes one of the two path preferences.
	 */
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$

	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_merge_executable_path_pref_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_beyond_compare_merge_arguments_preference_key"; //$NON-NLS-1$

	/**
	 * Built once per instance as the field initializers run, each starting with the parameter
	 * prefix from ExternalCompareToolsUtil. The title token sits inside literal double quotes on
	 * every platform, so a title with spaces stays one argument. title1 to title4 match the first
	 * to fourth paths of the merge template: file1, file2, ancestor and merge output.
	 */
	private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title1=" + "\"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=" + "\"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_ANCESTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title3=" + "\"" + "${ancestorFileTitle}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_MERGE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title4=" + "\"" + "${mergeFileTitle}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * The local compare sets only rightreadonly, which leaves the file1 side editable. The remote
	 * compare sets both flags, and the merge sets neither.
	 */
	private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "leftreadonly"; //$NON-NLS-1$

	private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "rightreadonly"; //$NON-NLS-1$

	@Override
	public String getName() {
		return EXTERNAL_TOOL_NAME;
	}

	/*
	 * 2-way compare related
	 */

	@Override
	public boolean doesToolSupport2WayCompare() {
		return true;
	}

	@Override
	public String getDefault2WayCompareExecutablePath() {
		// Off Windows the default is the empty string, so the user must set the path. The Windows
		// path is a fixed location, and its existence is not checked here.
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
	}

	@Override
	public String getDefault2WayLocalCompareArguments() {
		// Both branches give the same order: file1 path, file2 path, left title, right title,
		// right read-only flag. They differ only in whether addQuotes wraps the paths. Example off
		// Windows, writing P for the parameter prefix: ${file1Path} ${file2Path}
		// Ptitle1="${file1Title}" Ptitle2="${file2Title}" Prightreadonly.
		String twoWayLocalCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// quote the local and remote file paths on Windows
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ARGUMENT_RIGHT_READ_ONLY;
		} else {
			twoWayLocalCompareArgs = "${file1Path}" + " " + "${file2Path}" + " " + ARGUMENT_LOCAL_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		}
		return twoWayLocalCompareArgs;
	}

	@Override
	public String getDefault2WayRemoteCompareArguments() {
		// Same layout as the local compare, plus the left read-only flag before the right one, so
		// neither side is editable.
		String twoWayRemoteCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$
		} else {
			twoWayRemoteCompareArgs = "${file1Path}" + " " + "${file2Path}" + " " + ARGUMENT_LOCAL_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return twoWayRemoteCompareArgs;
	}

	@Override
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		// Recomputed on each call through the getDefault method, so the platform check runs again
		// instead of using a stored string.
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

	/*
	 * 3-way merge related
	 */

	@Override
	public boolean doesToolSupport3WayMerge() {
		return true;
	}

	@Override
	public String getDefault3WayMergeExecutablePath() {
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
	}

	@Override
	public String getDefault3WayMergeArguments() {
		// Passes four paths (file1, file2, ancestor and merge output), then title1 to title4 in
		// the same order. Only the Windows branch quotes the paths, since the titles carry their
		// own quotes.
		String mergeArguments;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// quote the file paths for Windows
			mergeArguments = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE; //$NON-NLS-1$
		} else {
			mergeArguments = "${file1Path}" + " " + "${file2Path}" + " " + "${ancestorFilePath}" + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					+ "${mergeFilePath}" + " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE; //$NON-NLS-1$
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
