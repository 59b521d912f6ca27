/*
 * Publishes item count metrics as MBeans on each scheduled run while its single switch is on.
 * runTask reads the switch into a map for updateApplicationMetrics. That method lazily creates an
 * ItemCountMetrics holder, collects the counts from IApplicationMetricsService inside a tracked
 * scenario instance, and refreshes the MBeans. When the switch is off, an existing holder is
 * cleaned up and cleared.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.serviceability.metrics.IApplicationMetricsService;
import com.ibm.team.repository.service.internal.serviceability.metrics.ItemCountData;
import com.ibm.team.repository.service.internal.serviceability.metrics.ItemCountMetrics;
import com.ibm.team.repository.service.serviceability.IScenarioService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class ItemCountMetricsCollectorTask extends AbstractAutoScheduledTask {
	
    /**
     * Non-null from the first enabled run until the switch is turned off; kept across runs.
     */
    private ItemCountMetrics itemCountMetrics = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(ItemCountMetricsCollectorTask.class);

	public ItemCountMetricsCollectorTask() {
	}
	
	@Override
	public String getTaskId() {
		return "ItemCountMetricsCollectorTask";
	}
	
	@Override
	protected void activate() {
		super.activate();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		Map<String, Boolean> configProperties = new HashMap<String, Boolean> (1);
		configProperties.put("ItemCountMetricsCollectorTask.enableItemCountMetricsMBean", getBooleanConfigProperty("ItemCountMetricsCollectorTask.enableItemCountMetricsMBean"));
		
		updateApplicationMetrics(configProperties);
	}
	
	private void updateApplicationMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
		String applicationIdentifier = getApplicationIdentifier();
		
		if (configProperties.get("ItemCountMetricsCollectorTask.enableItemCountMetricsMBean")) {
			if (itemCountMetrics == null) {
				itemCountMetrics = new ItemCountMetrics(applicationIdentifier);
			}
			IApplicationMetricsService appMetricsService = getService(IApplicationMetricsService.class);
			
			// Collect the item counts inside a tracked scenario instance
			IScenarioService service = getService(IScenarioService.class);
			// The instance id returned here is passed back to scenarioInstanceEnded under the same
			// scenario name to close this instance.
			ScenarioRestService.ScenarioInstanceBean bean = service.startingScenarioInstance("Collect_Item_Count_Metrics");		
			List<ItemCountData> data = appMetricsService.getItemCountData();
			service.scenarioInstanceEnded("Collect_Item_Count_Metrics", bean.getScenarioInstanceId());
			
			// MBeans are updated after the scenario ends, so the tracked interval covers only the
			// data collection.
			itemCountMetrics.createAndUpdateMBeans(data);
		} else {
			if (itemCountMetrics != null) {
				itemCountMetrics.cleanup();
				itemCountMetrics = null;
			}
		}
	}

	/**
	 * Produces "_host_port_path" from the public repository URL with spaces and colons turned into
	 * underscores and no node id. A malformed URL is logged and rethrown as
	 * TeamRepositoryException.
	 */
	private String getApplicationIdentifier() throws TeamRepositoryException {
		String result = null;
		try {
			URL url = new URL(getPublicRepositoryURL());
			result = new StringBuilder("_").append(url.getHost()).append("_").append(url.getPort()).append("_")
					.append(UriUtil.trimSlashes(url.getPath())).toString();

			result = result.replaceAll("[ :]", "_");
			return result;
		}
		catch (MalformedURLException e) {
			LOGGER.error("Could not get application identifier", e);
			throw new TeamRepositoryException(e);
		}
	}
}
