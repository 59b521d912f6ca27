/*
 * Answers the history-metrics framework's questions about configuration, datasets and scheduling,
 * using stores and attributes reached through the servlet context. Config lookups fetch a JSON
 * value from the config store by a typed key and wrap it in a pojo, giving null when the key is
 * absent. getFollowup and intervalElapsed decide, after an execution finishes, whether the
 * dimension enumeration execution is due, based on last successful run times recorded in the
 * metrics store. checkPreconditionsForExecution refuses metric runs while an initial index or
 * reindex is active on any TRS state entry.
 */
package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.history.util.ExecutionPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnection;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnectionKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public final class HistoryAdvisor implements IHistoryAdvisor
{
	/**
	 * Twelve hours: 12 × 60 × 60 × 1000 = 43,200,000 ms; an enumeration job whose last success is
	 * older than this gets rerun.
	 */
	private static final int ENUM_REFRESH_INTERVAL = 43200000;  // half a day in msec
		
	private static final Log logger = LogFactory.getLog(HistoryAdvisor.class.getName());
	
	private final ServletContext sc;
		
	/**
	 * Maps property ids accepted by getConfigurationPropertyValue to typed application config
	 * properties; filled once in the static block and only read afterwards.
	 */
	private static final Map<String, ConfigPropertyId<?>> idToConfigProp;
	
	static {
		idToConfigProp = new HashMap<String, ConfigPropertyId<?>>();
		idToConfigProp.put("lqe.history.queryTimeout", IAppConfig.LQE_HISTORY_METRIC_QUERY_TIMEOUT); //$NON-NLS-1$
	
	}
			
	/**
	 * The servlet context is the only instance state and every lookup goes through it, so null is
	 * rejected up front.
	 */
	public HistoryAdvisor(ServletContext sc)
	{
		if(sc == null)
			throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
			
		this.sc = sc;
	}
	
	/**
	 * Returns a fixed namespace string that does not depend on any configuration.
	 */
	public String getHistoryRootUrl() {
		return "http://galbenia.net/ns/lqe/metrics/gensym/"; //$NON-NLS-1$
	}
	
	/**
	 * A missing key yields null quietly, while any other failure, including a JSON parse error, is
	 * logged and also yields null.
	 */
	public IHistoryMetricConfig getMetricConfig(String id) {
		try {
			IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
			KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricConfigKey(id).toString());
			return new HistoryMetricConfig(kvp.value);
		} catch(KeyNotFoundException e) {
			return null;
		} catch(Throwable e) {
			logger.error(""/*nls_ignore*/, e);
		}
		return null;
	}
	
	/**
	 * Same lookup pattern as getMetricConfig, keyed by execution config id.
	 */
	public IHistoryMetricExecutionConfig getExecutionConfig(String id) {
		try {
			IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
			KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricExecutionConfigKey(id).toString());
			return new HistoryMetricExecutionConfig(kvp.value);
		} catch(KeyNotFoundException e) {
			return null;
		} catch(Throwable e) {
			logger.error(""/*nls_ignore*/, e);
		}
		return null;	
	}
	
	/**
	 * Providers come from a map stored as a servlet context attribute; a null name selects the
	 * entry registered under default.
	 */
	public IDatasetProvider getDataset(String name) {
		@SuppressWarnings("unchecked")
		Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
		return datasetProviders.get( name == null ? "default" : name ); /*nls_ignore*/
	}
	
	/**
	 * The dispatcher is read from the servlet context on each call rather than held in a field.
	 */
	public IDispatcher<HistoryMetric> getDispatcher() {
		@SuppressWarnings("unchecked")
		IDispatcher<HistoryMetric> dispatcher =
			(IDispatcher<HistoryMetric>)sc.getAttribute("lqe.history"); /*nls_ignore*/
		return dispatcher;
	}
	
	/**
	 * The percent sign acts as a wildcard in the key, matching every execution config; entries
	 * that fail to parse are logged and left out, so the set can be smaller than the match list.
	 */
	public Set<IHistoryMetricExecutionConfig> getAllExecutionConfigs() {
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);	
		List<KeyValuePair> kvps = lqeConfigReader.find(new HistoryMetricExecutionConfigKey("%").toString()); //$NON-NLS-1$
		Set<IHistoryMetricExecutionConfig> allConfigs = new HashSet<IHistoryMetricExecutionConfig>(kvps.size());
		for (KeyValuePair kvp : kvps) {
			try {
				allConfigs.add(new HistoryMetricExecutionConfig(kvp.value));
			} catch (JSONException e) {
				logger.error(""/*nls_ignore*/, e);
			}
		}
		return allConfigs;
	}
	
	/**
	 * Same lookup pattern as getMetricConfig, keyed by Cloudant connection id.
	 */
	public ICloudantConnection getCloudantConfig(String id) {
		try {
			IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
			KeyValuePair kvp = lqeConfigStore.get(new CloudantConnectionKey(id).toString());
			return new CloudantConnection(kvp.value);
		} catch(KeyNotFoundException e) {
			return null;
		} catch(Throwable e) {
			logger.error(""/*nls_ignore*/, e);
		}
		return null;		
	}
		
	/**
	 * The enumeration and date executions never trigger a follow-up, which keeps the dimension
	 * execution from rescheduling itself. For any other finished execution the shape job is
	 * checked first, then the type job. If either has no success within the refresh interval, the
	 * dimension execution config is returned, otherwise null.
	 */
	public IHistoryMetricExecutionConfig getFollowup(IHistoryMetricExecutionConfig finished) {
		if (!HistoryJobUtils.ENUM_JOBS_EXECUTION_ID.equals(finished.getId()) 
				&& !HistoryJobUtils.DATE_EXECUTION_ID.equals(finished.getId())) {
			IHealthMetricsKV metricsKV = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv");//$NON-NLS-1$
			long lastTimeRun = HistoryJobUtils.getLastTimeRun(metricsKV, HistoryJobUtils.RESOURCE_SHAPE_ENUM_DETAILS_ID, null, null);
			logger.trace(MessageFormat.format("Job {0} last ran at {1}", HistoryJobUtils.RESOURCE_SHAPE_ENUM_DETAILS_ID, lastTimeRun));
			if (intervalElapsed(lastTimeRun, ENUM_REFRESH_INTERVAL)) {
				logger.trace(MessageFormat.format("Job {0} needs to be run again", HistoryJobUtils.RESOURCE_SHAPE_ENUM_DETAILS_ID));
				return getExecutionConfig(HistoryJobUtils.ENUM_JOBS_EXECUTION_ID);
			}
			lastTimeRun = HistoryJobUtils.getLastTimeRun(metricsKV, HistoryJobUtils.RESOURCE_TYPE_ENUM_DETAILS_ID, null, null);
			logger.trace(MessageFormat.format("Job {0} last ran at {1}", HistoryJobUtils.RESOURCE_TYPE_ENUM_DETAILS_ID, lastTimeRun));
			if (intervalElapsed(lastTimeRun, ENUM_REFRESH_INTERVAL)) {
				logger.trace(MessageFormat.format("Job {0} needs to be run again", HistoryJobUtils.RESOURCE_TYPE_ENUM_DETAILS_ID));
				return getExecutionConfig(HistoryJobUtils.ENUM_JOBS_EXECUTION_ID);
			}
		}
		return null;
	}
	/**
	 * Treats -1, which getLastTimeRun returns when no successful run is recorded, as elapsed.
	 * Otherwise, with interval 43,200,000, a last run exactly 43,200,000 ms ago is not elapsed but
	 * one 43,200,001 ms ago is.
	 */
	private static boolean intervalElapsed(long lastTime, long interval) {
		if (lastTime != -1 && (System.currentTimeMillis() - lastTime) <= interval) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the application config afresh on each call, so store changes show up at once; a JSON
	 * error is logged at debug level and yields null.
	 */
	public Object getConfigurationPropertyValue(String propId) {
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		try {
			IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
			Object value = appConfig.get(idToConfigProp.get(propId));
			return value;
		} catch (JSONException e) {
			logger.debug("Error fetching app config", e); //$NON-NLS-1$
			return null;
		}
	}

	private static final String METRIC_WI_CLOSURE = "WorkItemClosure";
	private static final String METRIC_WI_CREATION = "WorkItemCreation";
	/**
	 * The two work item metrics are dated one day back: the GMT calendar is moved back one day of
	 * year, and since GMT has no daylight shift the result is exactly 86,400,000 ms before now.
	 * Every other metric gets the current time.
	 */
	public long getApplicableDateTime(String metricId) {
		if (METRIC_WI_CLOSURE.equals(metricId) || METRIC_WI_CREATION.equals(metricId)) {
			Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			return yesterday.getTimeInMillis();
		}
		return System.currentTimeMillis();
	}

	/**
	 * Scans every TRS state entry using wildcard keys; if any has initial indexing or a reindex
	 * running, the metric is refused with a localized message naming it. A store error is only
	 * logged, so execution is then allowed to proceed.
	 */
	public void checkPreconditionsForExecution(
			IHistoryMetricConfig metricConfig,
			IHistoryMetricExecutionConfig executionConfig)
			throws ExecutionPreconditionFailedException {
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
		try {
			List<KeyValuePair> trsStateKvps = lqeStateStore.find(new TrsStateCoreKey("%", "%").toString(), null, null); //$NON-NLS-1$ //$NON-NLS-2$
			final boolean fullIndexInProgress = DataSourceUtil.isOpInProgress(trsStateKvps, IOperation.OpType.INITIAL_INDEXING, IOperation.OpType.REINDEX);
			if (fullIndexInProgress) {
				throw new ExecutionPreconditionFailedException(
								MessageFormat.format(Messages.getServerString("HistoryAdvisor.indexInProgress"),
		                        metricConfig.getName()));
			}
		} catch (KeyValueStoreException e) {
			logger.error(e);
		}
	}
}
