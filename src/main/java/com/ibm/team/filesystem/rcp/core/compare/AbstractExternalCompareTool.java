package com.ibm.team.filesystem.rcp.core.compare;

import com.ibm.team.filesystem.rcp.core.internal.compare.IExternalCompareTool;

/**
 * Abstract class describing an external compare tool. It eases the work of individual tool.
 * It provides default preference keys. It provides default value for auto resolve for 3 way merge.
 */
public abstract class AbstractExternalCompareTool implements IExternalCompareTool {

	/**
	 * Each prefix gets getName() appended, so every tool stores its settings under its own keys.
	 * Two tools with the same name would share their stored values.
	 */
	private final String PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH = "external_compare_tool_two_way_compare_executable_path_pref_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS = "external_compare_tool_two_way_local_compare_arguments_preference_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS = "external_compare_tool_two_way_remote_compare_arguments_preference_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH = "external_compare_tool_merge_executable_path_pref_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS = "external_compare_tool_merge_arguments_preference_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_AUTO_RESOLVE_EXECUTABLE_PATH = "auto_resolve_executable_path_pref_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_AUTO_RESOLVE_ARGUMENTS = "auto_resolve_arguments_pref_key_"; //$NON-NLS-1$
	private final String PREFERENCE_KEY_CUSTOM_AUTO_RESOLVE_ARGUMENTS = "custom_auto_resolve_arguments_pref_key_"; //$NON-NLS-1$
	
	public final String SPACE = " ";
	
	@Override
	public String get2WayCompareExecutablePathPrefKey() {
		// For a tool named "X", the key is
		// "external_compare_tool_two_way_compare_executable_path_pref_key_X".
		return PREFERENCE_KEY_TWO_WAY_COMPARE_EXECUTABLE_PATH + getName();
	}

	@Override
	public String get2WayLocalCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_LOCAL_COMPARE_ARGUMENTS + getName();
	}

	@Override
	public String get2WayRemoteCompareArgumentsPrefKey() {
		return PREFERENCE_KEY_TWO_WAY_REMOTE_COMPARE_ARGUMENTS + getName();
	}

	@Override
	public String get3WayMergeExecutablePathPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_EXECUTABLE_PATH + getName();
	}
	
	@Override
	public String get3WayMergeArgumentsPrefKey() {
		return PREFERENCE_KEY_THREE_WAY_MERGE_ARGUMENTS + getName();
	}

	@Override
	public String getAutoResolveExecutablePathPrefKey() {
		return PREFERENCE_KEY_AUTO_RESOLVE_EXECUTABLE_PATH + getName();
	}

	@Override
	public String getAutoResolveArgumentsPrefKey() {
		return PREFERENCE_KEY_AUTO_RESOLVE_ARGUMENTS + getName();
	}

	@Override
	public String getCustomAutoResolveArgumentsPrefKey(){
		return PREFERENCE_KEY_CUSTOM_AUTO_RESOLVE_ARGUMENTS + getName();
	}
	
	/**
	 * Auto resolve uses the 3-way merge executable unless a subclass overrides this.
	 */
	@Override
	public String getAutoResolveExecutablePathPrefDefaultValue() {
		return get3WayMergeExecutablePathPrefDefaultValue();
	}

	@Override
	public String getAutoResolveArgumentsPrefDefaultValue() {
		// Auto resolve uses the 3-way merge arguments unless a subclass overrides this, as the
		// DiffMerge tool does.
		return get3WayMergeArgumentsPrefDefaultValue();
	}
	
	@Override
	public boolean doesToolSupportAutoResolve(){
		// Every tool counts as supporting auto resolve unless it overrides this to return false.
		return true;
	}

	/**
	 * Denotes whether the tool is a custom tool. This method is overridden for custom tool implementations.
	 * @return a boolean value indicating whether this is a custom tool
	 */
	@Override
	public boolean isCustom(){
		return false;
	}
}
