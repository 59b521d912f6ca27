/*
 * Periodically publishes server health and grouped counters as management beans, one holder per
 * category, each switched on or off by its own boolean configuration property. runTask reads the
 * ten flags into a map and passes it to updateApplicationMetrics, which walks the categories in a
 * fixed order. For each enabled category a holder is built on first use and kept in a field across
 * runs, then fed fresh data from the counter, server status, scenario or configuration services.
 * For each disabled category an existing holder is cleaned up and dropped, so a later enable
 * starts with a new holder. Every holder is built with the identifier derived from the public
 * repository URL.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ServerStateDTO;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IServerConnectionStatusRestService;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.serviceability.metrics.ActiveServicesMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.CounterMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.ScenarioDetailMetrics;
import com.ibm.team.repository.service.internal.serviceability.metrics.ServerMetrics;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class MetricsCollectorTask extends AbstractAutoScheduledTask {
	
	/**
	 * Each holder below is null while its category is disabled or has not run yet; a non-null
	 * holder keeps whatever it registered until cleanup is called on it.
	 */
	private ActiveServicesMetrics activeServicesMetrics = null;
	private ScenarioDetailMetrics scenarioDetailMetrics = null;
	private ServerMetrics serverMetrics = null;
	private CounterMetrics cacheMetrics = null;
	private CounterMetrics lvServiceMetrics = null;
	private CounterMetrics asyncTaskMetrics = null;
	private CounterMetrics webServiceMetrics = null;
	private CounterMetrics resourceUsage = null;
	private CounterMetrics scenarioMetrics = null;
	private CounterMetrics itemCacheSummaryMetrics = null;
	
	private final static Logger LOGGER = LoggerFactory.getLogger(MetricsCollectorTask.class);


	@Override
	public String getTaskId() {
		// The simple class name is the task id, so renaming the class changes the id the scheduler
		// sees.
		return MetricsCollectorTask.class.getSimpleName();
	}
	
	@Override
	protected void activate() {
		super.activate();
	}
	
	@Override
	protected void runTask() throws TeamRepositoryException {
		
		// Flags are read on every run rather than once at activation, so a changed property is
		// picked up at the next scheduled run.
		Map<String, Boolean> configProperties = new HashMap<String, Boolean>(1);
		configProperties.put("MetricsCollectorTask.enableActiveServicesMBean", getBooleanConfigProperty("MetricsCollectorTask.enableActiveServicesMBean"));
		configProperties.put("MetricsCollectorTask.enableScenarioDetailsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableScenarioDetailsMBean"));
		configProperties.put("MetricsCollectorTask.enableCacheMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableCacheMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableLVServiceMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableLVServiceMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableAsyncTaskMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableAsyncTaskMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableWebServiceMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableWebServiceMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableResourceUsageMBean", getBooleanConfigProperty("MetricsCollectorTask.enableResourceUsageMBean"));
		configProperties.put("MetricsCollectorTask.enableScenarioMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableScenarioMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableServerMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableServerMetricsMBean"));
		configProperties.put("MetricsCollectorTask.enableItemCacheSummaryMetricsMBean", getBooleanConfigProperty("MetricsCollectorTask.enableItemCacheSummaryMetricsMBean"));
				
		updateApplicationMetrics(configProperties);
	}

	private void updateApplicationMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
		
		// Recomputed on every run but only used when a holder is constructed, so an existing
		// holder keeps the identifier it was built with. A malformed public URL fails the whole
		// run with TeamRepositoryException before any category is touched.
		String applicationIdentifier = getApplicationIdentifier();

		//Create/Update active services metrics
		if (configProperties.get("MetricsCollectorTask.enableActiveServicesMBean")) {
			
			// Created lazily on the first enabled run and reused afterwards, so
			// createAndUpdateMBeans can update the beans it registered on earlier runs instead of
			// starting over.
			if (activeServicesMetrics == null) {
				this.activeServicesMetrics = new ActiveServicesMetrics(applicationIdentifier);
			}
			
			IServerStatusRestService serverStatus = getService(IServerStatusRestService.class);
			// The active service list comes from the server status REST service, the same service
			// the server metrics block uses further down.
			ActiveServiceInfoDTO info = serverStatus.getActiveServiceInfo();
			List<ActiveServiceDTO> activeServices = info.getServices();
			
			activeServicesMetrics.createAndUpdateMBeans(activeServices);
		} else {
			// Disabling releases the holder's beans and nulls the field, so re-enabling later
			// builds a fresh holder through the null check above; every category below repeats
			// this pattern.
			if (activeServicesMetrics != null) {
				this.activeServicesMetrics.cleanup();
				this.activeServicesMetrics = null;
			}
		}
		
		//Create/Update cache metrics
		if (configProperties.get("MetricsCollectorTask.enableCacheMetricsMBean")) {
			
			if (cacheMetrics == null) {
				this.cacheMetrics = new CounterMetrics(applicationIdentifier, "local config mgmt cache statistics");
			}
			
			// Called before the counter group is read in the same run, so whatever it updates is
			// in place when the cache statistics counters are collected.
			getConfigurationManagementService().updateCacheHitRatioForAllCaches();
			
			// Uses the same group name the holder was constructed with; the holder is given only
			// the counters of that group.
			ICounter[] counters = getCounterService().getCountersByGroup("local config mgmt cache statistics");
			
			cacheMetrics.createAndUpdateMBeans(counters);
		} else {
			if (cacheMetrics != null) {
				this.cacheMetrics.cleanup();
				this.cacheMetrics = null;
			}
		}

		//Create/Update lv service metrics
		if (configProperties.get("MetricsCollectorTask.enableLVServiceMetricsMBean")) {
			
			if (lvServiceMetrics == null) {
				this.lvServiceMetrics = new CounterMetrics(applicationIdentifier, "local config mgmt service");
			}
			
			ICounter[] counters = getCounterService().getCountersByGroup("local config mgmt service");
			
			lvServiceMetrics.createAndUpdateMBeans(counters);
		} else {
			if (lvServiceMetrics != null) {
				this.lvServiceMetrics.cleanup();
				this.lvServiceMetrics = null;
			}
		}

		//Create/Update async task metrics
		if (configProperties.get("MetricsCollectorTask.enableAsyncTaskMetricsMBean")) {
			
			if (asyncTaskMetrics == null) {
				this.asyncTaskMetrics = new CounterMetrics(applicationIdentifier, "asynchronous tasks");
			}
			
			ICounter[] counters = getCounterService().getCountersByGroup("asynchronous tasks");
			
			asyncTaskMetrics.createAndUpdateMBeans(counters);
		} else {
			if (asyncTaskMetrics != null) {
				this.asyncTaskMetrics.cleanup();
				this.asyncTaskMetrics = null;
			}
		}

		//Create/Update web service metrics
		if (configProperties.get("MetricsCollectorTask.enableWebServiceMetricsMBean")) {
			
			if (webServiceMetrics == null) {
				this.webServiceMetrics = new CounterMetrics(applicationIdentifier, "web service");
			}
			
			ICounter[] counters  = getCounterService().getCountersByGroup("web service");
			
			webServiceMetrics.createAndUpdateMBeans(counters);
		} else {
			if (webServiceMetrics != null) {
				this.webServiceMetrics.cleanup();
				this.webServiceMetrics = null;
			}
		}

		//Create/Update resource usage metrics
		if (configProperties.get("MetricsCollectorTask.enableResourceUsageMBean")) {
			
			if (resourceUsage == null) {
				this.resourceUsage = new CounterMetrics(applicationIdentifier, "resource usage");
			}
			
			ICounter[] counters = getCounterService().getCountersByGroup("resource usage");
			
			resourceUsage.createAndUpdateMBeans(counters);
		} else {
			if (resourceUsage != null) {
				this.resourceUsage.cleanup();
				this.resourceUsage = null;
			}
		}

		//Create/Update scenario metrics
		if (configProperties.get("MetricsCollectorTask.enableScenarioMetricsMBean")) {
			
			if (scenarioMetrics == null) {
				this.scenarioMetrics = new CounterMetrics(applicationIdentifier, "scenarios");
			}
			
			// Counters come from the general counter service; only the item cache summary block at
			// the end uses the state cache counter service.
			ICounter[] counters = getCounterService().getCountersByGroup("scenarios");
			
			
			scenarioMetrics.createAndUpdateMBeans(counters);
		} else {
			if (scenarioMetrics != null) {
				this.scenarioMetrics.cleanup();
				this.scenarioMetrics = null;
			}
		}

		//Create/Update scenario details metrics
		if (configProperties.get("MetricsCollectorTask.enableScenarioDetailsMBean")) {

			if (scenarioDetailMetrics == null) {
				this.scenarioDetailMetrics = new ScenarioDetailMetrics(applicationIdentifier);
			}
			
			IInternalScenarioService scenarioService = getService(IInternalScenarioService.class);

			// Both lists come from the same scenario service call site on each run, so the beans
			// reflect the scenario state at collection time.
			List<ScenarioData> scenarioDetails = scenarioService.getScenarioDetails();
			List<ScenarioData> activeScenarios = scenarioService.getActiveScenarios();
			// Appends the detail entries to the list returned for active scenarios, so one
			// combined list, with active scenarios first, goes to the holder; that returned list
			// object is modified in place.
			activeScenarios.addAll(scenarioDetails);

			scenarioDetailMetrics.createAndUpdateMBeans(activeScenarios);
			
		} else {
			if (scenarioDetailMetrics != null) {
				this.scenarioDetailMetrics.cleanup();
				this.scenarioDetailMetrics = null;
			}
		}

		//Create/Update server metrics
		if (configProperties.get("MetricsCollectorTask.enableServerMetricsMBean")) {
			
			if (serverMetrics == null) {
				this.serverMetrics = new ServerMetrics(applicationIdentifier);
			}
			
			IServerStatusRestService serverStatusService = getService(IServerStatusRestService.class);
			ServerInfoDTO serverInfo = serverStatusService.getServerInfo();
			StatusDTO dbStatus = serverStatusService.getDatabaseStatus();
			ServerStateDTO serverState = serverInfo.getServerState();
			ServerStatusDTO serverStatus = serverStatusService.getServerStatus();
			
			// The success text is kept only when getServicesInitSuccess returns 0; any other
			// value, for example 1, selects the diagnostics hint. The raw count is also passed on
			// in the snapshot below.
			String serverStatusMsg = "All services have been initialized successfully";  
			if (serverStatus.getServicesInitSuccess() != 0) {
	            serverStatusMsg = "Some services have not been initialized successfully. Please refer to the diagnostics page user service status";
			} 
            
			IServerConnectionStatusRestService pingStats = getService(IServerConnectionStatusRestService.class);
			int dbPingTime = pingStats.getDatabasePingTime();
		
			// Snapshot stamped with the collection time, combining the ping time from the
			// connection status service with the database status, server state, build id and JVM
			// memory figures fetched above.
			ServerInformationData data = new ServerInformationData(new Timestamp(System.currentTimeMillis()),
					dbPingTime,
					serverStatus.getServicesInitSuccess(),
					serverStatusMsg,
					dbStatus.getCode().getName(),
					dbStatus.getMessage(),
					serverState.getServerStateId(),
					serverState.getLastStateChangeMessage(),
					serverInfo.getBuildId(),
					serverInfo.getFreeMemory(),
					serverInfo.getTotalMemory(),
					serverInfo.getMaxMemory());
			
			serverMetrics.createAndUpdateMBeans(data);
		

		} else {
			if (serverMetrics != null) {
				serverMetrics.cleanup();
				serverMetrics = null;
			}
		}

		// Boolean.getBoolean reads a JVM system property and is true only when it is set to
		// "true", ignoring case; otherwise this whole block is skipped, and the item cache
		// configuration flag has no effect.
		boolean isPropertySet = Boolean.getBoolean("com.ibm.team.repository.cluster.enableMapCounters"); //$NON-NLS-1$
		if(isPropertySet) {
		// Create/Update item cache summary metrics
			if(configProperties.get("MetricsCollectorTask.enableItemCacheSummaryMetricsMBean")) {			
				if (itemCacheSummaryMetrics == null) {
					this.itemCacheSummaryMetrics = new CounterMetrics(applicationIdentifier, "Item Cache Summary");
				}			
				// Unlike the other counter groups, this one is read from the state cache counter
				// service.
				ICounter[] counters = getStateCacheCounterService().getCountersByGroup("Item Cache Summary");			
				itemCacheSummaryMetrics.createAndUpdateMBeans(counters);
			} else {
				if (itemCacheSummaryMetrics != null) {
					this.itemCacheSummaryMetrics.cleanup();
					this.itemCacheSummaryMetrics = null;
				}
			}
		}
	}

	/**
	 * Builds "_host_port_path" from the public repository URL, appends "_nodeId" when the cluster
	 * member service reports cluster membership, then replaces spaces and colons with underscores.
	 * For host h, port 9443 and a path trimmed to ccm, the result is "_h_9443_ccm", or
	 * "_h_9443_ccm_n" on cluster node n. A URL without an explicit port gives -1 from URL.getPort,
	 * so the result is "_h_-1_ccm".
	 */
	private String getApplicationIdentifier() throws TeamRepositoryException {
		
		String result = null;
		try {
			IClusterMemberService clusterMemberService = getService(IClusterMemberService.class);
			URL url = new URL(getPublicRepositoryURL());
			result = new StringBuilder("_").append(url.getHost()).append("_").append(url.getPort()).append("_").append(UriUtil.trimSlashes(url.getPath())).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			if (clusterMemberService.getIsInCluster()) {
				result = new StringBuilder(result).append("_").append(clusterMemberService.getNodeId()).toString(); //$NON-NLS-1$
			}
			
			// Colons can come from the node id or a bracketed IPv6 host; spaces and colons are
			// both turned into underscores so the identifier contains neither.
			result = result.replaceAll("[ :]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} catch (MalformedURLException e) {
			LOGGER.error("Could not get application identifier", e); //$NON-NLS-1$
			// Wrapped so callers only deal with TeamRepositoryException; the error is logged here
			// before it propagates.
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Services are looked up on every call rather than cached in fields.
	 */
	private ICounterService getCounterService() {
	    return getService(ICounterService.class);
	}
	
	private IStateCacheCounterService getStateCacheCounterService() {
		return getService(IStateCacheCounterService.class);
	}
	
	private IInternalConfigurationManagementService getConfigurationManagementService() {
		return getService(IInternalConfigurationManagementService.class);
	}	
}
