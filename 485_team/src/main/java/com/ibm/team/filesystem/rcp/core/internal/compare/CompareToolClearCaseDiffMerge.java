/*
 * Supplies the ClearCase Diff Merge entry for the IExternalCompareTool interface: default
 * executable locations, command-line argument templates and the preference keys under which user
 * overrides are stored. Every default is picked per call from
 * ExternalCompareToolsUtil.isMSWindows(). On Windows that gives an absolute install path and
 * templates with -fname titles; on other systems it gives a bare command name and templates
 * without titles. The templates keep ${...} placeholders unexpanded. The preference-default
 * getters return the matching default methods, so preference defaults and tool defaults cannot
 * drift apart. All fields are final strings, so instances hold no changing state.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

public class CompareToolClearCaseDiffMerge implements IExternalCompareTool {
	// constants
	private final String SPACE = " "; //$NON-NLS-1$
	
	// final values
	private final String EXTERNAL_TOOL_NAME = "ClearCase Diff Merge"; //$NON-NLS-1$
	/**
	 * Compare and merge share one executable on each platform; the non-Windows names carry no
	 * directory at all.
	 */
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe"; //$NON-NLS-1$
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "xcleardiff"; //$NON-NLS-1$
	private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "xcleardiff"; //$NON-NLS-1$

	// preference keys for 2-way compare
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_clearcase_diff_merge_two_way_compare_executable_path_pref_key"; //$NON-NLS-1$
	/**
	 * Local and remote 2-way compares keep separate keys even though both default templates built
	 * below come out identical.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_two_way_local_compare_arguments_preference_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_two_way_remote_compare_arguments_preference_key"; //$NON-NLS-1$

	// preference keys for 3-way merge
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_clearcase_diff_merge_merge_executable_path_pref_key"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_merge_arguments_preference_key"; //$NON-NLS-1$
	
	// commandline arguments
	//  ClearCase Diff Merge argument which specifies the (short) name of file 1
	private final String ARGUMENT_FILE1_TITLE = "-fname \"${file1Title}\""; //$NON-NLS-1$
	// ClearCase Diff Merge argument which specifies the (short) name of file 2
	private final String ARGUMENT_FILE2_TITLE = "-fname \"${file2Title}\""; //$NON-NLS-1$
	
	// ClearCase Diff Merge argument which specifies the name of the merge ancestor
	private final String ARGUMENT_ANCESTOR_FILE_PREFIX = "-base"; //$NON-NLS-1$
	// ClearCase Diff Merge argument which specifies the (short) name of the merge ancestor
	private final String ARGUMENT_ANCESTOR_TITLE = "-fname \"${ancestorFileTitle}\""; //$NON-NLS-1$
	
	// ClearCase Diff Merge argument which specifies the name of the merge file 
	private final String ARGUMENT_MERGE_FILE_PREFIX = "-out"; //$NON-NLS-1$

	/**
	 * Nothing to initialise; every value comes from final fields or the OS check made when a
	 * getter runs.
	 */
	public CompareToolClearCaseDiffMerge() {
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
		// The OS check runs on each call rather than being cached, so the result always matches
		// the platform reported at that moment.
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
	}
	public String getDefault2WayLocalCompareArguments() {
		String twoWayLocalCompareArgs = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Each -fname must directly follow the path it names, so titles pair with files by
			// position. The Windows result is the quoted ${file1Path}, then -fname
			// "${file1Title}", then the quoted ${file2Path}, then -fname "${file2Title}", all
			// separated by single spaces.
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
										+ ARGUMENT_FILE1_TITLE + SPACE
										+ ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE //$NON-NLS-1$
										+ ARGUMENT_FILE2_TITLE
										;
		}
		else {
			// Outside Windows only the two quoted paths are passed, with no title options.
			twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
										+ ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$
										;
		}	
		return twoWayLocalCompareArgs;
	}
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Builds exactly the same string as the local variant; no read-only options are added
			// for remote compares.
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
										+ ARGUMENT_FILE1_TITLE + SPACE
										+ ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE //$NON-NLS-1$
										+ ARGUMENT_FILE2_TITLE
										;
		}
		else {
			twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
										+ ExternalCompareToolsUtil.addQuotes("${file2Path}") //$NON-NLS-1$
										;
		}	
		return twoWayRemoteCompareArgs;
	}

	// 2-way compare preference methods
	public String get2WayCompareExecutablePathPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}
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
	public String getDefault3WayMergeArguments() {
		String mergeArguments = null;
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Each prefix must sit immediately before the path it applies to: -base before the
			// ancestor path and -out before the merge result path. Moving a prefix would pair it
			// with the wrong file. After those come file1 and file2, each followed by its own
			// -fname title, and single spaces separate every piece.
			mergeArguments = ARGUMENT_ANCESTOR_FILE_PREFIX + SPACE 
								+ ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + SPACE //$NON-NLS-1$
								+ ARGUMENT_ANCESTOR_TITLE + SPACE
								+ ARGUMENT_MERGE_FILE_PREFIX + SPACE 
								+ ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + SPACE //$NON-NLS-1$
								+ ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
								+ ARGUMENT_FILE1_TITLE + SPACE 
								+ ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE //$NON-NLS-1$
								+ ARGUMENT_FILE2_TITLE
								;
		}
		else {
			// Keeps the same -base, -out, file1, file2 order as the Windows form but omits every
			// -fname title.
			mergeArguments = ARGUMENT_ANCESTOR_FILE_PREFIX + SPACE 
								+ ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + SPACE //$NON-NLS-1$
								+ ARGUMENT_MERGE_FILE_PREFIX + SPACE 
								+ ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + SPACE //$NON-NLS-1$
								+ ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE //$NON-NLS-1$
								+ "${file2Path}"; //$NON-NLS-1$
		}
		return mergeArguments;
	}

	// 3-way merge preference methods
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}
	/**
	 * Delegates to the default getter, so the stored default follows the same OS branch.
	 */
	public String get3WayMergeExecutablePathPrefDefaultValue() {
		return getDefault3WayMergeExecutablePath();
	}
	public String get3WayMergeArgumentsPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
	}
	/**
	 * Returns the full OS-specific merge template, placeholders included, as the preference
	 * default.
	 */
	public String get3WayMergeArgumentsPrefDefaultValue() {
		return getDefault3WayMergeArguments();
	}
}
