package com.ibm.team.enterprise.build.extensions.common;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

import java.util.List;

/**
 * Extension point to a specific platform.
 *
 * @param <T> the type of the platform entries
 * 
 */
public interface IBuildCachePlatform<T> {

	/**
	 * Returns the entry for the specified platform or the specified variable and platform.
	 * 
	 * @param platform the platform
	 * @param value if not null, the variable depending on value is returned
	 * @return the entry for the platform or variable and platform
	 */
	List<T> getPlatformEntry(ISystemDefinition.Platform platform, Integer value);

	/**
	 * Tests whether this function contains the specified platform.
	 * @param platform the platform
	 * @return true if contains.
	 */
	boolean hasPlatformEntry(ISystemDefinition.Platform platform);
	
	/**
	 * Tests whether this function contains the specified platform and variable.
	 * @param platform the platform
	 * @param value if not null, the variable depending on value is tested
	 * @return true if contains.
	 */
	boolean hasPlatformEntry(ISystemDefinition.Platform platform, Integer value);

	/**
	 * Sets the platform entry list. 
	 * @param platform the platform
	 * @param value if not null, the variable depending on value is set
	 * @param platformentry the entry to return
	 */
    void setPlatformEntry(ISystemDefinition.Platform platform, Integer value, List<T> platformentry);

	/**
     * Clears all platforms of the BuildCache
     */
    public void clearPlatformEntry();
}
