/*
 * Reacts to key-value store notifications about dataset provider settings by parsing the new JSON
 * value and comparing nine settings against the last configuration seen. Each setting that is
 * present in the new value and differs from before is pushed to every dataset provider registered
 * in the servlet context under "lqe.indexDatasetProviders". The baseline is seeded by the
 * constructor and replaced after each successful parse, so each notification is compared with the
 * previous one. Additions are handled exactly like updates, removals are ignored, and a JSON parse
 * failure is logged and leaves the baseline unchanged.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class DatasetProviderConfigListener implements IKVStoreChangeListener {

    private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);

    /**
     * Baseline for change detection. It is replaced after every successful parse, even when no
     * providers are registered, so a value that arrives before the providers map exists is not
     * re-applied later unless it changes again.
     */
    private IDatasetProviderConfig previousConfig = null;
    private ServletContext sc;

    public DatasetProviderConfigListener(IDatasetProviderConfig initialConfig, ServletContext sc) {
        previousConfig = initialConfig;
        this.sc = sc;
    }

    @Override
    public void added(KeyValuePair added) {
        // A first appearance of the key goes through the same comparison, so values that differ
        // from the initial configuration are applied right away.
        updated(added);
    }

    /**
     * Removing the key changes nothing: providers keep their current settings and the baseline
     * stays as it was.
     */
    @Override
    public void removed(String keyRemoved) {
    }

    @Override
    public void updated(KeyValuePair updated) {
        try {
            // If the value is not valid JSON, a JSONException jumps straight to the catch,
            // skipping every setter and the baseline update.
            DatasetProviderConfig updatedConfig = new DatasetProviderConfig(updated.value);
            // The previous values come from the untyped get and are cast, while the updated ones
            // come from the typed getter. Only JSONException is caught, so a ClassCastException
            // here propagates to the caller.
            Integer pFtsMaxClauses = (Integer) previousConfig.get(IDatasetProviderConfig.LQE_FTS_MAX_CLAUSES);
            Integer uFtsMaxClauses = updatedConfig.get(IDatasetProviderConfig.LQE_FTS_MAX_CLAUSES);
            Boolean pHeapSuspensionEnabled = (Boolean) previousConfig.get(IDatasetProviderConfig.LQE_TDB_HEAP_SUSPENSION_ENABLED);
            Boolean uHeapSuspensionEnabled = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_HEAP_SUSPENSION_ENABLED);
            Float pHeapUsageThreshold = (Float) previousConfig.get(IDatasetProviderConfig.LQE_TDB_HEAP_USAGE_THRESHOLD);
            Float uHeapUsageThreshold = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_HEAP_USAGE_THRESHOLD);
            Integer pMaxPendingWritebacks = (Integer) previousConfig.get(IDatasetProviderConfig.LQE_TDB_MAX_PENDING_WRITEBACKS);
            Integer uMaxPendingWritebacks = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_MAX_PENDING_WRITEBACKS);
            Long pMetricsGraphCountPeriod = (Long) previousConfig.get(IDatasetProviderConfig.LQE_METRICS_GRAPH_COUNT_PERIOD);
            Long uMetricsGraphCountPeriod = updatedConfig.get(IDatasetProviderConfig.LQE_METRICS_GRAPH_COUNT_PERIOD);
            Boolean pStackSuspensionEnabled = (Boolean) previousConfig.get(IDatasetProviderConfig.LQE_TDB_STACK_SUSPENSION_ENABLED);
            Boolean uStackSuspensionEnabled = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_STACK_SUSPENSION_ENABLED);
            Integer pSuspendTimeout = (Integer) previousConfig.get(IDatasetProviderConfig.LQE_TDB_SUSPEND_TIMEOUT_SECONDS);
            Integer uSuspendTimeout = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_SUSPEND_TIMEOUT_SECONDS);
            Boolean pRemoveTempProperties = (Boolean) previousConfig.get(IDatasetProviderConfig.LQE_TDB_REMOVE_TEMP_PROPERTIES);
            Boolean uRemoveTempProperties = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_REMOVE_TEMP_PROPERTIES);
            Boolean pFilterInternalProperties = (Boolean) previousConfig.get(IDatasetProviderConfig.LQE_TDB_FILTER_INTERNAL_PROPERTIES);
            Boolean uFilterInternalProperties = updatedConfig.get(IDatasetProviderConfig.LQE_TDB_FILTER_INTERNAL_PROPERTIES);

            // The providers map is read again on every notification, so providers registered after
            // this listener was built are still reached.
            @SuppressWarnings("unchecked")
            Map<String,IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders");

            if (datasetProviders != null) {
                for (IDatasetProvider datasetProvider : datasetProviders.values()) {

                    // Same rule for all nine settings. A null updated value means the key is
                    // absent, and the provider keeps its setting. A null previous value counts as
                    // a change. Example: previous 1024, updated 1024 is skipped; updated 2048
                    // calls setFtsMaxClauses(2048) on every provider.
                    if (uFtsMaxClauses != null && !uFtsMaxClauses.equals(pFtsMaxClauses)) {
                        datasetProvider.setFtsMaxClauses(uFtsMaxClauses);
                    }
                    if (uHeapSuspensionEnabled != null && !uHeapSuspensionEnabled.equals(pHeapSuspensionEnabled)) {
                        datasetProvider.setHeapSuspensionEnabled(uHeapSuspensionEnabled);
                    }
                    if (uHeapUsageThreshold != null && !uHeapUsageThreshold.equals(pHeapUsageThreshold)) {
                        datasetProvider.setHeapUsageThreshold(uHeapUsageThreshold);
                    }
                    if (uMaxPendingWritebacks != null && !uMaxPendingWritebacks.equals(pMaxPendingWritebacks)) {
                        datasetProvider.setMaxPendingWritebacks(uMaxPendingWritebacks);
                    }
                    if (uMetricsGraphCountPeriod != null && !uMetricsGraphCountPeriod.equals(pMetricsGraphCountPeriod)) {
                        datasetProvider.setMetricsGraphCountPeriod(uMetricsGraphCountPeriod);
                    }
                    if (uStackSuspensionEnabled != null && !uStackSuspensionEnabled.equals(pStackSuspensionEnabled)) {
                        datasetProvider.setStackSuspensionEnabled(uStackSuspensionEnabled);
                    }
                    if (uSuspendTimeout != null && !uSuspendTimeout.equals(pSuspendTimeout)) {
                        datasetProvider.setSuspendTimeout(uSuspendTimeout);
                    }
                    if (uRemoveTempProperties != null && !uRemoveTempProperties.equals(pRemoveTempProperties)) {
                        datasetProvider.setRemoveTempProperties(uRemoveTempProperties);
                    }
                    if (uFilterInternalProperties != null && !uFilterInternalProperties.equals(pFilterInternalProperties)) {
                        datasetProvider.setFilterInternalProperties(uFilterInternalProperties);
                    }
                }
            }


            // Advances the baseline only after a successful parse; the next notification is
            // compared with this value.
            previousConfig = updatedConfig;

        } catch (JSONException e) {
            logger.error(Messages.getServerString("DatasetProviderConfigListener.json0"), e);
        }
    }

}
