package com.ibm.team.integration.lqe.lib.metrics;

import org.apache.wink.json4j.JSONObject;

/**
 * Renders one metric for display. Methods return plain text unless they say HTML, but titleAsText
 * returns HTML despite its name.
 */
public interface IMetricFormatter {
    
    /**
     * See {@link Metric#getType()}
     */
    String getType();

    /**
     * @return a type (category) of the metric as a user-friendly string message
     */
    abstract String metricTypeAsText();
    
    /**
     * @return title for the metric detail, HTML format
     */
    abstract String titleAsText();

    /**
     * @return metric details, text format
     */
    abstract String detailsAsText();

    /**
     * @return metric details, HTML format
     */
    abstract String detailsAsHtml();
    
    /**
     * @return metric in JSON TLV format
     */
    JSONObject getMetricJson();

    /**
     * @return status of the metric
     */
    String getStatus();
}
