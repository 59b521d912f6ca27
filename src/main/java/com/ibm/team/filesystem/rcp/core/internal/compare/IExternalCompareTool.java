/*
 * Describes one external compare tool: its name, whether it is custom, and for each of two-way
 * compare, three-way merge and auto-resolve, whether the tool supports it. For each of these it
 * also gives the executable path and the arguments, as a built-in default, a preference key and a
 * preference default value.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

/**
 * Represents the external compare tool settings
 */
public interface IExternalCompareTool {
	
	String getName();
	
	boolean isCustom();
	
	boolean doesToolSupport2WayCompare();
	
	/**
	 * Path and argument getters come in threes: built-in default, preference key, and preference
	 * default value.
	 */
	String getDefault2WayCompareExecutablePath();
	String get2WayCompareExecutablePathPrefKey();
	String get2WayCompareExecutablePathPrefDefaultValue();
	
	String getDefault2WayLocalCompareArguments();
	String get2WayLocalCompareArgumentsPrefKey();
	String get2WayLocalCompareArgumentsPrefDefaultValue();
	
	String getDefault2WayRemoteCompareArguments();
	String get2WayRemoteCompareArgumentsPrefKey();
	String get2WayRemoteCompareArgumentsPrefDefaultValue();
	
	boolean doesToolSupport3WayMerge();
	
	String getDefault3WayMergeExecutablePath();
	String get3WayMergeExecutablePathPrefKey();
	String get3WayMergeExecutablePathPrefDefaultValue();
	
	String getDefault3WayMergeArguments();
	String get3WayMergeArgumentsPrefKey();
	String get3WayMergeArgumentsPrefDefaultValue();
	
	/**
	 * Auto-resolve has no built-in default getters, only preference keys and defaults, plus a
	 * separate key for custom arguments.
	 */
	boolean doesToolSupportAutoResolve();
	
	String getAutoResolveExecutablePathPrefKey();
	String getAutoResolveArgumentsPrefKey();
	String getAutoResolveExecutablePathPrefDefaultValue();
	String getAutoResolveArgumentsPrefDefaultValue();
	String getCustomAutoResolveArgumentsPrefKey();
}
