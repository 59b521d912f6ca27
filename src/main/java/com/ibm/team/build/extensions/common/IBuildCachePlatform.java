package com.ibm.team.build.extensions.common;

import java.util.List;

/**
 * Keeps entry lists per Platform and array index. pArrayIdx is a boxed Integer and may be null.
 * Reordering the enum constants changes their ordinal and compareTo results.
 */
public interface IBuildCachePlatform<T> {

	/**
	 * An abstract data type for the supported platforms.
	 */
	public enum Platform {none,aix,ibmi,zos}

	/**
	 * Retrieves an entry with this platform value.
	 * @param pPlatform
	 * @param pArrayIdx
	 */
	public List<T> getPlatformEntry(final Platform pPlatform, final Integer pArrayIdx);

	/**
	 * Checks if this platform is defined.
	 * @param pPlatform
	 * @return
	 */
	public boolean hasPlatformEntry(final Platform pPlatform);

	/**
	 * Checks if this platform is defined.
	 * @param pPlatform
	 * @param pArrayIdx
	 * @return
	 */
	public boolean hasPlatformEntry(final Platform pPlatform, final Integer pArrayIdx);

	/**
	 * Sets the list of entries for this platform.
	 * @param pPlatform
	 * @param pArrayIdx
	 * @param pPlatformList
	 */
	public void setPlatformEntry(final Platform pPlatform, final Integer pArrayIdx, final List<T> pPlatformList);

	/**
	 * Removes all platform entries.
	 */
	public void clearPlatformEntry();
	
}
