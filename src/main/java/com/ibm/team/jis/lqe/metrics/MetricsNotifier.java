package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.IMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.IMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * An IMetrics implementation that forwards all metrics to the provided notifier.
 */
public class MetricsNotifier implements IMetrics{

    private static final Log _logger = LogFactory.getLog(MetricsNotifier.class);

    private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$

    // notifier to an external system
    INotifier _notifier;

    // formatter factory for creating IMetricFormatter instances
    IMetricFormatterFactory _metricFormatterFactory;

    /**
     * Creates an MetricsNotifier instance
     * @param notifier the notifier used to send all metrics
     * @param metricFormatterFactory to create the IMetricFormatter instance  
     */
    public MetricsNotifier(final INotifier notifier, final IMetricFormatterFactory metricFormatterFactory) {
        if (notifier == null) {
            throw new IllegalArgumentException("notifier must not be null"); //$NON-NLS-1$
        }
        if (metricFormatterFactory == null) {
            throw new IllegalArgumentException("metricFormatterFactory must not be null"); //$NON-NLS-1$
        }
        this._notifier = notifier;
        this._metricFormatterFactory = metricFormatterFactory;
    }

    /**
     * Pushes a metric to the external system.
     * @param metric to be added
     * @returns boolean - always false
     */
    @Override
    public boolean push(final Metric metric) {
        if (metric == null) {
            throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
        }
        // The constructor rejects null, so this branch is only hit if the package-visible field is
        // reassigned later.
        if (this._notifier == null) {
            _logger.debug("No notifier configured"); //$NON-NLS-1$
            return false; // notify not configured
        }

        try {
            // Unlike MetricsKV, no nodeId is added, so formatters only see a nodeId if the
            // metric's own params contain one.
            final LinkedHashMap<String, String> p = buildKeyParams(metric);
            final String key = StorageKeyFactory.createStorageKey(metric.getType(), p);
            String value = (String) metric.getPayload();

            // Disabled types and null payloads are skipped without logging.
            if (this._metricFormatterFactory.isEnabled(key) && value != null) {
                // transfer key/value to notifier
                JSONObject json = new JSONObject(value);
                // May be null for an unknown type. The resulting exception is caught and logged
                // like any other failure.
                IMetricFormatter formatter = this._metricFormatterFactory.getFormatter(key, json);
                // forward to notifier
                this._notifier.notify(formatter.getType(), formatter.getStatus(),
                        formatter.titleAsText(), formatter.detailsAsText());
            }
        } catch (Exception e) {
            // Any failure is logged with the metric and swallowed, so only a null metric makes
            // push throw.
            _logger.error(MessageFormat.format(Messages.getServerString("MetricsNotifier.err"), metric.toString()), e); //$NON-NLS-1$
        }
        // False is returned even after a successful notify, so the result cannot tell success from
        // failure.
        return false;
    }

    // Adds certain important parameters to the metric's key parameter presentation
    private LinkedHashMap<String, String> buildKeyParams(final Metric metric) {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        if (metric.getParams() != null) {
            p.putAll(metric.getParams());
        }
        if (metric.getTimestamp() != null) {
            p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
        }
        return p;
    }

}
