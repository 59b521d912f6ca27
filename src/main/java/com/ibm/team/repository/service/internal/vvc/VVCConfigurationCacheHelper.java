package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;

public class VVCConfigurationCacheHelper
{
    /**
     * Returns true if the configuration type is one whose
     * contents can't change.
     * @param configurationType the configuration type
     * @return true if the configuration type is immutable
     */
	public static boolean isConfigurationTypeImmutable(int configurationType) {
		// Only the values 1 and 3 count as immutable. Every other int, including 0 and negatives,
		// gives false.
		if (configurationType == 1 || configurationType == 3) {
			return true;
		}
		return false;
	}
	
    /**
     * Determine if the specified configuration is a baseline. 
     * 
     * @param cachedConfiguration The configuration to query.
     * @return <code>true</code> if the configuration is a baseline, <code>false</code> otherwise.
     */
    public static boolean isConfigurationBaseline(Configuration cachedConfiguration)
    {
        // This is the same test as VVCCacheManager.isConfigurationBaseline, but on a configuration
        // already in hand, so there is no lookup and no TeamRepositoryException.
        String configType = cachedConfiguration.getType().getLiteral();
        return configType.equals(IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
    }
}
