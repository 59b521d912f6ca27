package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * Definition of behavior for invoking WinMerge
 * 
 * <pre>
 * 
 *   WinMerge [/e] [/r] [/u] filespec [filespec]
 * 		[/maximize | /minimize] [/wl] [/wr] [/dl description] [/dr description]
 * 
 * 	///e          Close WinMerge after first file compare
 * 	///r          Compare directories recursively
 * 	///u          Do not add files to the Most Recently Used (MRU) list
 * 	///win        The window will be full screen
 * 	///wl         The left side of the compared documents will be read-only
 *  ///wr         The right side of the compared documents will be read-only
 *  ///xq         Exit code is same as number of differences without registry access
 *  ///dl label   Set the left side's label to the specified <string>
 *  ///dr label   Set the right side's label to specified <string>
 * 
 *  If filespec is two files, the files are compared; if three, the files
 *  are compared and the first file becomes a merge result file.  
 *  If filespec is one path, a directory compare is shown with that
 *  directory as the left side; if two paths, a directory compare
 *  is shown with those directories as left and right sides, and if
 *  three files, the files are compared and the first file becomes
 *  a merge result file.  Filenames may have wildcards.
 * 
 * </pre>
 * 
 */
public class CompareToolWinMerge implements IExternalCompareTool {
	private final String EXTERNAL_TOOL_NAME = "WinMerge"; //$NON-NLS-1$
	// Default Executable Path
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\WinMerge\\WinMergeU.exe"; //$NON-NLS-1$
	/**
	 * Three-way merge is reported as unsupported, so the default merge path is empty.
	 */
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = ""; //$NON-NLS-1$
	// Preference Keys
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_winmerge_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_winmerge_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_winmerge_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$
	/**
	 * These key strings name stored preference values. Their text must stay stable, or values
	 * saved earlier are no longer found.
	 */
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_winmerge_merge_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_winmerge_merge_arguments_preference_key"; //$NON-NLS-1$
	// WinMerge Parameters
	private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dl \"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dr \"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wl"; //$NON-NLS-1$
	private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wr"; //$NON-NLS-1$
	/**
	 * Per the usage above, /e closes WinMerge after the first file compare and /u keeps the files
	 * off the most recently used list.
	 */
	private final String EXTRA_ARGUMENTS = "/e /u"; //$NON-NLS-1$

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
		// There is no default executable outside Windows, so an empty string is returned there.
		return (ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : ""); //$NON-NLS-1$ 
	}

	@Override
	public String getDefault2WayLocalCompareArguments() {
		String twoWayLocalCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Both paths come first, followed by the flags. A local compare marks only the right
			// side read-only, which leaves the left file (file1) editable.
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ARGUMENT_LOCAL_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_REMOTE_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_RIGHT_READ_ONLY + " " + //$NON-NLS-1$
					EXTRA_ARGUMENTS;
		} else {
			// This uses the same flags as the Windows branch, and only the path placeholders are
			// left unquoted. The titles are quoted in both branches because the quotes are part of
			// the title constants.
			twoWayLocalCompareArgs = "${file1Path} ${file2Path} " + ARGUMENT_LOCAL_FILE_TITLE + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ARGUMENT_REMOTE_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_RIGHT_READ_ONLY + " " + //$NON-NLS-1$
					EXTRA_ARGUMENTS;
		}

		return twoWayLocalCompareArgs;
	}

	@Override
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// A remote compare also adds the left read-only flag, so neither side can be edited.
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ARGUMENT_LOCAL_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_REMOTE_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_LEFT_READ_ONLY + " " + //$NON-NLS-1$
					ARGUMENT_RIGHT_READ_ONLY + " " + //$NON-NLS-1$
					EXTRA_ARGUMENTS;
		} else {
			twoWayRemoteCompareArgs = "${file1Path} ${file2Path} " + //$NON-NLS-1$
					ARGUMENT_LOCAL_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_REMOTE_FILE_TITLE + " " + //$NON-NLS-1$
					ARGUMENT_LEFT_READ_ONLY + " " + //$NON-NLS-1$
					ARGUMENT_RIGHT_READ_ONLY + " " + //$NON-NLS-1$
					EXTRA_ARGUMENTS;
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
		// Merge is unsupported. The three-way getters below still return their keys and empty
		// defaults because the interface declares them.
		return false;
	}

	@Override
	public String getDefault3WayMergeExecutablePath() {
		return (ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : ""); //$NON-NLS-1$ 
	}

	@Override
	public String getDefault3WayMergeArguments() {
		return ""; //$NON-NLS-1$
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
