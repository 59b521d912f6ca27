package com.ibm.team.integration.lqe.lib.metrics;

/**
 * False means the metric was not taken; the caller decides whether to retry or drop it.
 */
public interface IMetrics
{
    /**
     * Pushes a metric object. Returns boolean:
     * <ul>
     * <li>TRUE - processed the metric
     * <li>FALSE - did not process the metric
     * </ul>
     * 
     * @param metric that needs to be processed   
     * @return true if the metric has been processed
     */
    public boolean push(Metric metric);

}
