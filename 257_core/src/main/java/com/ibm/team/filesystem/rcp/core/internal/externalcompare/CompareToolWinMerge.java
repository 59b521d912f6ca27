/*
 * Supplies the default launch settings and preference keys for an external tool that offers
 * two-way compare only. Two-way arguments join the two path placeholders with title options,
 * read-only options and a fixed "/e /s /u" tail; only the path placeholders differ by platform,
 * being passed through addQuotes on Windows. The local and remote variants differ only in
 * read-only flags: local marks the right side, remote marks both sides. Three-way merge is
 * reported as unsupported and has empty defaults, yet its preference keys are still supplied in
 * the same way as for any other tool.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

public class CompareToolWinMerge implements IExternalCompareTool{
	
	// Internally used tool name, can't be translated
	// Used to get the correct instance of the tool from ExternalCompareToolManager
	private final String EXTERNAL_TOOL_NAME 							= "WinMerge"; //$NON-NLS-1$
	
	/**
	 * A default exists only for Windows; getDefault2WayCompareExecutablePath returns an empty
	 * string on every other platform.
	 */
	private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH	= "C:\\Program Files\\WinMerge\\WinMergeU.exe";//$NON-NLS-1$
	
	/**
	 * Empty, so getDefault3WayMergeExecutablePath returns an empty string whichever branch it
	 * takes.
	 */
	private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH	= "";//$NON-NLS-1$
		
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH	= "external_compare_tool_winmerge_two_way_compare_executable_path_pref_key";//$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS	= "external_compare_tool_winmerge_two_way_local_compare_arguments_preference_key";//$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS= "external_compare_tool_winmerge_two_way_remote_compare_arguments_preference_key";//$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH	= "external_compare_tool_winmerge_merge_executable_path_pref_key";//$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS		= "external_compare_tool_winmerge_merge_arguments_preference_key";//$NON-NLS-1$
	
	/**
	 * Built once when the instance is created, from the prefix given by ExternalCompareToolsUtil;
	 * the title placeholder is wrapped in literal double quotes on every platform, unlike the path
	 * placeholders.
	 */
	private final String ARGUMENT_LOCAL_FILE_TITLE	= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dl \"" + "${file1Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final String ARGUMENT_REMOTE_FILE_TITLE	= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dr \"" + "${file2Title}" + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Read-only option for the left side; used only in the remote arguments.
	 */
	private final String ARGUMENT_LEFT_READ_ONLY	= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wl"; //$NON-NLS-1$
	/**
	 * Read-only option for the right side; used in both the local and the remote arguments.
	 */
	private final String ARGUMENT_RIGHT_READ_ONLY	= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wr"; //$NON-NLS-1$
	
	public String getName(){
		return EXTERNAL_TOOL_NAME;
	}
	
	// 2-Way Compare	
	
	public boolean doesToolSupport2WayCompare() {
		return true;
	}
	
	public String getDefault2WayCompareExecutablePath(){
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : ""; //$NON-NLS-1$
	}
	
	public String getDefault2WayLocalCompareArguments(){
		String twoWayLocalCompareArgs = ""; //$NON-NLS-1$
		// The order is both paths, left title, right title, right read-only, then the fixed tail;
		// the tail's options are literal text and are not built from getCmdLineParameterPrefix.
		if (ExternalCompareToolsUtil.isMSWindows()){
			twoWayLocalCompareArgs += ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									  ExternalCompareToolsUtil.addQuotes("${file2Path}")  + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									  ARGUMENT_LOCAL_FILE_TITLE + " " +  //$NON-NLS-1$
									  ARGUMENT_REMOTE_FILE_TITLE + " " +  //$NON-NLS-1$
									  ARGUMENT_RIGHT_READ_ONLY + " " +  //$NON-NLS-1$
									  "/e /s /u"; //$NON-NLS-1$
		}
		else{
			// Same as the Windows branch except that the path placeholders skip addQuotes; the
			// titles stay quoted.
			twoWayLocalCompareArgs += "${file1Path}" + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									  "${file2Path}" + " " + //$NON-NLS-1$ //$NON-NLS-2$
									  ARGUMENT_LOCAL_FILE_TITLE + " " +  //$NON-NLS-1$
									  ARGUMENT_REMOTE_FILE_TITLE + " " +  //$NON-NLS-1$
									  ARGUMENT_RIGHT_READ_ONLY + " " +  //$NON-NLS-1$
									  "/e /s /u"; //$NON-NLS-1$
		}
		return twoWayLocalCompareArgs;
	}
	
	public String getDefault2WayRemoteCompareArguments(){
		String twoWayRemoteCompareArgs = ""; //$NON-NLS-1$
		// Differs from the local arguments only by adding ARGUMENT_LEFT_READ_ONLY ahead of the
		// right-side flag, so both sides are marked read-only.
		if (ExternalCompareToolsUtil.isMSWindows()){
			twoWayRemoteCompareArgs += ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									   ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
									   ARGUMENT_LOCAL_FILE_TITLE + " " +  //$NON-NLS-1$
									   ARGUMENT_REMOTE_FILE_TITLE + " " +  //$NON-NLS-1$
									   ARGUMENT_LEFT_READ_ONLY + " " +  //$NON-NLS-1$
									   ARGUMENT_RIGHT_READ_ONLY + " " +  //$NON-NLS-1$
									   "/e /s /u";  //$NON-NLS-1$
		}
		else{
			// Same order as the Windows branch, with unquoted path placeholders and quoted titles.
			twoWayRemoteCompareArgs += "${file1Path}" + " " + "${file2Path}" + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									   ARGUMENT_LOCAL_FILE_TITLE + " " +  //$NON-NLS-1$
									   ARGUMENT_REMOTE_FILE_TITLE + " " +  //$NON-NLS-1$
									   ARGUMENT_LEFT_READ_ONLY + " " +  //$NON-NLS-1$
									   ARGUMENT_RIGHT_READ_ONLY + " " +  //$NON-NLS-1$
									   "/e /s /u";  //$NON-NLS-1$
		}
		return twoWayRemoteCompareArgs;
	}
	
	public String get2WayCompareExecutablePathPrefKey(){
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
	}
	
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
		// The three-way defaults below are all empty strings, in line with this false result.
		return false;
	}
	
	public String getDefault3WayMergeExecutablePath(){
		return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH : "";
	}
	
	public String getDefault3WayMergeArguments(){
		return "";
	}
	
	/**
	 * Returned even though merge is unsupported, so this tool answers the same key queries as
	 * tools that do support it.
	 */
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
