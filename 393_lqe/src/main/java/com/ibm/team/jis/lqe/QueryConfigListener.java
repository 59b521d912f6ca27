/*
 * Pushes changes in the stored query configuration to the components that use it. Each add or
 * update parses the value into a QueryConfig and compares it with the last config seen. Only when
 * they differ is it forwarded to every dataset provider and to the load monitor, both found in the
 * servlet context. The rogue query monitor's interval is reset when the timeout or limit changed.
 * Removals are ignored.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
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

    /**
     * Baseline for change detection: it starts as the constructor's config and is replaced after
     * every successful parse.
     */
    private IQueryConfig previousConfig;
    private ServletContext sc;

    public QueryConfigListener(IQueryConfig initialConfig, ServletContext sc) {
        this.previousConfig = initialConfig;
        this.sc = sc;
    }

    @Override
    public void added(KeyValuePair added) {
        // A newly added key is handled exactly like an update.
        this.updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            QueryConfig updatedConfig = new QueryConfig(updated.value);
            if (!((Object) updatedConfig).equals(previousConfig)) {
                // Each collaborator is read from a servlet context attribute and skipped when that
                // attribute is absent.
                LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor");
                RogueQueryMonitor rogueMonitor = (RogueQueryMonitor) sc.getAttribute("lqe.rogueMonitor");
                @SuppressWarnings("unchecked")
                Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");
                if (datasetProviders != null) {
                    for (IDatasetProvider datasetProvider : datasetProviders.values()) {
                        datasetProvider.updateQueryConfig(updatedConfig);
                    }
                }
                if (loadMonitor != null) {
                    loadMonitor.updateQueryConfig(updatedConfig);
                }
                Integer pSparql = (Integer) previousConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
                Integer uSparql = updatedConfig.get(IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT);
                Integer pRogue = (Integer) previousConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);
                Integer uRogue = updatedConfig.get(IQueryConfig.LQE_ROGUE_QUERY_LIMIT);
                // The new interval is the SPARQL timeout plus the rogue limit, in seconds. For
                // example, 60 and 30 give 90. It is set only when either value differs from the
                // previous config.
                if (rogueMonitor != null && (!uSparql.equals(pSparql) || !pRogue.equals(uRogue))) {
                    rogueMonitor.setInterval(uSparql + uRogue, TimeUnit.SECONDS);
                }
            }
            // Replaced even when equal, so the next comparison is against the latest parsed value.
            this.previousConfig = updatedConfig;
        } catch (JSONException e) {
            // On a parse failure nothing is forwarded and previousConfig keeps its old value.
            logger.error(Messages.getServerString("QueryConfigListener.json"), e); //$NON-NLS-1$
        }
    }

    /**
     * On removal the components keep the last configuration they were given.
     */
    @Override
    public void removed(String keyRemoved) {
        // Do nothing
    }

}
