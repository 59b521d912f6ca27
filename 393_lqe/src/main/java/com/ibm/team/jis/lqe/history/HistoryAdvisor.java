/*
 * Answers history-job questions from state reached through the servlet context. Job configs and
 * Cloudant connections are read from the config key-value store, while dataset providers and the
 * history dispatcher come from context attributes. The lookups by id return null both when the key
 * is absent and on any other failure (logged), so callers cannot tell the two apart.
 * getAllJobConfigs instead skips entries whose JSON fails to parse and returns the rest.
 */
package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryJobConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnection;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnectionKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Internal implementation of the History Advisor Service
 * to describe the current configuration of history jobs
 */
public final class HistoryAdvisor implements IHistoryAdvisor {

	private final static Log logger = //
			LogFactory.getLog(HistoryAdvisor.class.getName());

	/**
	 * The only state; each call looks up the store or attribute again through it, so nothing is
	 * cached here.
	 */
	private final ServletContext sc;

	public HistoryAdvisor(ServletContext sc) {
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
		}
		
		this.sc = sc;
	}

	@Override
	public String getHistoryRootUrl() {
		// A fixed root URL; ResourceShapeUtil appends a job id to it to name a job's shape graph,
		// e.g. root plus "job1".
		return "http://galbenia.net/ns/lqe/metrics/gensym/"; 
	}

	public IHistoryJobConfig getJobConfig(final String id) {

		try {
			// lookup config
			//

			IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(this.sc, StoreIdFactory.Config);

			// The key string is built from the id by HistoryJobConfigKey; an absent key raises
			// KeyNotFoundException and yields null.
			KeyValuePair kvp = lqeConfigStore.get(new HistoryJobConfigKey(id).toString());
			return new HistoryJobConfig(kvp.value);
		}
		catch (KeyNotFoundException knfe) {
			return null;
		}
		catch	(Throwable t) {
		   logger.error("", t); //$NON-NLS-1$
		   return null;
		}
	}
	
	public IDatasetProvider getDataset(String name) {

		@SuppressWarnings("unchecked")
		final Map<String, IDatasetProvider> datasetProviders = //
				(Map<String, IDatasetProvider>)this.sc.getAttribute("lqe.indexDatasetProviders");

		// A null name selects the "default" provider; an unknown name returns null from the map.
		return datasetProviders.get((name == null) ? "default" : name); //$NON-NLS-1$
	}

	@Override
	public IDispatcher<HistoryMetric> getDispatcher() {
		@SuppressWarnings("unchecked")
		IDispatcher<HistoryMetric> dispatcher = (IDispatcher<HistoryMetric>)this.sc.getAttribute("lqe.history");
		return dispatcher;
	}
	

	public Set<IHistoryJobConfig> getAllJobConfigs() {

		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(this.sc, StoreIdFactory.Config);

		// The "%" id is passed to find as the pattern that stands for every history job config
		// key.
		List<KeyValuePair> kvps = lqeConfigReader.find(new HistoryJobConfigKey("%").toString());

		// Sized to the result count; duplicates under the configs' equals collapse into one entry.
		Set<IHistoryJobConfig> allConfigs = //
				new HashSet<IHistoryJobConfig>(kvps.size());

		for (KeyValuePair kvp : kvps) {

			try {
				allConfigs.add(new HistoryJobConfig(kvp.value));
			}
			catch (JSONException e) {
				logger.error("", e); //$NON-NLS-1$
			}
		}

		return allConfigs;
	}

	@Override
	public ICloudantConnection getCloudantConfig(String id) {
		try {
			// lookup config
			//

			IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(this.sc, StoreIdFactory.Config);

			// Same lookup pattern as getJobConfig, but for a Cloudant connection key.
			KeyValuePair kvp = lqeConfigStore.get(new CloudantConnectionKey(id).toString());
			return new CloudantConnection(kvp.value);
		}
		catch (KeyNotFoundException knfe) {
			return null;
		}
		catch	(Throwable t) {
		   logger.error("", t); //$NON-NLS-1$
		   return null;
		}
	}
}
