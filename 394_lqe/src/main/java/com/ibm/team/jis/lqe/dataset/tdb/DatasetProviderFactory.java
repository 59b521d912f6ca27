/*
 * Builds dataset providers backed by TDB storage; both overloads construct a TdbDatasetProvider,
 * and the shorter one passes null for the Lucene location, so callers without a text index follow
 * the same path.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.acp.IAcpChallengePolicy;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;

/**
 * Factory class for dataset providers.
 * 
 * 
 */
public class DatasetProviderFactory {

  public static IDatasetProvider createTdbProvider(String location,
      org.apache.commons.configuration.Configuration config,
      IHttpContextFactory httpContextFactory, IAcpChallengePolicy acpChallengePolicy,
      IMetricsStore stringMetricsStore) {
    // Delegates with a null Lucene location and passes every other argument unchanged.
    return createTdbProvider(location, null, config, httpContextFactory, acpChallengePolicy,
        stringMetricsStore);
  }

  public static IDatasetProvider createTdbProvider(String location, String luceneLocation,
      org.apache.commons.configuration.Configuration config, IHttpContextFactory httpContextFactory,
      IAcpChallengePolicy acpChallengePolicy, IMetricsStore stringMetricsStore) {
    return new TdbDatasetProvider(location, luceneLocation, config, httpContextFactory,
        acpChallengePolicy, stringMetricsStore);
  }

}
