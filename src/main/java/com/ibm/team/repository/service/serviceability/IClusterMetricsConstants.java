/*
 * Holds only string constants: configuration keys, each written as ClusterMetricsTask, a dot and a
 * property name, that switch cluster metrics MBeans on or off, and the exact names of counter
 * groups for MQTT, distributed cache, distributed maps and distributed persistence metrics.
 */
package com.ibm.team.repository.service.serviceability;

//Task-related config properties for enabling or disabling certain metrics collection.
public interface IClusterMetricsConstants {
    /**
     * A key's string value is what identifies it, so renaming a constant leaves the key text
     * unchanged, as with enableMapsAndSizesMetricsMBean below.
     */
    public static final String CONFIG_PROPERTY_ENABLE_MQTT_SERVICE_METRICS_MBEAN = "ClusterMetricsTask.enableMQTTServiceMetricsMBean";                                //$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_DIST_CACHE_METRICS_MBEAN = "ClusterMetricsTask.enableDistCacheMetricsMBean";                                //$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_DIST_MAPS_AND_SIZES_METRICS_MBEAN = "ClusterMetricsTask.enableMapsAndSizesMetricsMBean";                                                //$NON-NLS-1$  
    public static final String CONFIG_PROPERTY_ENABLE_DIST_PERSISTENCE_METRICS_MBEAN = "ClusterMetricsTask.enableDistPersistencecMetricsMBean";

	/**
	 * Group names are exact strings with spaces and mixed case, so MqttService and MqttService
	 * Stats are two distinct groups.
	 */
	public static final String COUNTER_GROUP_MQTT_SERVICE = "MqttService"; //$NON-NLS-1$
	public static final String COUNTER_GROUP_MQTT_SERVICE_STATS_GROUP = "MqttService Stats"; //$NON-NLS-1$
	public static final String COUNTER_GROUP_DIST_MAPS_AND_SIZES = "Distributed Maps and Values Sizes"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_DIST_PERSISTENCE = "Distributed Persistence Layer"; //$NON-NLS-1$
	public static final String COUNTER_GROUP_DIST_CACHE = "Distributed Cache"; //$NON-NLS-1$
}
