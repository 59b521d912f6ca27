/*
 * Takes the indexer stored in the servlet context out of service for maintenance and installs a
 * new one afterwards. Callers are expected to call prepareForMaintenance, then poll isPrepared
 * until it returns true, then call maintenanceDone. Each method is synchronized on this instance,
 * so the flag, the description and swaps of the lqe.indexer attribute stay consistent across
 * threads.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.espresso.Indexer;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.maintenance.IMaintainable;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.util.SCUtil;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.Configuration;

/**
 * Disposes and recreates indexer
 */
public class MaintenanceCoordinator implements IMaintainable {
	
	/**
	 * Set true by prepareForMaintenance and cleared only when isPrepared finds the indexer
	 * stopped. The description is kept after that.
	 */
	private boolean preparing = false;
	private String desc = "";
	private final ServletContext sc;
	
	public MaintenanceCoordinator(ServletContext sc) {
		this.sc = sc;
	}
	
	@Override
	public synchronized void prepareForMaintenance(String description) {
		// The check comes before the fields are touched, so a call with no indexer present leaves
		// the preparing flag unchanged.
		IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer == null) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}
		preparing = true;
		desc = description;
		indexer.shutdown();
	}

	@Override
	public synchronized boolean isPrepared() {
		IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer == null) {
			throw new IllegalStateException("Indexer was not found in the servlet context");
		}
		boolean prepared = !indexer.isTerminating();
		if (prepared) {
			// Once this returns true the indexer is removed from the context, so a second
			// isPrepared call before maintenanceDone would throw.
			sc.removeAttribute("lqe.indexer");
			preparing = false;
		}
		return prepared;
	}

	@Override
	public synchronized void maintenanceDone() {
		IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		// If an indexer is still in the context, for example because isPrepared never returned
		// true, it is forcibly stopped before being replaced.
		if (indexer != null && !indexer.isShutdown()) {
			indexer.shutdownNow();
		}
		
		Configuration config = (Configuration) sc.getAttribute("lqe.configuration");
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
		ICache<String, String> hashCache = (ICache<String, String>) sc.getAttribute("lqe.hashCache");
		ICache<String, byte[]> blobCache = (ICache<String, byte[]>) sc.getAttribute("lqe.blobCache");
		IMetricsStore stringMetrics = (IMetricsStore) sc.getAttribute("lqe.config.metrics");
		
		// The new indexer is built from the shared objects that startup placed in the servlet
		// context: configuration, the lqe.config database store, caches, dataset provider and HTTP
		// context factory.
		indexer = new Indexer(new DataSources(dbconfig, hashCache, blobCache), (IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider"), 
					HttpClientManager.getIndexerHttpClient(), (IHttpContextFactory) sc.getAttribute("lqe.httpContextFactory"),
					config, stringMetrics);
		// It is started before being published, so readers of lqe.indexer never see an unstarted
		// instance.
		indexer.start();
		sc.setAttribute("lqe.indexer", indexer);
	}

	@Override
	public synchronized boolean isPreparingForMaintenance() {
		return preparing;
	}

	@Override
	public synchronized String getMaintenanceDescription() {
		return desc;
	}

}
