/*
 * Supplies the DiffMerge settings used to launch an external compare tool: default executables and
 * argument templates for two-way compare and three-way merge, plus the preference keys that
 * override them. Option strings are built once per instance from
 * ExternalCompareToolsUtil.getCmdLineParameterPrefix() plus names such as ro1, title2 and result,
 * then joined with ${...} file placeholders by the getDefault... methods. Windows and non-Windows
 * defaults differ in the executable and in whether the path placeholders pass through addQuotes.
 * The ...PrefDefaultValue methods delegate to the getDefault... methods, so they follow the
 * platform check made on each call.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

	public class CompareToolDiffMerge implements IExternalCompareTool {
	
	  // The external tool name
	  private final String EXTERNAL_TOOL_NAME = "DiffMerge";
	
	  // Default executable paths
	  private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\SourceGear\\DiffMerge\\DiffMerge.exe";
	  private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\SourceGear\\DiffMerge\\DiffMerge.exe";
	  private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "diffmerge";
	  private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "diffmerge";
	
	  // Preferences for executable name and arguments
	  private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_diffmerge_two_way_compare_executable_path_pref_key";
	  private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_diffmerge_two_way_local_compare_arguments_preference_key";
	  private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_diffmerge_two_way_remote_compare_arguments_preference_key";
	
	  private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_diffmerge_merge_executable_path_pref_key";
	  private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_diffmerge_merge_arguments_preference_key";
	
	  // Command line arguments
	  private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=\"" + "${"+ExternalCompareToolsUtil.FILE1_TITLE+"}" +"\"";  
	  private final String ARGUMENT_REMOTE_FILE_TITLE =  ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title1=\"" + "${" +ExternalCompareToolsUtil.FILE2_TITLE+ "}" + "\"";
	  
	  /**
	   * In the merge arguments the ancestor path is the second file, so its title uses title2, and
	   * the remote path is third, so its title uses title3.
	   */
	  private final String ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE =  ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title2=\"" +"${"+ExternalCompareToolsUtil.FILE2_TITLE+"}" + "\"";  
	  private final String ARGUMENT_MERGE_REMOTE_FILE_TITLE =  ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "title3=\"" + "${"+ExternalCompareToolsUtil.FILE2_TITLE+"}" + "\"";
	  
	  private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "ro1"; //Makes the left file read-only.    
	  private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "ro2"; //Makes the right file read-only. 
	  
	  /**
	   * The result path is quoted inside the literal on both platforms, so unlike the file paths
	   * it never goes through addQuotes.
	   */
	  private final String ARGUMENT_MERGE_RESULT_LOCATION = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "result=\""+ "${"+ExternalCompareToolsUtil.MERGE_FILE_PATH+ "}" +"\"";
	  
	  
	  public CompareToolDiffMerge() {
	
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
		// With prefix p the Windows string is p+ro1, p+title2="${FILE1_TITLE}",
		// p+title1="${FILE2_TITLE}", then quoted ${FILE2_PATH} and quoted ${FILE1_PATH}; FILE2 is
		// passed first, so ro1 applies to it.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// The remote file is shown on the left and is read only; the local file on the right stays editable
			twoWayLocalCompareArgs =  ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE +" "+ARGUMENT_REMOTE_FILE_TITLE + " " + 
		    		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}")	+ " " +
		    		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}");
		} else {
			// Same options and file order as on Windows, but the two path placeholders are left
			// without addQuotes.
			twoWayLocalCompareArgs =  ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE +" "+ARGUMENT_REMOTE_FILE_TITLE + " " + 
		    		"${" + ExternalCompareToolsUtil.FILE2_PATH + "}" + " " + "${" + ExternalCompareToolsUtil.FILE1_PATH + "}"; 	   	   
		}			
		return twoWayLocalCompareArgs;
	}
	
	@Override
	public String getDefault2WayRemoteCompareArguments() {
		String twoWayRemoteCompareArgs = "";		  
		// The only difference from getDefault2WayLocalCompareArguments is the added ro2 option,
		// which also locks the second file, the one at FILE1_PATH.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Both files are read only
			twoWayRemoteCompareArgs =  ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE +" "+ARGUMENT_REMOTE_FILE_TITLE + " " + 
		    		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}") + " " + 
		    		ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}");					
		} else {			
			twoWayRemoteCompareArgs =  ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE +" "+ARGUMENT_REMOTE_FILE_TITLE + " " + 
		    		"${" + ExternalCompareToolsUtil.FILE2_PATH + "}" + " " + "${" + ExternalCompareToolsUtil.FILE1_PATH + "}"; 		    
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
		String mergeArguments = "";
		// The options come first, in the order result=, ro2 and the three title options, followed
		// by the three path placeholders; on Windows each path goes through addQuotes, while the
		// non-Windows branch keeps the same order without it.
		if (ExternalCompareToolsUtil.isMSWindows()) {
			// Files in the order local, ancestor, remote
			mergeArguments = ARGUMENT_MERGE_RESULT_LOCATION + " " + ARGUMENT_RIGHT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE + " "+ ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE+ " " + ARGUMENT_MERGE_REMOTE_FILE_TITLE + 
					" " + ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE1_PATH + "}") + " " +
					ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.ANCESTOR_FILE_PATH + "}") + " " +
					ExternalCompareToolsUtil.addQuotes("${" + ExternalCompareToolsUtil.FILE2_PATH + "}");
		} else {		
			// Files in the order local, ancestor, remote
			mergeArguments = ARGUMENT_MERGE_RESULT_LOCATION + " " + ARGUMENT_RIGHT_READ_ONLY + " " + ARGUMENT_LOCAL_FILE_TITLE + " "+ ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE+ " " + ARGUMENT_MERGE_REMOTE_FILE_TITLE + 
					" " + "${" + ExternalCompareToolsUtil.FILE1_PATH + "}" + " " +
					"${" + ExternalCompareToolsUtil.ANCESTOR_FILE_PATH + "}" + " " +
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
