/*
 * Sends health metrics to an INotifier as alerts, as one destination of a metrics dispatcher. push
 * rebuilds the metric's storage key from its type, its params and its timestamp. It then asks the
 * formatter factory whether that key's type is enabled. For an enabled metric with a payload, it
 * parses the payload as JSON and has the factory's formatter produce type, status, title and
 * details for the notifier. Disabled metrics and metrics without a payload still count as
 * delivered.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * Uses an INotifier implementation to emit alerts.
 *
 */
public class HealthMetricsNotifier implements IDispatcherDestination<HealthMetric> {

	private static final Log _logger = LogFactory.getLog(HealthMetricsNotifier.class);

	private static final String TIMESTAMP = "timestamp";

	INotifier _notifier;
	IHealthMetricFormatterFactory _metricFormatterFactory;

	public HealthMetricsNotifier(INotifier notifier, IHealthMetricFormatterFactory metricFormatterFactory) {
		if (notifier == null) {
			throw new IllegalArgumentException("notifier must not be null");
		}
		if (metricFormatterFactory == null) {
			throw new IllegalArgumentException("metricFormatterFactory must not be null");
		}

		_notifier = notifier;
		_metricFormatterFactory = metricFormatterFactory;
	}

	/**
	 * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination#push(java.lang.Object)
	 */
	@Override
	public boolean push(HealthMetric metric) {
		if (metric == null) {
			throw new IllegalArgumentException("metric must not be null");
		}
		if (_notifier == null) {
			_logger.debug("No notifier configured");
			return true;
		}

		try {
			LinkedHashMap<String,String> p = buildKeyParams(metric);

			String key = StorageKeyFactory.createStorageKey(metric.getType().name(), p);
			// The payload is cast to String; any other payload type throws here and push then
			// returns false.
			String value = (String) metric.getPayload();

			// The key is built only to carry the type and parameters that the factory reads back
			// out of it.
			if (_metricFormatterFactory.isEnabled(key)) {
				/**
				 * This metric should be formatted and sent out
				 */
				if (value != null) {
					JSONObject json = new JSONObject(value);
					IHealthMetricFormatter formatter = _metricFormatterFactory.getFormatter(key, json);

					_notifier.notify(formatter.getType(),
							formatter.getStatus(),
							formatter.titleAsText(),
							formatter.detailsAsText());
				}
			}

			return true;
		} catch (Exception e) {

			// Any failure is logged with the metric's text and reported as false, so the
			// dispatcher sees the push as not delivered.
			_logger.error(MessageFormat.format(Messages.getServerString("MetricsNotifier.err"), // $NON-NLS-1$
					metric.toString()), e);
			return false;
		}
	}

	/**
	 * Copies the metric's params in their own iteration order and adds the timestamp last. If the
	 * params already hold "timestamp", that entry keeps its position but takes the metric's value.
	 */
	private LinkedHashMap<String, String> buildKeyParams(HealthMetric metric) {
		LinkedHashMap<String,String> p = new LinkedHashMap<String,String>();
		if (metric.getParams() != null) {
			p.putAll(metric.getParams());
		}
		if (metric.getTimestamp() != null) {
			p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
		}
		return p;
	}

	@Override
	public String getId() {
		// The destination id is the simple class name, "HealthMetricsNotifier".
		return HealthMetricsNotifier.class.getSimpleName();
	}
}
