package com.ibm.team.integration.lqe.lib.metrics;

import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONObject;

/**
 * Base formatter that holds the owner type, metric JSON and client locales. All three are checked
 * to be non-null at construction, and an empty type is rejected too.
 */
public abstract class AbstractMetricFormatter implements IMetricFormatter {

    /** metric owner type id */
    private final String type;
    
    /** Metric with JSON TLV format */
    private final JSONObject metricJson;
    
    /** Locales preferred by client */
    private final List<Locale> locales;

    protected AbstractMetricFormatter(String type, JSONObject metricJson, List<Locale> locales) {
        if(type == null || type.isEmpty())
            throw new IllegalArgumentException("type can not be null or empty"); //$NON-NLS-1$
        if(metricJson == null)
            throw new IllegalArgumentException("metricJson can not be null"); //$NON-NLS-1$
        // An empty locale list is accepted. The list is kept by reference, not copied, so later
        // changes by the caller are visible here.
        if(locales == null)
            throw new IllegalArgumentException("locales can not be null"); //$NON-NLS-1$
        this.metricJson = metricJson;
        this.locales = locales;
        this.type = type;
    }

    /**
     * The owner type is the type's name.
     */
    protected AbstractMetricFormatter(MetricType type, JSONObject metricJson, List<Locale> locales) {
        this(type.name(), metricJson, locales);
    }

    /** {@inheritDoc} */
    @Override
    public JSONObject getMetricJson() {
        return metricJson;
    }
    
    /**
     * Read-only - do not modify contained locales. 
     * @return the locales preferred by the client, never null
     */
    protected final List<Locale> getLocales() {
        return locales;
    }

    protected abstract String getStatusKeyName();
    
    /**
     * @return
     * the value stored under {@link #getStatusKeyName()} in the metric JSON,
     * or "success" if there is none
     */
    @Override
    public String getStatus() {
        // Subclasses choose the key, so each metric type can keep its status under its own name.
        String status = getMetricJson().optString(getStatusKeyName());
        if(status == null)
            status = "success"; //$NON-NLS-1$
        return status;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getType() {
        return type;
    }
    
}
