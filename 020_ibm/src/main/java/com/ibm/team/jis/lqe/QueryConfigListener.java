package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.health.load.LoadMonitor;
import com.ibm.team.jis.lqe.health.load.RogueQueryMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class QueryConfigListener implements IKVStoreChangeListener {
	private static Log logger = LogFactory.getLog(QueryConfigListener.class);
    private IQueryConfig previousConfig;
    private ServletContext sc;
    
    /**
     * Construct a new QueryConfigListener. The KVStore listener will take care
     * of getting the event when the value changed. This is used when the value
     * changes during runtime. But during start up, we grab the value and manually
     * processes it since we did not get a listener event.
     * 
     * @param initialConfig the query configuration that was read during the startup of the LQE server
     * @param sc A reference to the servlet context
     */
    public QueryConfigListener(IQueryConfig initialConfig, ServletContext sc) {
    	this.previousConfig = initialConfig;
    	this.sc = sc;
    }
    
	@Override
	public void updated(KeyValuePair updated) {
		try {
			final QueryConfig updatedConfig = new QueryConfig(updated.value);
			if (!updatedConfig.equals(previousConfig)) {
				final LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor");
				final RogueQueryMonitor rogueMonitor = (RogueQueryMonitor) sc.getAttribute("lqe.rogueMonitor");
				Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
				/*
				 * There may be multiple indexes / dataset providers.
				 * Update all of them.
				 */
				if (datasetProviders != null) {
					for (IDatasetProvider datasetProvider : datasetProviders.values()) {
						datasetProvider.updateQueryConfig(updatedConfig);
					}
				}
				if (loadMonitor != null) {
					loadMonitor.updateQueryConfig(updatedConfig);
				}
				if (rogueMonitor != null) {
					rogueMonitor.updateQueryConfig(updatedConfig);
				}
				// If the query times change set the parameters in the monitoring interval
				final Integer pSparql = previousConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
				final Integer uSparql = updatedConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
				final Integer pRogue = previousConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);
				final Integer uRogue = updatedConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);
				if (rogueMonitor != null && (!uSparql.equals(pSparql) || !pRogue.equals(uRogue))) {
					rogueMonitor.setInterval(uSparql+uRogue, TimeUnit.SECONDS);
				}
			}
			previousConfig = updatedConfig;
		} catch (JSONException e) {
			logger.error(Messages.getServerString("QueryConfigListener.json"), e);
		}
	}

	@Override
	public void added(KeyValuePair added) {
		updated(added);
	}

	@Override
	public void removed(String keyRemoved) {
		// do nothing
	}
}
