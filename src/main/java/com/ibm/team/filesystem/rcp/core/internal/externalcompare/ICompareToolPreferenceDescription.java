package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

/**
 * An interface to describe information about an external compare and merge tool
 * contained in a preference description.
 */
public interface ICompareToolPreferenceDescription {

	/**
	 * Unlike IExternalCompareTool, this exposes no preference keys or default values, only one
	 * value for each setting.
	 */
	public boolean getIsUseExternalCompare();

	public String getName();

	public boolean doesToolSupport2WayCompare();

	public String get2WayCompareExecutablePath();

	/**
	 * Local arguments apply when comparing two local files, and remote arguments when comparing
	 * two Jazz SCM files.
	 */
	public String get2WayLocalCompareArguments();

	public String get2WayRemoteCompareArguments();
	
	public boolean doesToolSupport3WayMerge();

	public String get3WayMergeExecutablePath();

	public String get3WayMergeArguments();
}
