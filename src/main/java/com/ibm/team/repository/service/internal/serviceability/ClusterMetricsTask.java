/*
 * Publishes cluster-wide counter groups as MBeans on each scheduled run, but only when the server
 * is in a cluster. runTask reads four boolean configuration switches into a map and passes it to
 * updateClusterMetrics. For each counter group, that method either creates a CounterMetrics holder
 * on demand and refreshes it from the counter service, or cleans up an existing holder and drops
 * it. The holders live in instance fields, so they persist between runs and are rebuilt only after
 * being switched off and on again.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.serviceability.metrics.CounterMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class ClusterMetricsTask extends AbstractAutoScheduledTask {
    
    /**
     * Each holder is null while its group is switched off or before its first enabled run. A
     * non-null holder gets cleanup called before its reference is cleared.
     */
    private CounterMetrics mqttServiceMetrics = null;
    private CounterMetrics mqttServiceStatsMetrics = null;
    private CounterMetrics distributedCacheMetrics = null;
    private CounterMetrics distributedMapsAndSizesMetrics = null;
    private CounterMetrics distributedPersistenceMetrics = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterMetricsTask.class);

    public ClusterMetricsTask() {
    }
    
    @Override
    public String getTaskId() {
        return "ClusterMetricsTask";
    }
    
    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        // Membership is checked before any configuration is read, so outside a cluster the holders
        // keep whatever state an earlier run left them in.
        IDistributedOperationService dos = getService(IDistributedOperationService.class);
        if (!dos.isInCluster()) {
            // Not in a cluster, no need to change metrics or cleanup
            return;
        }
        // Keys are the full property names, and updateClusterMetrics looks them up by the same
        // strings, so a renamed key must change in both places.
        Map<String, Boolean> configProperties = new HashMap<String, Boolean> (1);
        configProperties.put("ClusterMetricsTask.enableMQTTServiceMetricsMBean", getBooleanConfigProperty("ClusterMetricsTask.enableMQTTServiceMetricsMBean"));
        configProperties.put("ClusterMetricsTask.enableDistCacheMetricsMBean", getBooleanConfigProperty("ClusterMetricsTask.enableDistCacheMetricsMBean"));
        configProperties.put("ClusterMetricsTask.enableMapsAndSizesMetricsMBean", getBooleanConfigProperty("ClusterMetricsTask.enableMapsAndSizesMetricsMBean"));
        configProperties.put("ClusterMetricsTask.enableDistPersistencecMetricsMBean", getBooleanConfigProperty("ClusterMetricsTask.enableDistPersistencecMetricsMBean"));

        updateClusterMetrics(configProperties);
    }
    
    /**
     * Handles five counter groups with four switches in a fixed order, each block following the
     * same create-or-cleanup pattern.
     */
    private void updateClusterMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
        // Computed once per run and given only to holders created in this run; holders created
        // earlier keep the identifier they were built with.
        String applicationIdentifier = getApplicationIdentifier();
        
        // MQTT Service Metrics
        if (configProperties.get("ClusterMetricsTask.enableMQTTServiceMetricsMBean")) {
            // Created lazily on the first enabled run and reused on later runs.
            if (mqttServiceMetrics == null) {
                mqttServiceMetrics = new CounterMetrics(applicationIdentifier, "MqttService");
            }
            // The group name used to fetch counters is the same string given to the holder's
            // constructor.
            ICounter[] counters = getCounterService().getCountersByGroup("MqttService");
            mqttServiceMetrics.createAndUpdateMBeans(counters);
        } else {
            if (mqttServiceMetrics != null) {
                // Cleanup is called before the reference is cleared; a group that was never
                // enabled has a null holder and is skipped.
                mqttServiceMetrics.cleanup();
                mqttServiceMetrics = null;
            }
        }
        
        // MQTT Service Stats Metrics
        if (configProperties.get("ClusterMetricsTask.enableMQTTServiceMetricsMBean")) {
            // Gated by the same MQTT switch as the block above, so the service and stats groups
            // are always enabled or disabled together.
            if (mqttServiceStatsMetrics == null) {
                mqttServiceStatsMetrics = new CounterMetrics(applicationIdentifier, "MqttService Stats");
            }
            ICounter[] counters = getCounterService().getCountersByGroup("MqttService Stats");
            mqttServiceStatsMetrics.createAndUpdateMBeans(counters);
        } else {
            if (mqttServiceStatsMetrics != null) {
                mqttServiceStatsMetrics.cleanup();
                mqttServiceStatsMetrics = null;
            }
        }
        
        // DistributedCache Metrics
        if (configProperties.get("ClusterMetricsTask.enableDistCacheMetricsMBean")) {
            if (distributedCacheMetrics == null) {
                distributedCacheMetrics = new CounterMetrics(applicationIdentifier, "Distributed Cache");
            }
            ICounter[] counters = getCounterService().getCountersByGroup("Distributed Cache");
            distributedCacheMetrics.createAndUpdateMBeans(counters);
        } else {
            if (distributedCacheMetrics != null) {
                distributedCacheMetrics.cleanup();
                distributedCacheMetrics = null;
            }
        }
        
        // DistributedMapsAndSizes
        if (configProperties.get("ClusterMetricsTask.enableMapsAndSizesMetricsMBean")) {
            if (distributedMapsAndSizesMetrics == null) {
                distributedMapsAndSizesMetrics = new CounterMetrics(applicationIdentifier, "Distributed Maps and Values Sizes");
            }
            ICounter[] counters = getCounterService().getCountersByGroup("Distributed Maps and Values Sizes");
            distributedMapsAndSizesMetrics.createAndUpdateMBeans(counters);
        } else {
            if (distributedMapsAndSizesMetrics != null) {
                distributedMapsAndSizesMetrics.cleanup();
                distributedMapsAndSizesMetrics = null;
            }
        }

        // DistributedPersistence
        if (configProperties.get("ClusterMetricsTask.enableDistPersistencecMetricsMBean")) {
            if (distributedPersistenceMetrics == null) {
                distributedPersistenceMetrics = new CounterMetrics(applicationIdentifier, "Distributed Persistence Layer");
            }
            ICounter[] counters = getCounterService().getCountersByGroup("Distributed Persistence Layer");
            distributedPersistenceMetrics.createAndUpdateMBeans(counters);
        } else {
            if (distributedPersistenceMetrics != null) {
                distributedPersistenceMetrics.cleanup();
                distributedPersistenceMetrics = null;
            }
        }

    }

    /**
     * Builds "_host_port_path", appends "_nodeId" when the cluster member service reports
     * membership, then turns spaces and colons into underscores. For example, host "server", port
     * 9443 and a path that trims to "ccm" give "_server_9443_ccm", and node "n1" makes it
     * "_server_9443_ccm_n1". A URL without an explicit port contributes -1 from URL.getPort.
     */
    private String getApplicationIdentifier() throws TeamRepositoryException {
        String result = null;
        try {
            IClusterMemberService clusterMemberService = getService(IClusterMemberService.class);

            URL url = new URL(getPublicRepositoryURL());
            
            result = new StringBuilder("_").append(url.getHost()).append("_").append(url.getPort()).append("_")
                    .append(UriUtil.trimSlashes(url.getPath())).toString();
            // This membership test uses IClusterMemberService, not the
            // IDistributedOperationService check made in runTask.
            if (clusterMemberService.getIsInCluster()) {
                result = new StringBuilder(result).append("_").append(clusterMemberService.getNodeId()).toString();
            }
            // The replacement runs after the node id is appended, so it also covers spaces or
            // colons in the node id.
            result = result.replaceAll("[ :]", "_");
            return result;
        }
        catch (MalformedURLException e) {
            // A malformed public URL is logged and rethrown, which ends the run before any holder
            // is touched.
            LOGGER.error("Could not get application identifier", e);
            throw new TeamRepositoryException(e);
        }
    }

    private ICounterService getCounterService() {
        return getService(ICounterService.class);
    }
}
