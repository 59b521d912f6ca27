/*
 * Exposes over JMX a getter for a DatasetMetrics snapshot and a reset call.
 */
package com.ibm.team.jis.lqe.dataset;

public interface DatasetMetricsMXBean
{
    DatasetMetrics getDatasetMetrics();
    void resetDatasetMetrics();
}
