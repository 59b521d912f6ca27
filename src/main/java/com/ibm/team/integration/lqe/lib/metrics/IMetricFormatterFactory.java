package com.ibm.team.integration.lqe.lib.metrics;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.wink.json4j.JSONObject;

/**
 * Chooses a formatter by metric type. Locales are expected most preferred first. An Enumeration
 * cannot be rewound, so pass a fresh one for each call.
 */
public interface IMetricFormatterFactory {
    
    /**
     * @param type
     * @param metricJson
     * @param locales
     * @return formatter for the specified input
     */
    public IMetricFormatter getFormatter(String type, JSONObject metricJson, 
            Enumeration<Locale> locales);

    /**
     * No locale/client info (e.g. server metric)
     * @param type
     * @param metricJson
     * @return formatter for the specified input
     */
    public IMetricFormatter getFormatter(String type, JSONObject metricJson);
    
    /**
     * @param type
     * @return formatter name for the specified type
     */
    public String getFormatterName(String type);

    /**
     * @param metricType
     * @return true if the formatter for type is enabled
     */
    public boolean isEnabled(String metricType);
}
