/*
 * Adapts an Indexer to the maintenance lifecycle for tests. The constructor builds and starts an
 * indexer over the given data sources and store, and prepareForMaintenance sets the in-progress
 * flag and asks that indexer to shut down. maintenanceDone forces any remaining shutdown, then
 * swaps in a new started Indexer built from the same sources, store, client and context factory,
 * and clears the flag. One HTTP client is created in the constructor and shared by every indexer
 * instance.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.impl.DefaultAppConfig;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.espresso.Indexer;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;

import org.apache.http.client.HttpClient;

class BasicIndexerCoordinator implements IMaintainable {

  private IIndexer indexer;
  private final IDataSources dataSources;
  private final HttpClient httpClient;
  private final IHttpContextFactory httpContextFactory;
  private final IDatasetProvider tdbProvider;
  private boolean running;

  BasicIndexerCoordinator(final IDataSources dataSources, final IDatasetProvider tdbProvider, final ILQEDatabaseConfiguration dbconfig) {
    this.dataSources = dataSources;
    this.tdbProvider = tdbProvider;
    httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    httpContextFactory = BasicHttpContextFactory.getInstance();
    running = false;
    indexer = new Indexer(dataSources, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
    indexer.start();
  }

  @Override
  public void prepareForMaintenance(String description) {
    running = true;

    indexer.shutdown();
  }

  @Override
  public boolean isPrepared() {
    // Prepared means only that the current indexer is not in the middle of terminating.
    return !indexer.isTerminating();
  }

  @Override
  public void maintenanceDone() {

    if (!indexer.isShutdown()) {
      indexer.shutdownNow();
    }
    // The old indexer is replaced rather than restarted, so a reference taken from getIndexer
    // before this call still points to the stopped instance.
    indexer = new Indexer(dataSources, tdbProvider, httpClient, httpContextFactory, DefaultAppConfig.instance(), null);
    indexer.start();
    running = false;
  }

  /**
   * Returns whichever instance is current, which changes after each maintenanceDone;
   * BackupSchedulerTests calls shutdownNow on it in tearDown.
   */
  IIndexer getIndexer() {
    return this.indexer;
  }

  @Override
  public boolean isMaintenanceInProgress() {
    return running;
  }

  @Override
  public String getMaintenanceDescription() {
    return ""; //$NON-NLS-1$
  }
}
