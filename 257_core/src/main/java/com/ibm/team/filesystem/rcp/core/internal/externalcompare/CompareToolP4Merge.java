/*
 * Supplies the default launch settings and preference keys for one external compare tool, which
 * supports both two-way compare and three-way merge. Every default depends on
 * ExternalCompareToolsUtil.isMSWindows(): on Windows the executable path is a fixed install
 * location and each argument placeholder is passed through addQuotes, while on other platforms the
 * path is empty and the placeholders are joined unquoted. Each ...PrefDefaultValue method
 * delegates to the matching getDefault... method, so the platform check runs again on every call
 * and nothing is cached.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

public class CompareToolP4Merge implements IExternalCompareTool{
	
	// Internally used tool name, can't be translated
	// Used to get the correct instance of the tool from ExternalCompareToolManager
	private final String EXTERNAL_TOOL_NAME						= "P4Merge"; //$NON-NLS-1$
	
	/**
	 * Both executable constants hold the same path, so one program serves both two-way compare and
	 * three-way merge.
	 */
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH	= "C:\\Program Files\\Perforce\\p4merge.exe";
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH	= "C:\\Program Files\\Perforce\\p4merge.exe";
		
	/**
	 * These keys are handed out by the get...PrefKey methods; renaming one stops lookups of any
	 * value already stored under the old key.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH	= "external_compare_tool_p4merge_two_way_compare_executable_path_pref_key";
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS	= "external_compare_tool_p4merge_two_way_local_compare_arguments_preference_key";
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS= "external_compare_tool_p4merge_two_way_remote_compare_arguments_preference_key";
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH	= "external_compare_tool_p4merge_three_way_merge_executable_path_pref_key";
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS		= "external_compare_tool_p4merge_merge_arguments_preference_key";
	
	public String getName(){
		return EXTERNAL_TOOL_NAME;
	}

	
	// 2-Way Compare
	
	public boolean doesToolSupport2WayCompare() {
		return true;
	}
	
	public String getDefault2WayCompareExecutablePath(){
		// Off Windows no default location is known, so an empty string is returned rather than
		// null.
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : "";
	}
	
	public String getDefault2WayLocalCompareArguments(){
		String twoWayLocalCompareArgs = ""; //$NON-NLS-1$
		// Only the Windows branch quotes; on other platforms the result is exactly "${file1Path}
		// ${file2Path}", where the tokens are placeholders, not real paths.
		if (ExternalCompareToolsUtil.isMSWindows()){
			twoWayLocalCompareArgs += ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									  ExternalCompareToolsUtil.addQuotes("${file2Path}");   //$NON-NLS-1$
		}
		else{
			twoWayLocalCompareArgs += "${file1Path}" + " " + "${file2Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return twoWayLocalCompareArgs;
	}
	
	/**
	 * Builds exactly the same string as the local variant, but it is kept under its own preference
	 * key, so editing one stored value does not change the other.
	 */
	public String getDefault2WayRemoteCompareArguments(){
		String twoWayRemoteCompareArgs = ""; //$NON-NLS-1$
		if (ExternalCompareToolsUtil.isMSWindows()){
			twoWayRemoteCompareArgs += ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									   ExternalCompareToolsUtil.addQuotes("${file2Path}"); //$NON-NLS-1$
		}
		else{
			twoWayRemoteCompareArgs += "${file1Path}" + " " + "${file2Path}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return twoWayRemoteCompareArgs;
	}
	
	public String get2WayCompareExecutablePathPrefKey(){
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}
	
	/**
	 * Delegates rather than returning the constant, so the default follows the platform at call
	 * time.
	 */
	public String get2WayCompareExecutablePathPrefDefaultValue(){
		return this.getDefault2WayCompareExecutablePath();
	}
	
	public String get2WayLocalCompareArgumentsPrefKey(){
		return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS;
	}
	
	public String get2WayLocalCompareArgumentsPrefDefaultValue(){
		return this.getDefault2WayLocalCompareArguments();
	}
	
	public String get2WayRemoteCompareArgumentsPrefKey(){
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS;
	}
	
	public String get2WayRemoteCompareArgumentsPrefDefaultValue(){
		return this.getDefault2WayRemoteCompareArguments();
	}
	
	// 3-Way Merge
	
	public boolean doesToolSupport3WayMerge() {
		return true;
	}
	
	public String getDefault3WayMergeExecutablePath(){
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : "";
	}
	
	public String getDefault3WayMergeArguments(){
		String mergeArguments = ""; //$NON-NLS-1$
		if (ExternalCompareToolsUtil.isMSWindows()){
			// The order is ancestor, file2, file1, merge output, with file2 ahead of file1;
			// swapping them changes which input the tool gets in the second and third positions.
			// Off Windows this yields "${ancestorFilePath} ${file2Path} ${file1Path}
			// ${mergeFilePath}".
			mergeArguments += ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  ExternalCompareToolsUtil.addQuotes("${file2Path}")  + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  ExternalCompareToolsUtil.addQuotes("${file1Path}")   + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  ExternalCompareToolsUtil.addQuotes("${mergeFilePath}");             //$NON-NLS-1$
		}
		else{
			mergeArguments += "${ancestorFilePath}" + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  "${file2Path}"   + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  "${file1Path}"    + " " +   //$NON-NLS-1$ //$NON-NLS-2$
							  "${mergeFilePath}";             //$NON-NLS-1$
		}
		return mergeArguments;
	}
	
	public String get3WayMergeExecutablePathPrefKey(){
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH;
	}
	
	public String get3WayMergeExecutablePathPrefDefaultValue(){
		return getDefault3WayMergeExecutablePath();
	}
	
	public String get3WayMergeArgumentsPrefKey(){
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS;
	}
	
	public String get3WayMergeArgumentsPrefDefaultValue(){
		return getDefault3WayMergeArguments();
	}	
}
