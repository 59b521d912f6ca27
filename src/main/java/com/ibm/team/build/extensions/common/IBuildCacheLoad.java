package com.ibm.team.build.extensions.common;

/**
 * Declares only setters, so the settings are kept and read in the implementing class.
 */
public interface IBuildCacheLoad {

	/**
	 * Depending on this setting the cache is loaded from the beginning or appended.
	 */
	public abstract void setAppend(boolean append);

	/**
	 * Set the usage.
	 */
	public abstract void setUsage(int pUsage);

}
