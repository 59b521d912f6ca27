/*
 * Forwards health metrics to a notifier when the metric's storage key is enabled in the formatter
 * factory. push builds that key from the metric type name plus its params and timestamp, parses
 * the string payload as JSON, gets a formatter for the key, and sends its type, status, title and
 * details. It returns true when a metric is sent or skipped and false when any exception occurs.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * HealthMetricsNotifier sends a notification for each pushed HealthMetric whose key is enabled in the formatter factory
 */
public class HealthMetricsNotifier implements IDispatcherDestination<HealthMetric> {
	
	private static final Log _logger = LogFactory.getLog(HealthMetricsNotifier.class);
	/**
	 * Parameter name under which the metric's timestamp joins the key parameters.
	 */
	private static final String TIMESTAMP = "timestamp";

	/**
	 * Package-private and not final, so the fields can be reassigned after construction.
	 */
	INotifier _notifier;

	IHealthMetricFormatterFactory _metricFormatterFactory;
	
	
	public HealthMetricsNotifier (INotifier notifier, IHealthMetricFormatterFactory metricFormatterFactory) {
		if (notifier == null) {
			throw new IllegalArgumentException("notifier must not be null"); //$NON-NLS-1$
		}
		if (metricFormatterFactory == null) {
			throw new IllegalArgumentException("metricFormatterFactory must not be null"); //$NON-NLS-1$			
		}
		
		_notifier = notifier;
		_metricFormatterFactory = metricFormatterFactory;
	}
	
	/**
	 * Notify with a metric formatter returned from the factory using 
	 * the metric key as the leaf ID.
	 */
	@Override
	public boolean push(HealthMetric metric) {
		// A null metric throws instead of returning false.
		if (metric == null) {
			throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
		}
		
		if (_notifier == null) {
			_logger.debug("No notifier configured");
			return true;
		}
		
		try {
			// check the formatter factory for notifications using the metric's key	
			//
			LinkedHashMap<String,String> keyParams = buildKeyParams(metric);
			// The LinkedHashMap keeps the metric's params in their iteration order followed by the
			// timestamp, so the same metric always gives the same parameter order for the key.
			String key = StorageKeyFactory.createStorageKey(metric.getType().name(), keyParams);
					
			// The payload must be a String or null; any other type throws ClassCastException,
			// which is caught below and gives false.
			String value = (String) metric.getPayload();
			// A disabled key or a null payload sends nothing but still returns true.
			if (_metricFormatterFactory.isEnabled(key) && value != null) {

				JSONObject json = new JSONObject(value);

				IHealthMetricFormatter formatter = _metricFormatterFactory.getFormatter(key, json);

				_notifier.notify(formatter.getType(), formatter.getStatus(), formatter.titleAsText(), formatter.detailsAsText());
			}
			
			return true;
			
		} catch (Exception e) {
			_logger.error(MessageFormat.format(Messages.getServerString("MetricsNotifier.err"), metric.toString()), e); //$NON-NLS-1$
		}

		return false;
	}


	private LinkedHashMap<String, String> buildKeyParams(HealthMetric metric) {
		// add params from metric
		//
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (metric.getParams() != null) {
			params.putAll(metric.getParams());
		}

		// add timestamp into key param map
		//
		if (metric.getTimestamp() != null) {
			// The timestamp overrides any param already named "timestamp" and is stored as a
			// decimal string, e.g. 1500 becomes "1500".
			params.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
		}
		return params;
	}



	/**
	 * The simple class name identifies this destination.
	 */
	public String getId() {
		return HealthMetricsNotifier.class.getSimpleName();
	}
}
