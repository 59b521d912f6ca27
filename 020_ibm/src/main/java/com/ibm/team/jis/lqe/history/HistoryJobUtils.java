package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionScheduler;
import com.ibm.team.integration.lqe.lib.history.schedule.DailySchedule;
import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfigKey;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.history.jobs.MetricConfigFactory;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Ids shared by the history scheduler, plus helpers that seed and check the built-in history
 * executions.
 */
public class HistoryJobUtils {
	
	public static final String DATE_EXECUTION_ID = "date_execution";
	public static final String ENUM_JOBS_EXECUTION_ID = "dimension_execution";
	public final static String RESOURCE_TYPE_ENUM_DETAILS_ID = "ResourceTypeEnumDetails";
	public final static String RESOURCE_SHAPE_ENUM_DETAILS_ID = "ResourceShapeEnumDetails";
	private static final Log logger = LogFactory.getLog(HistoryJobUtils.class);

	/**
	 * A null argument becomes the "%" wildcard. Only the first returned metric is examined. Its
	 * endTime is returned only when its status is "success". Any other status, a non-string value,
	 * malformed JSON or no result gives -1.
	 */
	public static long getLastTimeRun(IHealthMetricsKV metricsKV, String jobId, String gc, String executionId) {
		LinkedHashMap<String, String> historyMetricParams = new LinkedHashMap<String, String>();
		historyMetricParams.put("jobId", jobId == null ? "%" : jobId); //$NON-NLS-1$
		historyMetricParams.put("gc", gc == null ? "%" : gc); //$NON-NLS-1$
		historyMetricParams.put("executionId", executionId == null ? "%" : executionId); //$NON-NLS-1$
		LinkedHashMap<String, Object> historyMetrics = null;
		historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, 1);
		long lastRun = -1;
		if (historyMetrics.size() > 0) {
			Object obj = historyMetrics.values().iterator().next();
			if (obj instanceof String) {
				try {
					JSONObject metricJson = new JSONObject((String) obj);
					String status = metricJson.getString("status");
					if ("success".equals(status)) {
						lastRun = metricJson.getLong("endTime");
					}
				} catch (JSONException je) { // malformed metric, treat as never run
				}
			}
		}
		return lastRun;
	}
	
	/**
	 * Schedules the date execution to run now if it has no recorded successful run or has missed a
	 * scheduled run; otherwise, does nothing. A disabled date schedule is first reset to the default.
	 * 
	 * @param lqeConfigStore The configuration KV store.
	 * @param jobScheduler The job scheduler service.
	 * @param metricsKV The metrics KV store.
	 */
	public static void checkDateJobStatus(IKeyValueStore<ConfigStoreId> lqeConfigStore, 
			IHistoryMetricExecutionScheduler jobScheduler, IHealthMetricsKV metricsKV) {
		
		IHistoryMetricExecutionConfig dateConfig = null;
		try {
			KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricExecutionConfigKey(DATE_EXECUTION_ID).toString());
			dateConfig = new HistoryMetricExecutionConfig(kvp.value);
		} catch (KeyNotFoundException e) {
			logger.debug("Date execution config not found; metrics have not been configured on this system.");
		} catch (KeyValueStoreException e) {
			logger.debug("An error has occurred while fetching the date execution config.", e);
		} catch (JSONException e) {
			logger.debug("An error has occurred while fetching the date execution config.", e);
		}
		
		if (dateConfig != null) {
			ISchedule schedule = dateConfig.getSchedule();
			// A disabled date schedule is overwritten with the enabled default, discarding
			// whatever was stored. If the reset fails, the disabled schedule stays in use for the
			// decision below.
			if (schedule != null && !schedule.enabled()) {
				// update the config to the latest version
				try {
					HistoryMetricExecutionConfig dateExecutionConfig = createDateExecutionConfig();
					updateExecutionConfig(lqeConfigStore, dateExecutionConfig);
					// get the updated config
					KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricExecutionConfigKey(DATE_EXECUTION_ID).toString());
					dateConfig = new HistoryMetricExecutionConfig(kvp.value);
					schedule = dateConfig.getSchedule();
				} catch (KeyNotFoundException e) {
					logger.debug("Date execution config not found; metrics have not been configured on this system.");
				} catch (KeyValueStoreException e) {
					logger.debug("An error has occurred while updating the date execution config.", e);
				} catch (JSONException e) {
					logger.debug("An error has occurred while updating the date execution config.", e);
				}
			}
			long lastRun = getLastTimeRun(metricsKV, null, null, DATE_EXECUTION_ID);
			logger.trace(MessageFormat.format("Last successful date job ran at {0}", lastRun));
			boolean runNow = false;
			// Runs at once only when the next scheduled time after the last success has already
			// passed. A nextTime of -1 never triggers a run here.
			if (lastRun != -1 && schedule != null) {
				long nextTime = schedule.nextTime(lastRun);
				logger.trace(MessageFormat.format("Date job is next scheduled to run at {0}", nextTime));
				if (nextTime != -1 && nextTime < System.currentTimeMillis()) {
					logger.trace("Date job missed a scheduled execution");
					runNow = true;
				}
			} else {
				// No recorded success, or no schedule at all, always schedules an immediate run.
				runNow = true;
				logger.trace("Could not find a previous success status for the Date job.");
			}
			
			if (runNow) {
				jobScheduler.scheduleNow(DATE_EXECUTION_ID);
			}
		}
	}
	/**
	 * Create the default, date and dimension execution configurations and the accompanying job configurations.
	 * 
	 * @param lqeConfigStore
	 *        the store to create default artifacts in
	 * @throws KeyValueStoreException
	 * @throws IOException 
	 */
	public static void createOOTBHistoricalMetricArtifacts(IKeyValueStore<ConfigStoreId> lqeConfigStore)
		throws JSONException, IOException
	{
		// Job configs are stored before the executions that list them. Every write is
		// add-if-absent, so repeating this keeps any existing jobs and executions unchanged.
		final HistoryMetricExecutionConfig dateExecutionConfig = createDateExecutionConfig();
		final String name = DataPartitionConfigKey.HISTORY_KEY.getName();	// Set the execution to run its jobs on the HISTORY tdb
		String query = DataPartitionConfigKey.DEFAULT_KEY.getName();		// Set it to run its queries on the DEFAULT tdb
		
		// The dimension execution has no schedule. It only runs when something else requests it,
		// such as HistoryAdvisor.getFollowup.
		final HistoryMetricExecutionConfig dimensionExecutionConfig =
			new HistoryMetricExecutionConfig(ENUM_JOBS_EXECUTION_ID,
									null,	// no schedule
									query,
									name,
									null,	// no prior execution
									Messages.getServerString("SetupHistoryServlet.enumConfigName"));//$NON-NLS-1$

		// add jobIds to dimension config
	
		dimensionExecutionConfig.getEnabledJobIds().add(RESOURCE_SHAPE_ENUM_DETAILS_ID);
		dimensionExecutionConfig.getEnabledJobIds().add(RESOURCE_TYPE_ENUM_DETAILS_ID);
		dimensionExecutionConfig.getGlobalConfigurations().add("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration");
		// Create the default execution configuration with schedule disabled
		final DailySchedule disabledMidnightSchedule =
			new DailySchedule(false,	// disabled
			                  0, 0,	// midnight
			                  EnumSet.allOf(DailySchedule.WeekDay.class));
		HistoryMetricExecutionConfig defaultExecutionConfig;
		try {
			defaultExecutionConfig = new HistoryMetricExecutionConfig(URLEncoder.encode("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration", "UTF-8"),
			                                                       disabledMidnightSchedule,
			                                                       query,
			                                                       name,
			                                                       null,	// no prior execution
			                                                       Messages.getServerString("SetupHistoryServlet.defaultConfigName"));//$NON-NLS-1$
		} catch (UnsupportedEncodingException e1) {
			// should never get thrown, this is a template we create.
			throw new IllegalStateException();
		}
		// Add the default no configuration to the execution configuration
		defaultExecutionConfig.getGlobalConfigurations().add("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration");
		
		// Get the default metric definitions and add jobs to the execution
		for(HistoryMetricConfig job : MetricConfigFactory.getDefaultMetricConfigs()) {
			createJob(lqeConfigStore, job);
			// Date runs in its own execution and HistoryStats in none of these. Only METRIC_QUERY
			// jobs join the default execution.
			if (!"Date".equals(job.getId()) && !"HistoryStats".equals(job.getId())){
				if (job.getType() == IHistoryMetricConfig.MetricConfigType.METRIC_QUERY) {
					defaultExecutionConfig.getEnabledJobIds().add(job.getId());
				}
			}
		}
		// Create the default execution config
		HistoryJobUtils.createExecutionConfig(lqeConfigStore, defaultExecutionConfig);
		// Create the date execution config
		HistoryJobUtils.createExecutionConfig(lqeConfigStore, dateExecutionConfig);
		// Create the dimension execution config
		HistoryJobUtils.createExecutionConfig(lqeConfigStore, dimensionExecutionConfig);
	}
		
	/**
	 * Create the configuration for the "Date" job execution
	 * @return the execution configuration
	 */
	private static HistoryMetricExecutionConfig createDateExecutionConfig() {
		// Enabled, daily at 00:00 on every weekday. checkDateJobStatus also uses this config to
		// replace a disabled date schedule.
		final String name = DataPartitionConfigKey.HISTORY_KEY.getName();	// Partition name
		String query = DataPartitionConfigKey.DEFAULT_KEY.getName();		// Partition to query
		final DailySchedule enabledMidnightSchedule =
			new DailySchedule(true,		// enabled
			                  0, 0,	// midnight
			                  EnumSet.allOf(DailySchedule.WeekDay.class));
		HistoryMetricExecutionConfig dateExecutionConfig = new HistoryMetricExecutionConfig(DATE_EXECUTION_ID,
			                                                       enabledMidnightSchedule,
			                                                       query,
			                                                       name,
			                                                       null,	// no prior execution
			                                                       Messages.getServerString("SetupHistoryServlet.dateConfigName"));//$NON-NLS-1$
		// Add the Date jobIds to the execution
		dateExecutionConfig.getEnabledJobIds().add("Date");
		// Add the local default no configuration
		dateExecutionConfig.getGlobalConfigurations().add("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration");
		return dateExecutionConfig;
	}
	
	/**
	 * Create an execution configuration. Does nothing if a configuration with the same id already exists.
	 * 
	 * @param lqeConfigStore
	 * @param executionConfig
	 * @throws KeyValueStoreException
	 * @throws JSONException 
	 */
	private static void createExecutionConfig(IKeyValueStore<ConfigStoreId> lqeConfigStore,
		HistoryMetricExecutionConfig executionConfig) throws KeyValueStoreException, JSONException {
		// Only KeyAlreadyExistsException is swallowed. Other store errors reach the caller.
		try {
			final String key = new HistoryMetricExecutionConfigKey(executionConfig.getId()).toString();
			lqeConfigStore.add(key.toString(), executionConfig.toBytes());
		} catch (KeyAlreadyExistsException eek) {
			// ignore it
		}
	}
	
	/**
	 * Update an execution configuration. Does the operation regardless if there is already an configuration using
	 * same name already.
	 * 
	 * @param lqeConfigStore
	 * @param executionConfig
	 * @throws KeyValueStoreException
	 * @throws JSONException 
	 */
	private static void updateExecutionConfig(IKeyValueStore<ConfigStoreId> lqeConfigStore,
		HistoryMetricExecutionConfig executionConfig) throws KeyValueStoreException, JSONException {
		// Every KeyValueStoreException from forceSet is swallowed. A caller that reads the key
		// back may therefore still see the old value.
		try {
			final String key = new HistoryMetricExecutionConfigKey(executionConfig.getId()).toString();
			lqeConfigStore.forceSet(key.toString(), executionConfig.toBytes());
		} catch (KeyValueStoreException e) {
			// ignore it
		}
	}

	
	/**
	 * Create a new job config. Do nothing if one already exists with the same metric name
	 * @param lqeConfigStore the store to create the config in
	 * @param job the job config to create
	 * @throws KeyValueStoreException
	 * @throws JSONException 
	 */
	private static void createJob(IKeyValueStore<ConfigStoreId> lqeConfigStore, HistoryMetricConfig job)
		throws KeyValueStoreException, JSONException {
		// An existing job config is kept as stored, so changed default definitions never replace
		// it.
		try {
			final String key = new HistoryMetricConfigKey(job.getId()).toString();
			lqeConfigStore.add(key.toString(), job.toBytes());
		} catch (KeyAlreadyExistsException eek) {
			// ignore it
		}
	}
}
