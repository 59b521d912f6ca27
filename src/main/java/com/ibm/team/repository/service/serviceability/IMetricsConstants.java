/*
 * Collects shared string constants for server metrics: plain-text counter group names, dotted
 * metric identifiers under com.ibm.team.foundation, configuration keys that switch individual
 * metrics MBeans on or off or tune them, and one system property name. Nothing here is computed;
 * each constant is a compile-time String, so Java inlines its value into every class that uses it,
 * and a changed value only reaches classes that are recompiled.
 */
package com.ibm.team.repository.service.serviceability;

public interface IMetricsConstants {
    /**
     * Counter group names are matched as exact strings, so case and spaces count: Item Cache
     * Summary is title case while the others here are lower case.
     */
    public static final String COUNTER_GROUP_WEB_SERVICE = "web service"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_ASYNC_TASKS = "asynchronous tasks"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_RESOURCE_USAGE = "resource usage"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_SCENARIOS = "scenarios"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_CONFIG_MGMT_CACHE_STATS = "local config mgmt cache statistics"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_CONFIG_MGMT_SERVICE = "local config mgmt service"; //$NON-NLS-1$
    public static final String COUNTER_GROUP_ITEM_CACHE_SUMMARY = "Item Cache Summary"; //$NON-NLS-1$
    /**
     * Metric identifiers share the com.ibm.team.foundation prefix and the .metrics suffix and
     * differ only in the middle segment, for example activeService or sqlActivity.
     */
    public static final String ACTIVE_SERVICES_METRICS = "com.ibm.team.foundation.activeService.metrics";//$NON-NLS-1$
    public static final String COUNTER_METRICS = "com.ibm.team.foundation.counter.metrics";//$NON-NLS-1$      
    public static final String SCENARIO_DETAILS_METRICS = "com.ibm.team.foundation.scenariodetails.metrics";//$NON-NLS-1$         
    public static final String PROJECTS_METRICS = "com.ibm.team.foundation.projects.metrics";//$NON-NLS-1$
    public static final String PROJECT_METRICS = "com.ibm.team.foundation.project.metrics";//$NON-NLS-1$
    public static final String WORK_ITEM_METRICS = "com.ibm.team.foundation.workitem.metrics";//$NON-NLS-1$
    public static final String ITEM_COUNT_METRICS = "com.ibm.team.foundation.itemcount.metrics";//$NON-NLS-1$
    public static final String CONTRIBUTOR_METRICS = "com.ibm.team.foundation.contributor.metrics";//$NON-NLS-1$
    public static final String SERVER_METRICS = "com.ibm.team.foundation.server.metrics";//$NON-NLS-1$
    public static final String DIAGNOSTIC_METRICS = "com.ibm.team.foundation.diagnostic.metrics";//$NON-NLS-1$
    public static final String ONLINEVERIFY_METRICS = "com.ibm.team.foundation.onlineVerify.metrics";//$NON-NLS-1$
    public static final String SQL_ACTIVITY_METRICS = "com.ibm.team.foundation.sqlActivity.metrics";//$NON-NLS-1$
    public static final String CLUSTER_MEMBER_DATA_METRICS = "com.ibm.team.foundation.clusterMemberData.metrics";//$NON-NLS-1$
    
    /**
     * Configuration keys take the form TaskName.propertyName, and the part before the dot differs
     * between groups, MetricsCollectorTask here and CommonMetricsCollectorTask,
     * ItemCountMetricsCollectorTask and others further down, so each key must keep its exact
     * prefix.
     */
    public static final String CONFIG_PROPERTY_ENABLE_ACTIVESERVICES_MBEAN = "MetricsCollectorTask.enableActiveServicesMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_SCENARIODETAILS_MBEAN = "MetricsCollectorTask.enableScenarioDetailsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_CACHEMETRICS_MBEAN = "MetricsCollectorTask.enableCacheMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_LV_SERVICE_METRICS_MBEAN = "MetricsCollectorTask.enableLVServiceMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_ASYNC_TASK_METRICS_MBEAN = "MetricsCollectorTask.enableAsyncTaskMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_WEB_SERVICE_METRICS_MBEAN = "MetricsCollectorTask.enableWebServiceMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_RESOURCE_USAGE_MBEAN = "MetricsCollectorTask.enableResourceUsageMBean";//$NON-NLS-1$
    
    public static final String CONFIG_PROPERTY_ENABLE_SCENARIO_METRICS_MBEAN = "MetricsCollectorTask.enableScenarioMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_SERVER_METRICS_MBEAN = "MetricsCollectorTask.enableServerMetricsMBean";//$NON-NLS-1$
    
    public static final String CONFIG_PROPERTY_ENABLE_ITEM_CACHE_SUMMARY_METRICS_MBEAN = "MetricsCollectorTask.enableItemCacheSummaryMetricsMBean";//$NON-NLS-1$
    /**
     * From here most keys use the CommonMetricsCollectorTask prefix, and the projects key's text
     * reads enableProjectSummaryMetricsMBean rather than the constant's own wording.
     */
    public static final String CONFIG_PROPERTY_ENABLE_WORK_ITEM_METRICS_MBEAN = "CommonMetricsCollectorTask.enableWorkItemMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_CONTRIBUTOR_METRICS_MBEAN = "CommonMetricsCollectorTask.enableContributorMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_PROJECT_METRICS_MBEAN = "CommonMetricsCollectorTask.enableProjectMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_PROJECTS_METRICS_MBEAN = "CommonMetricsCollectorTask.enableProjectSummaryMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_ITEM_COUNT_METRICS_MBEAN = "ItemCountMetricsCollectorTask.enableItemCountMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_CLUSTER_MEMBER_DATA_METRICS_MBEAN = "CommonMetricsCollectorTask.enableClusterMemberDataMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_DIAGNOSTICS_METRICS_MBEAN = "DiagnosticsMetricsTask.enableDiagnosticsMetricsMBean";//$NON-NLS-1$
    public static final String CONFIG_PROPERTY_ENABLE_ONLINEVERIFY_METRICS_MBEAN = "OnlineVerifyMetricsTask.enableOnlineVerifyMetricsMBean";//$NON-NLS-1$
    /**
     * Unlike the enable keys around it, this key names a verification level rather than an on or
     * off switch, under the same OnlineVerifyMetricsTask prefix.
     */
    public static final String CONFIG_PROPERTY_ONLINEVERIFY_METRICS_VERIFICATIONLEVEL = "OnlineVerifyMetricsTask.verificationLevel";//$NON-NLS-1$
    /**
     * The three SQL activity keys pair one enable switch with two tuning settings, a capture time
     * interval and a cap on how many SQL statements are returned.
     */
    public static final String CONFIG_PROPERTY_ENABLE_SQLACTIVITY_METRICS_MBEAN = "SQLActivityMetricsTask.enableSQLActivityMetricsMBean";
    public static final String CONFIG_PROPERTY_TIMEINTERVAL_FOR_SQLACTIVITY = "SQLActivityMetricsTask.timeIntervalToCaptureSQLActivity";
    public static final String CONFIG_PROPERTY_MAX_RETURNED_SQLSTATEMENTS_FOR_SQLACTIVITY = "SQLActivityMetricsTask.maxSQLStatementsToReturn";

    /**
     * This value is a dotted name under com.ibm.team.repository.cluster with no task prefix, and
     * the constant's name marks it as a system property rather than a task configuration key.
     */
    public static final String ENABLE_ITEM_CACHE_COUNTERS_SYSTEM_PROPERTY = "com.ibm.team.repository.cluster.enableMapCounters";//$NON-NLS-1$
}
