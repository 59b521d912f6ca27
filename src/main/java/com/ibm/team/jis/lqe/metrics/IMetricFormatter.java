package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

/**
 * An interface for converting a metric into various text and html formats
 *
 */
public interface IMetricFormatter {

    /** 
     * 
     * @return the type of metric
     */
    String metricTypeAsText();

    /**
     * 
     * @return a formatted short summary of the metric
     */
    String titleAsText();

    /**
     * 
     * @return a formatted detailed summary of the metric
     */
    String detailsAsText();

    /**
     * 
     * @return a html summary of the metric
     */
    String detailsAsHtml();
    
    /**
     * 
     * @return the json object containing the metric data
     */
    JSONObject getMetricJson();
}
