/*
 * Supplies the launch settings for DiffMerge: a fixed display name, per-platform default
 * executable paths, default argument templates for a two-way local compare, a two-way remote
 * compare and a three-way merge, and the preference keys for each. Its templates put options first
 * and paths last, and the two-way templates pass file2 before file1. Option numbers such as title1
 * or ro1 therefore refer to command-line positions rather than to file1 or file2. Each
 * *PrefDefaultValue method delegates to its getDefault* method, so both defaults come from one
 * place.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

public class CompareToolDiffMerge implements IExternalCompareTool {

	private final String EXTERNAL_TOOL_NAME = "DiffMerge"; //$NON-NLS-1$

	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\SourceGear\\DiffMerge\\DiffMerge.exe"; //$NON-NLS-1$

	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\SourceGear\\DiffMerge\\DiffMerge.exe"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_diffmerge_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_diffmerge_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_diffmerge_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_diffmerge_merge_executable_path_pref_key"; //$NON-NLS-1$

	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_diffmerge_merge_arguments_preference_key"; //$NON-NLS-1$

	/**
	 * In the two-way templates position 1 holds file2 and position 2 holds file1. That is why the
	 * local (file1) title uses title2 and the remote (file2) title uses title1.
	 */
	private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=" + "\"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title1=" + "\"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=" + "\"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String ARGUMENT_MERGE_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title3=" + "\"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * ro1 and ro2 mark positions 1 and 2 read-only. With file2 in position 1, the local compare
	 * sets only ro1 and so leaves file1 editable.
	 */
	private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "ro1"; //$NON-NLS-1$

	private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "ro2"; //$NON-NLS-1$

	/**
	 * The merge output is passed through this option, quoted on every platform, rather than as a
	 * positional path, so the merge template lists three paths.
	 */
	private final String ARGUMENT_MERGE_RESULT_LOCATION = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "result=" + "\"" + "${mergeFilePath}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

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
		// Empty off Windows, so the user must set the path there; the merge default follows the
		// same rule.
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
	}

	@Override
	public String getDefault2WayLocalCompareArguments() {
		// Example off Windows, writing P for the parameter prefix: Pro1 Ptitle2="${file1Title}"
		// Ptitle1="${file2Title}" ${file2Path} ${file1Path}. The Windows branch differs only in
		// passing the two paths through addQuotes.
		String twoWayLocalCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// quote the local and remote file paths on Windows
			twoWayLocalCompareArgs = ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file1Path}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			twoWayLocalCompareArgs = ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "${file2Path}" + " " + "${file1Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return twoWayLocalCompareArgs;
	}

	@Override
	public String getDefault2WayRemoteCompareArguments() {
		// Adds ro2 after ro1, so both positions, and with them both files, are read-only in a
		// remote compare.
		String twoWayRemoteCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// quote the local and remote file paths
			twoWayRemoteCompareArgs = ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + ExternalCompareToolsUtil.addQuotes("${file1Path}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			twoWayRemoteCompareArgs = ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ "${file2Path}" + " " + "${file1Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return twoWayRemoteCompareArgs;
	}

	@Override
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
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
		// Order: result option, ro2, three title options, then file1, ancestor and file2. The
		// ancestor takes position 2, so ro2 makes it read-only while file1 and file2 stay
		// editable. Only the Windows branch quotes the three paths.
		String mergeArguments;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// quote the file paths for Windows
			mergeArguments = ARGUMENT_MERGE_RESULT_LOCATION + " " + ARGUMENT_RIGHT_READ_ONLY + " "  //$NON-NLS-1$ //$NON-NLS-2$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE + " " + ARGUMENT_MERGE_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$
		} else {
			mergeArguments = ARGUMENT_MERGE_RESULT_LOCATION + " " + ARGUMENT_RIGHT_READ_ONLY + " "  //$NON-NLS-1$ //$NON-NLS-2$
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE + " " + ARGUMENT_MERGE_REMOTE_FILE_TITLE + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "${file1Path}" + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ "${ancestorFilePath}" + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ "${file2Path}"; //$NON-NLS-1$
		}
		return mergeArguments;
	}

	@Override
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}

	@Override
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		// Rebuilt on each call through getDefault3WayMergeExecutablePath, so the platform check
		// runs again.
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
