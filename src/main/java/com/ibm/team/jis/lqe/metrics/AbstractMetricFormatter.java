package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Base class for all metrics formatters
 * 
 *
 */
public abstract class AbstractMetricFormatter implements IMetricFormatter {

    private final String type;
    private final JSONObject metricJson;
    private final List<Locale> locales;

    /**
     * 
     * @param type
     *            the type for the metric as returned by #metricTypeAsText
     * @param metricJson
     *            metric JSON
     * @param locales
     *            list of acceptable locales
     */
    protected AbstractMetricFormatter(String type, JSONObject metricJson, List<Locale> locales) {
        // An empty type is rejected along with null.
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("type can not be null or empty"); //$NON-NLS-1$
        }
        if (metricJson == null) {
            throw new IllegalArgumentException("metricJson can not be null"); //$NON-NLS-1$
        }
        // An empty list is allowed. The list is stored as passed, not copied, so later changes by
        // the caller are visible through getLocales.
        if (locales == null) {
            throw new IllegalArgumentException("locales can not be null"); //$NON-NLS-1$
        }

        this.metricJson = metricJson;
        this.locales = locales;
        this.type = type;
    }

    @Override
    public JSONObject getMetricJson() {
        return metricJson;
    }

    /**
     * 
     * @return a list of acceptable locales
     */
    protected final List<Locale> getLocales() {
        return locales;
    }

    /**
     * Gets the key used to access the status object for the task from the json object
     * 
     * @return the key
     */
    protected abstract String getStatusKeyName();

    /**
     * Returns the status string stored under the subclass's key. A metric with no status there
     * counts as "success".
     */
    protected String getStatus() {
        // A non-string value under the status key throws ClassCastException.
        String s = (String) getMetricJson().get(getStatusKeyName());

        if (s == null) {
            s = "success"; //$NON-NLS-1$
        }
        return s;
    }

    protected String getType() {
        return type;
    }
}
