/*
 * Supplies the ClearCase Diff Merge settings used to launch an external compare tool: default
 * executables and argument templates for two-way compare and three-way merge, plus the preference
 * keys under which users can override them. Each default depends on
 * ExternalCompareToolsUtil.isMSWindows(), checked on every call, so Windows gets a full executable
 * path and -fname title options while other systems get a bare command name. The
 * ...PrefDefaultValue methods delegate to the matching getDefault... methods, so a preference
 * default and its getDefault result agree. Argument strings hold ${...} placeholders named by
 * ExternalCompareToolsUtil constants, not real file paths.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

public class CompareToolClearCaseDiffMerge implements IExternalCompareTool {

  private final String SPACE = " ";

  // The external tool name
  private final String EXTERNAL_TOOL_NAME = "ClearCase Diff Merge";

   // Default executable paths
  private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe";
  /**
   * Both Windows defaults name the same executable, as do both non-Windows defaults, yet each mode
   * reads its own constant and has its own preference key.
   */
  private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe";
  private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "xcleardiff";
  private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "xcleardiff";
  // Preference keys
  private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_clearcase_diff_merge_two_way_compare_executable_path_pref_key";
  /**
   * Local and remote two-way compares use separate keys, though for this tool both default to the
   * same argument string.
   */
  private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_two_way_local_compare_arguments_preference_key";
  private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_two_way_remote_compare_arguments_preference_key";

  private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_clearcase_diff_merge_merge_executable_path_pref_key";
  private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_clearcase_diff_merge_merge_arguments_preference_key";

  // Command line arguments
  private final String ARGUMENT_FILE1_TITLE = "-fname \"${" + ExternalCompareToolsUtil.FILE1_TITLE + "}\"";
  /**
   * Each title option expands to -fname "${FILE1_TITLE}" or -fname "${FILE2_TITLE}", with the
   * placeholder named by the constant; the double quotes are part of the literal, so the title
   * stays quoted in the final string.
   */
  private final String ARGUMENT_FILE2_TITLE = "-fname \"${" + ExternalCompareToolsUtil.FILE2_TITLE + "}\"";
  /**
   * -base and -out are bare flags; getDefault3WayMergeArguments puts a space after each and then
   * the quoted path it applies to.
   */
  private final String ARGUMENT_ANCESTOR_FILE_PREFIX = "-base"; 
  private final String ARGUMENT_ANCESTOR_TITLE = "-fname \"${" + ExternalCompareToolsUtil.ANCESTOR_FILE_TITLE + "}\"";
  private final String ARGUMENT_MERGE_FILE_PREFIX = "-out";

  public CompareToolClearCaseDiffMerge() {

  }

@Override
public String getName() {
    return EXTERNAL_TOOL_NAME;
}

@Override
public boolean doesToolSupport2WayCompare() {
    return true;
}

@Override
public String getDefault2WayCompareExecutablePath() {
    String path = "";
    if (ExternalCompareToolsUtil.isMSWindows()) {
        path = WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    } else {
        path = NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    }
    return path;
}

@Override
public String getDefault2WayLocalCompareArguments() {
	String twoWayLocalCompareArgs = "";
	if (ExternalCompareToolsUtil.isMSWindows()) {
		// On Windows the result is, space-separated: quoted ${FILE1_PATH}, -fname
		// "${FILE1_TITLE}", quoted ${FILE2_PATH}, -fname "${FILE2_TITLE}", so each title option
		// follows the path it labels.
		twoWayLocalCompareArgs =  ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE + 
        		ARGUMENT_FILE1_TITLE + SPACE + 
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}") + SPACE +
        		ARGUMENT_FILE2_TITLE; 
	} else {
		// No file titles outside Windows
		twoWayLocalCompareArgs =  ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE + 
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}");
	}			
	return twoWayLocalCompareArgs;
}

@Override
public String getDefault2WayRemoteCompareArguments() {
	// Builds exactly the same string as getDefault2WayLocalCompareArguments on both platforms;
	// only the preference key differs.
	String twoWayRemoteCompareArgs = "";  
	if (ExternalCompareToolsUtil.isMSWindows()) {		
		twoWayRemoteCompareArgs =  ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE + 
        		ARGUMENT_FILE1_TITLE + SPACE + 
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}") + SPACE +
        		ARGUMENT_FILE2_TITLE; 
	} else {		
		twoWayRemoteCompareArgs =  ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE + 
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}");
	}			
	return twoWayRemoteCompareArgs;
}

@Override
public String get2WayCompareExecutablePathPrefKey() {
    return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH;
}

@Override
public String get2WayCompareExecutablePathPrefDefaultValue() {
    // Computed on each call rather than stored, so the value follows the platform check at the
    // time of the call.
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

@Override
public boolean doesToolSupport3WayMerge() {
	return true;
}

@Override
public String getDefault3WayMergeExecutablePath() {
    String path = "";
    if (ExternalCompareToolsUtil.isMSWindows()) {
        path = WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    } else {
        path = NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    }
    return path;
}

@Override
public String getDefault3WayMergeArguments() {
	String mergeArguments =  "";
	
	if (ExternalCompareToolsUtil.isMSWindows()) {
		// Windows order: -base with the quoted ancestor path and its -fname title, -out with the
		// quoted merge output path, then each contributor path followed by its title, e.g. -base
		// "${ANCESTOR_FILE_PATH}" -fname "${ANCESTOR_FILE_TITLE}" -out "${MERGE_FILE_PATH}" ...
		mergeArguments =  ARGUMENT_ANCESTOR_FILE_PREFIX + " " + ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.ANCESTOR_FILE_PATH + "}") + SPACE +
	        		ARGUMENT_ANCESTOR_TITLE + SPACE +
	        		ARGUMENT_MERGE_FILE_PREFIX + SPACE +
	        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.MERGE_FILE_PATH + "}") + SPACE +
	        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE +
	        		ARGUMENT_FILE1_TITLE + SPACE + 
	        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}") + SPACE +
	        		ARGUMENT_FILE2_TITLE;
	} else {		
		// Outside Windows every -fname option is dropped, leaving -base with the ancestor, -out
		// with the merge file, then the two contributor paths.
		mergeArguments =   ARGUMENT_ANCESTOR_FILE_PREFIX + " " + ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.ANCESTOR_FILE_PATH + "}") + SPACE +
				ARGUMENT_MERGE_FILE_PREFIX + SPACE +
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.MERGE_FILE_PATH + "}") + SPACE +
        		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + SPACE +
        		"${" + ExternalCompareToolsUtil.FILE2_PATH + "}";		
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
