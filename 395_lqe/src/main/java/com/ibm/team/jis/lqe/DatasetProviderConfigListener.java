/*
 * Applies changes to stored dataset-provider settings to a running dataset provider. Each added or
 * updated pair is parsed as a config and compared field by field with the last applied config.
 * Only settings that are present and differ are passed to the provider's setters, and then the new
 * config becomes the baseline. Removals are ignored, so the provider keeps its last values.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class DatasetProviderConfigListener implements IKVStoreChangeListener {

	/**
	 * Log output goes to the JtsRegistrationServlet logger category, not to one named after this
	 * class.
	 */
	private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);
	private final IDatasetProvider datasetProvider;
	/**
	 * The baseline for comparisons. It starts as the constructor's initialConfig and is replaced
	 * after each update that parses successfully.
	 */
	private IDatasetProviderConfig previousConfig;
	
	public DatasetProviderConfigListener(
			IDatasetProviderConfig initialConfig,
			IDatasetProvider datasetProvider) 
	{
		this.previousConfig = initialConfig;
		this.datasetProvider = datasetProvider;
	}
	
	@Override
	public void added(KeyValuePair added) {
		// An add is handled exactly like an update and compared against the current baseline.
		updated(added);
	}

	@Override
	public void removed(String keyRemoved) {
		// do nothing
	}
	
	@Override
	public void updated(KeyValuePair updated) {
		try {
			// If parsing throws JSONException, no setter runs and the baseline stays unchanged;
			// only an error is logged.
			DatasetProviderConfig updatedConfig = new DatasetProviderConfig(updated.value);
			Integer pFtsMaxClauses = previousConfig.getFtsMaxClauses(),
					uFtsMaxClauses = updatedConfig.getFtsMaxClauses();
			Boolean pHeapSuspensionEnabled = previousConfig.isHeapSuspensionEnabled(), 
					uHeapSuspensionEnabled = updatedConfig.isHeapSuspensionEnabled();
			Float pHeapUsageThreshold = previousConfig.getHeapUsageThreshold(),
					uHeapUsageThreshold = updatedConfig.getHeapUsageThreshold();
			Integer pMaxPendingWritebacks = previousConfig.getMaxPendingWritebacks(),
					uMaxPendingWritebacks = updatedConfig.getMaxPendingWritebacks();
			Long pMetricsGraphCountPeriod = previousConfig.getMetricsGraphCountPeriod(),
					uMetricsGraphCountPeriod = updatedConfig.getMetricsGraphCountPeriod();
			Boolean pStackSuspensionEnabled = previousConfig.isStackSuspensionEnabled(), 
					uStackSuspensionEnabled = updatedConfig.isStackSuspensionEnabled();
			Integer pSuspendTimeout = previousConfig.getSuspendTimeout(),
					uSuspendTimeout = updatedConfig.getSuspendTimeout();
			
			// A null new value never clears a provider setting. For example, with a previous value
			// of 1024, an update of 2048 calls the setter. An update that omits the field is
			// skipped, yet it still becomes the baseline with null, so a later 1024 counts as
			// changed and is applied.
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
			// The baseline is replaced even when some fields were null, so the next comparison is
			// made against this config as stored.
			this.previousConfig = updatedConfig;
		} catch(JSONException e) {
			logger.error(Messages.getServerString("DatasetProviderConfigListener.json0"), e); //$NON-NLS-1$
		}
	}

}
