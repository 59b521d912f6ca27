package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.load.LoadMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * A class which listens for {@link QueryConfig} changes.
 */
public class QueryConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(QueryConfigListener.class);

    private final IDatasetProvider datasetProvider;
    private final LoadMonitor loadMonitor;
    private IQueryConfig previousConfig;

    /**
     * @param initialConfig
     *            The initial query configuration
     * @param datasetProvider
     *            The dataset provider to notify of changes in query
     *            configuration
     * @param loadMonitor
     *            The load monitor to notify of changes in query configuration
     */
    public QueryConfigListener(IQueryConfig initialConfig,
            IDatasetProvider datasetProvider, LoadMonitor loadMonitor) {
        previousConfig = initialConfig;
        this.datasetProvider = datasetProvider;
        this.loadMonitor = loadMonitor;
    }

    @Override
    public void added(KeyValuePair added) {
        // An added key is handled as an update, so the first stored value is still compared with
        // the initial config.
        updated(added);
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            QueryConfig updatedConfig = new QueryConfig(updated.value);
            // Both consumers are notified only when equals reports a difference, the dataset
            // provider first and then the load monitor.
            if (!updatedConfig.equals(previousConfig)) {
                datasetProvider.updateQueryConfig(updatedConfig);
                loadMonitor.updateQueryConfig(updatedConfig);
            }
            // This is replaced even when equal, so later comparisons use the newest parsed value.
            previousConfig = updatedConfig;
        } catch (JSONException e) {
            // Unparsable JSON is only logged. previousConfig keeps the last good value.
            logger.error(Messages.getServerString("QueryConfigListener.json"), e); //$NON-NLS-1$
        }
    }

    /**
     * Removal leaves both consumers on their last config.
     */
    @Override
    public void removed(String removed) {
        // Do nothing
    }

}
