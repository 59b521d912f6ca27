/*
 * Supplies the fixed settings for one external compare tool. These are default executable paths
 * chosen by operating system and bitness, default argument templates for local two-way compare,
 * remote two-way compare and three-way merge, and the preference keys under which a user's
 * overrides are stored. Each PrefDefaultValue method returns the matching getDefault result, so
 * every default is defined in one place. The templates hold placeholders such as ${file1Path} and
 * ${file2Title} that stay unresolved here, and the class keeps no state beyond its constant
 * fields.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * This class represents connector for "Beyond Compare" external compare tool.
 * 
 */
public class CompareToolBeyondCompare implements IExternalCompareTool {

	private final String EXTERNAL_TOOL_NAME = "Beyond Compare"; //$NON-NLS-1$

	/**
	 * The 32-bit and 64-bit variants differ only in the Program Files folder; on 64-bit Windows
	 * the tool is looked for under the (x86) folder. The two-way and three-way paths are
	 * identical, so compare and merge launch the same executable.
	 */
	private final String WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files (x86)\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	private final String WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files (x86)\\Beyond Compare 3\\BComp.exe"; //$NON-NLS-1$
	/**
	 * Outside Windows a bare command name with no directory is used, so finding it depends on how
	 * the launcher resolves commands.
	 */
	private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "bcompare"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "bcompare"; //$NON-NLS-1$

	/**
	 * Keys under which user overrides of each default are stored; renaming a key leaves values
	 * saved under the old key unread.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_beyond_compare_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_beyond_compare_merge_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_beyond_compare_merge_arguments_preference_key"; //$NON-NLS-1$

	/**
	 * Each title option takes the tool's option prefix from ExternalCompareToolsUtil and wraps the
	 * label placeholder in double quotes, so a label with spaces stays one argument. If the prefix
	 * is "-", the first becomes -title1="${file1Title}". The numbers 1 to 4 must match the
	 * position of the paths in the templates.
	 */
	private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title1=\"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=\"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	private final String ARGUMENT_ANCESTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title3=\"" + "${ancestorFileTitle}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	private final String ARGUMENT_MERGE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title4=\"" + "${mergeFileTitle}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	/**
	 * Read-only flags for the left (first) and right (second) panes; the local and remote
	 * templates combine them differently.
	 */
	private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "leftreadonly"; //$NON-NLS-1$
	private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "rightreadonly"; //$NON-NLS-1$


	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return EXTERNAL_TOOL_NAME;

	}

	/**
	 * {@inheritDoc}
	 */
	public boolean doesToolSupport2WayCompare() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDefault2WayCompareExecutablePath() {
		String path = ""; //$NON-NLS-1$
		// Bitness is checked only on Windows, because other systems use a single command name.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			if (ExternalCompareToolsUtil.isMSWindows64Bit()) {
				path = WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
			} else {
				path = WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
			}
		} else {
			path = NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
		}
		return path;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDefault2WayLocalCompareArguments() {
		String twoWayLocalCompareArgs;
		// On Windows each path placeholder goes through addQuotes, while other systems get the
		// placeholders unquoted. Both forms list the first path, the second path, both titles,
		// then only the right read-only flag, so the first file can be edited in the tool while
		// the second stays fixed.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$
					+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$ //$NON-NLS-5$
		} else {
			twoWayLocalCompareArgs = "${file1Path} ${file2Path} " + ARGUMENT_LOCAL_FILE_TITLE + " " //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
		return twoWayLocalCompareArgs;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs;
		// Unlike the local template, this adds the left read-only flag, so both panes are
		// read-only when both sides come from the repository.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$
					+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$//$NON-NLS-2$
		} else {
			twoWayRemoteCompareArgs = "${file1Path} ${file2Path} " + ARGUMENT_LOCAL_FILE_TITLE + " " //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
					+ ARGUMENT_REMOTE_FILE_TITLE + " " //$NON-NLS-1$
					+ ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY; //$NON-NLS-1$//$NON-NLS-2$
		}
		return twoWayRemoteCompareArgs;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayCompareExecutablePathPrefKey() {
		// Returns the key constant itself, so user values stored under it survive changes to the
		// default path.
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		// Delegates to getDefault2WayCompareExecutablePath, so the preference default is the same
		// OS-dependent path.
		return getDefault2WayCompareExecutablePath();
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayLocalCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayLocalCompareArgumentsPrefDefaultValue() {
		return getDefault2WayLocalCompareArguments();
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayRemoteCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return getDefault2WayRemoteCompareArguments();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean doesToolSupport3WayMerge() {
		// Returning true makes the three-way merge settings below applicable to this tool.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDefault3WayMergeExecutablePath() {
		String path = ""; //$NON-NLS-1$
		if (ExternalCompareToolsUtil.isMSWindows()) {
			if (ExternalCompareToolsUtil.isMSWindows64Bit()) {
				path = WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
			} else {
				path = WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
			}
		} else {
			path = NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
		}
		return path;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDefault3WayMergeArguments() {
		String mergeArguments;
		// The merge template passes four paths in the order first, second, ancestor, merge file,
		// then four titles numbered to match. It carries no read-only flag, so none of the four
		// panes is marked read-only by default.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			mergeArguments = ExternalCompareToolsUtil.addQuotes("${file1Path}") //$NON-NLS-1$ 
					+ " " + ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			mergeArguments = "${file1Path} ${file2Path} ${ancestorFilePath} ${mergeFilePath} " //$NON-NLS-1$ 
					+ ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_ANCESTOR_FILE_TITLE + " " + ARGUMENT_MERGE_FILE_TITLE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return mergeArguments;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		return getDefault3WayMergeExecutablePath();
	}

	/**
	 * {@inheritDoc}
	 */
	public String get3WayMergeArgumentsPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get3WayMergeArgumentsPrefDefaultValue() {
		// Delegates to getDefault3WayMergeArguments, so the default reflects the same Windows or
		// non-Windows quoting.
		return getDefault3WayMergeArguments();
	}

}
