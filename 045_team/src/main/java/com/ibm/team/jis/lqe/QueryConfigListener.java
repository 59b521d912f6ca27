/*
 * Turns key-value store events that carry query settings into a QueryConfig. When the settings
 * differ from the last ones seen, it passes them to every dataset provider and to the load
 * monitor, both looked up as servlet context attributes. Additions are handled exactly like
 * updates, and removals are ignored. The last seen settings are kept in a field, which decides
 * whether anything is propagated and whether the rogue query monitor's interval must be reset.
 */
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

/**
 * Event listener for changes in query configuration settings.
 */
public class QueryConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(QueryConfigListener.class);

    /**
     * Starts as the constructor's initial config and is replaced after every successfully parsed
     * event, even an unchanged one.
     */
    private IQueryConfig previousConfig;

    private ServletContext sc;

    public QueryConfigListener(IQueryConfig initialConfig, ServletContext sc) {
        this.previousConfig = initialConfig;
        this.sc = sc;
    }

    @Override
    public void added(KeyValuePair added) {
        // Consume add events as updates to the query config
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            // If the payload is not valid JSON, the error is logged and previousConfig keeps its
            // old value.
            QueryConfig updatedConfig = new QueryConfig(updated.value);

            // Equal settings skip all propagation, so a repeated event with the same payload
            // touches no provider or monitor.
            if (!updatedConfig.equals(this.previousConfig)) {
                LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor");
                RogueQueryMonitor rogueMonitor =
                    (RogueQueryMonitor) sc.getAttribute("lqe.rogueMonitor");

                // For each dataset provider
                @SuppressWarnings(value = "unchecked")
                Map<String, IDatasetProvider> datasetProviders =
                    (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");

                // The three context attributes may be absent, so each is checked for null before
                // use.
                if (datasetProviders != null) {
                    for (IDatasetProvider datasetProvider : datasetProviders.values()) {
                        // Update the query configuration
                        datasetProvider.updateQueryConfig(updatedConfig);
                    }
                }

                // Synchronize the query and rogue monitors
                if (loadMonitor != null) {
                    loadMonitor.updateQueryConfig(updatedConfig);
                }

                Integer pSparql = previousConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
                Integer uSparql = updatedConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
                Integer pRogue = previousConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);
                Integer uRogue = updatedConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);

                // The interval resets only when the SPARQL timeout or the rogue limit changed, and
                // it is their sum in seconds: a timeout of 60 and a limit of 30 give 90 seconds.
                if (rogueMonitor != null && (!uSparql.equals(pSparql) || !pRogue.equals(uRogue))) {
                    rogueMonitor.setInterval(uSparql + uRogue, TimeUnit.SECONDS);
                }
            }

            // Advance the known settings to the most recently received
            this.previousConfig = updatedConfig;
        } catch (JSONException e) {
            // Log instead of throwing
            logger.error(Messages.getServerString("QueryConfigListener.json"), e);
        }
    }

    @Override
    public void removed(String keyRemoved) {
        // Ignore
    }

}
