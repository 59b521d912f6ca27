/*
 * Caches UriPair items by handle for GlobalConfigurationCacheService, loading a pair by fetching
 * the complete item from the repository item service. Its capacity comes from a system property
 * with a floor of 10000.
 */
package com.ibm.team.repository.service.internal.globalconfiguration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.vvc.AbstractHelperCache;

public class UrlPairCache extends AbstractHelperCache<IUriPairHandle, IUriPair, IRepositoryItemService> {
  
  /**
   * System property that sets how many entries the cache is built with.
   */
  private static final String NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.globalconfiguration.noOfConfigsToCache"; //$NON-NLS-1$
  private static Integer noOfConfigsToCache;
  private static final String CACHE_NAME = "URLPairsCache"; //$NON-NLS-1$
  
  static{
    // Read once, when the class loads. A value below 10000 is raised to 10000: for example, 5000
    // becomes 10000 and 25000 stays 25000. A non-numeric value makes parseInt throw, so the class
    // fails to initialize.
    int configValue = Integer.parseInt(System.getProperty(NUM_OF_CONFIGS_TO_CACHE, "10000")); //$NON-NLS-1$
    if(configValue < 10000){
      noOfConfigsToCache = 10000;
    }else{
      noOfConfigsToCache = configValue;
    }
  }

  protected UrlPairCache(ICounterService counterService, IRepositoryItemService itemService) {
    super(counterService, itemService, true, noOfConfigsToCache, false, "Global configuration cache Statistics"); //$NON-NLS-1$
  }

  @Override
  protected IUriPair computeValueForKey(IUriPairHandle key, IRepositoryItemService service) throws TeamRepositoryException {
    return (UriPair) service.fetchItem(key, IRepositoryItemService.COMPLETE );
  }

  @Override
  public String getCacheName() {
    return CACHE_NAME;
  }

}
