/*
 * Publishes application-level metrics (project summary, per-project data, contributors and work
 * items) as MBeans on each scheduled run, plus cluster member data on clustered servers. runTask
 * reads five boolean switches into a map that updateApplicationMetrics consumes. Each enabled
 * switch lazily creates its holder in an instance field and refreshes it with data from
 * IApplicationMetricsService or IClusterMemberService. Each disabled switch cleans up and clears
 * an existing holder. Holders persist across runs and share one identifier derived from the public
 * repository URL.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.serviceability.metrics.ClusterMemberMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.ContributorsMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.IApplicationMetricsService;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectData;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectSummaryData;
import com.ibm.team.repository.service.internal.serviceability.metrics.ProjectSummaryMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.WorkItemsData;
import com.ibm.team.repository.service.internal.serviceability.metrics.WorkItemsMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class CommonMetricsCollectorTask extends AbstractAutoScheduledTask {

	/**
	 * A null holder means its metrics are off or not yet built; a non-null holder is cleaned up
	 * before being cleared.
	 */
	private ContributorsMetrics contributorMetrics = null;
	private ProjectMetrics projectMetrics =null;
	private ProjectSummaryMetrics projectSummaryMetrics = null;
	private WorkItemsMetrics workItemsMetrics = null;
    private ClusterMemberMetrics clusterMemberMetrics = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonMetricsCollectorTask.class);

	public CommonMetricsCollectorTask() {
	}
	
	@Override
	public String getTaskId() {
		return "CommonMetricsCollectorTask";
	}
	
	@Override
	protected void activate() {
		super.activate();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		// Keys must match the strings looked up in updateApplicationMetrics. The switches are read
		// fresh on every run, so toggling a property takes effect at the next run.
		Map<String, Boolean> configProperties = new HashMap<String, Boolean> (1);
		configProperties.put("CommonMetricsCollectorTask.enableWorkItemMetricsMBean", getBooleanConfigProperty("CommonMetricsCollectorTask.enableWorkItemMetricsMBean"));
		configProperties.put("CommonMetricsCollectorTask.enableContributorMetricsMBean", getBooleanConfigProperty("CommonMetricsCollectorTask.enableContributorMetricsMBean"));
		configProperties.put("CommonMetricsCollectorTask.enableProjectMetricsMBean", getBooleanConfigProperty("CommonMetricsCollectorTask.enableProjectMetricsMBean"));
		configProperties.put("CommonMetricsCollectorTask.enableProjectSummaryMetricsMBean", getBooleanConfigProperty("CommonMetricsCollectorTask.enableProjectSummaryMetricsMBean"));
		configProperties.put("CommonMetricsCollectorTask.enableClusterMemberDataMetricsMBean", getBooleanConfigProperty("CommonMetricsCollectorTask.enableClusterMemberDataMetricsMBean"));
		
		updateApplicationMetrics(configProperties);
	}
	
	/**
	 * Blocks run in a fixed order: project summary, projects, contributors, work items, then
	 * cluster members. An exception in an earlier block stops the later ones for this run.
	 */
	private void updateApplicationMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
		// Unlike ClusterMetricsTask, this identifier never includes a node id, so it depends only
		// on the public repository URL.
		String applicationIdentifier = getApplicationIdentifier();
		
		if (configProperties.get("CommonMetricsCollectorTask.enableProjectSummaryMetricsMBean")) {
			if (projectSummaryMetrics == null) {
				projectSummaryMetrics = new ProjectSummaryMetrics(applicationIdentifier);
			}
			IApplicationMetricsService metricsService = getService(IApplicationMetricsService.class);
			ProjectSummaryData info =  metricsService.getProjectSummaryMetrics();
			projectSummaryMetrics.createAndUpdateMBeans(info);
		} else {
			if (projectSummaryMetrics != null) {
				projectSummaryMetrics.cleanup();
				projectSummaryMetrics = null;
			}
		}

		if (configProperties.get("CommonMetricsCollectorTask.enableProjectMetricsMBean")) {
			if (projectMetrics == null) {
				projectMetrics = new ProjectMetrics(applicationIdentifier);
			}
			IApplicationMetricsService metricsService = getService(IApplicationMetricsService.class);
			List<ProjectData> projData =  metricsService.getProjectMetrics();
			projectMetrics.createAndUpdateMBeans(projData);
		} else {
			if (projectMetrics != null) {
				projectMetrics.cleanup();
				projectMetrics = null;
			}
		}


		if (configProperties.get("CommonMetricsCollectorTask.enableContributorMetricsMBean")) {
			if (contributorMetrics == null) {
				contributorMetrics = new ContributorsMetrics(applicationIdentifier);
			}
			IApplicationMetricsService metricsService = getService(IApplicationMetricsService.class);
			com.ibm.team.repository.service.internal.serviceability.metrics.ContributorsData info =  metricsService.getContributorsMetrics();
			contributorMetrics.createAndUpdateMBeans(info);
		} else {
			if (contributorMetrics != null) {
				contributorMetrics.cleanup();
				contributorMetrics = null;
			}
		}

		if (configProperties.get("CommonMetricsCollectorTask.enableWorkItemMetricsMBean")) {
			if (workItemsMetrics == null) {
				workItemsMetrics = new WorkItemsMetrics(applicationIdentifier);
			}
			IApplicationMetricsService metricsService = getService(IApplicationMetricsService.class);
			List<WorkItemsData> info =  metricsService.getWorkItemMetrics();
			workItemsMetrics.createAndUpdateMBeans(info);
		} else {
			if (workItemsMetrics != null) {
				workItemsMetrics.cleanup();
				workItemsMetrics = null;
			}
		}
        // The cluster check comes after the four application blocks, so those metrics are kept
        // current on standalone servers too; only cluster member data needs a cluster.
        IDistributedOperationService dos = getService(IDistributedOperationService.class);
		if (!dos.isInCluster()) {
			// Returning here also skips the else branch, so an existing clusterMemberMetrics
			// holder is left as it is when the server is not in a cluster.
			return;
		}
		if (configProperties.get("CommonMetricsCollectorTask.enableClusterMemberDataMetricsMBean")) {
		    if (clusterMemberMetrics == null) {
		        clusterMemberMetrics = new ClusterMemberMetrics(applicationIdentifier);
		    }
		    IClusterMemberService clusterMemberService = getService(IClusterMemberService.class);
		    // The full list of cluster members is fetched and handed to the holder on every
		    // enabled run.
		    clusterMemberMetrics.createAndUpdateMBeans(clusterMemberService.getClusterMembers());
		} else {
		    if (clusterMemberMetrics != null) {
		        clusterMemberMetrics.cleanup();
		        clusterMemberMetrics = null;
		    }
		}
	
	}

	/**
	 * Builds "_host_port_path" from the public repository URL and replaces spaces and colons with
	 * underscores. For host "server", port 9443 and a path trimmed to "ccm", the result is
	 * "_server_9443_ccm". A malformed URL is logged and rethrown, ending the run before any holder
	 * changes.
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
