/*
 * Builds the built-in history metric configurations from classpath resources and brings stored
 * configurations in line with them. Twelve metric query configs come from a map of id to message
 * key, and each loads a .sparql and a .ttl resource named after its id. Two enumeration queries
 * load only a .sparql. The sync method rebuilds these defaults and indexes them by id. It then
 * walks the stored metric configs, copies over any differing shape or query, and writes each
 * changed entry back with the version it was read at.
 */
package com.ibm.team.jis.lqe.history.jobs;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class MetricConfigFactory {
	
	private final static Log logger = LogFactory.getLog(MetricConfigFactory.class);

	/**
	 * Keys serve as both metric ids and resource base names. Values are message keys resolved to
	 * display names. As a HashMap, its iteration order, and so the order of the returned list's
	 * first entries, is unspecified.
	 */
	private static Map<String, String> configIdToNameKey = new HashMap<String, String>();
	static {
		configIdToNameKey.put("Date", "JobConfigFactory.date");
		configIdToNameKey.put("WorkItemTotals", "JobConfigFactory.workItemTotals");
		configIdToNameKey.put("WorkItemCreation", "JobConfigFactory.workItemCreation");
		configIdToNameKey.put("WorkItemClosure", "JobConfigFactory.workItemClosure");
		configIdToNameKey.put("TestCaseTotals", "JobConfigFactory.testCaseTotals");
		configIdToNameKey.put("TestCaseProjectTotals", "JobConfigFactory.testCaseProjectTotals");
		configIdToNameKey.put("TestCaseResultTotals", "JobConfigFactory.testCaseResultTotals");
		configIdToNameKey.put("TestCaseExecutionRecordTotals", "JobConfigFactory.testCaseExecutionRecordTotals");
		configIdToNameKey.put("TestCaseResultIterationTotals", "JobConfigFactory.testCaseResultIterationTotals");
		configIdToNameKey.put("RequirementTotals", "JobConfigFactory.requirementTotals");
		configIdToNameKey.put("RequirementTotalsWithTestPlan", "JobConfigFactory.requirementWithTestPlanTotals");
		configIdToNameKey.put("RequirementWithCollectionTotals", "JobConfigFactory.requirementWithCollectionTotals");
	}

	public static List<HistoryMetricConfig> getDefaultMetricConfigs() throws IOException {
		// Sized for the map entries only, so the list grows when the two enumeration configs are
		// appended.
		List<HistoryMetricConfig> configs = new ArrayList<HistoryMetricConfig>(configIdToNameKey.size());
		for (Map.Entry<String, String> entry : configIdToNameKey.entrySet()) {
			configs.add(newMetricConfig(entry.getKey(), Messages.getServerString(entry.getValue())));
		}

		// Enumeration configs pass null where metric configs pass the .ttl shape, so syncing never
		// replaces a stored shape for these two ids.
		configs.add(
				new HistoryMetricConfig("ResourceShapeEnumDetails",
						Messages.getServerString("JobConfigFactory.enumResourceShapes"),
						IOUtils.toString(MetricConfigFactory.class.getResourceAsStream("ResourceShapeEnumDetails.sparql")),
						null, IHistoryMetricConfig.MetricConfigType.ENUMERATION_QUERY));

		configs.add(
				new HistoryMetricConfig("ResourceTypeEnumDetails",
						Messages.getServerString("JobConfigFactory.enumResourceTypes"),
						IOUtils.toString(MetricConfigFactory.class.getResourceAsStream("ResourceTypeEnumDetails.sparql")),
						null, IHistoryMetricConfig.MetricConfigType.ENUMERATION_QUERY));

		return configs;
	}

	/**
	 * If an existing metric configuration in the config store is out of date with respect to the default config (stored in resources),
	 * then update it with the values from the default config.
	 *
	 * @param lqeConfigStore
	 * @throws IOException
	 */
	public static void syncDefaultMetricConfigs(IKeyValueStore<ConfigStoreId> lqeConfigStore) throws IOException {
		List<HistoryMetricConfig> defaultConfigs = getDefaultMetricConfigs();
		// Ids are distinct across the defaults, so no entry here replaces another.
		Map<String, HistoryMetricConfig> defaultConfigMap = new HashMap<String, HistoryMetricConfig>();
		for (HistoryMetricConfig config : defaultConfigs) {
			defaultConfigMap.put(config.getId(), config);
		}

		// The key built from "%" is the lookup pattern handed to find, and the other two arguments
		// are left null.
		for (KeyValuePair kvp : lqeConfigStore.find(
				new HistoryMetricConfigKey("%").toString(), null, null)) {
			try {
				HistoryMetricConfig existing = new HistoryMetricConfig(kvp.value);
				HistoryMetricConfig defaultConfig = defaultConfigMap.get(existing.getId());

				// Stored configs whose id has no default are left as they are.
				if (defaultConfig != null) {
					boolean updated = false;

					// A null default field means the stored value is kept. Comparing from the
					// default side means a null stored value counts as different and is
					// overwritten.
					if ((defaultConfig.getResourceShape() != null) && (!defaultConfig.getResourceShape().equals(existing.getResourceShape()))) {
						logger.trace(MessageFormat.format("Updating the resource shape of metric {0} from {1} to {2}", existing.getId(), existing.getResourceShape(), defaultConfig.getResourceShape()));
						existing.setResourceShape(defaultConfig.getResourceShape());
						updated = true;
					}

					if ((defaultConfig.getSparql() != null) && (!defaultConfig.getSparql().equals(existing.getSparql()))) {
						logger.trace(MessageFormat.format("Updating the sparql of metric {0} from {1} to {2}", existing.getId(), existing.getSparql(), defaultConfig.getSparql()));
						existing.setSparql(defaultConfig.getSparql());
						updated = true;
					}

					// Writes only when a field changed. Passing the version read with the entry
					// means a concurrent change makes set fail, and that failure is logged without
					// stopping the loop.
					if (updated) {
						try {
							lqeConfigStore.set(new HistoryMetricConfigKey(existing.getId()).toString(), existing.toBytes(), kvp.version);
						} catch (KeyNotFoundException | VersionMismatchException e) {
							logger.error(MessageFormat.format("Could not update metric {0}.", existing.getId()), e);
						}
					}
				} else {
					logger.trace(MessageFormat.format("Metric config {0} does not exist in the set of default metrics and will not be updated.", existing.getId()));
				}
			} catch (JSONException e) {
				logger.error(MessageFormat.format("Could not read metric value for key {0}.", kvp.key), e);
			}
		}
	}
	
	/**
	 * The id doubles as the resource base name, relative to this class's package; for example,
	 * "WorkItemTotals" loads WorkItemTotals.sparql as the query and WorkItemTotals.ttl as the
	 * shape.
	 */
	public static HistoryMetricConfig newMetricConfig(String id, String name) throws IOException {
		
		return new HistoryMetricConfig
				(id,
				 name,  
				 IOUtils.toString(MetricConfigFactory.class.getResourceAsStream(id + ".sparql")), 
				 IOUtils.toString(MetricConfigFactory.class.getResourceAsStream(id + ".ttl")), 
				 IHistoryMetricConfig.MetricConfigType.METRIC_QUERY);
	}
}
