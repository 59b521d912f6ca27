/*
 * Turns health metrics into notifications when the formatter factory reports the metric's key as
 * enabled. push builds a key from the metric's type, params and timestamp, parses the string
 * payload as JSON, asks the factory for a formatter, and sends its type, status, title and details
 * through the notifier. The subject and body name an origin: an admin page address built from a
 * servlet context attribute, or else the local host name. Any failure along the way is logged and
 * reported as false.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * Notifier for health metrics
 */
public class HealthMetricsNotifier implements IDispatcherDestination<HealthMetric> {

	private static final Log _logger = LogFactory.getLog(HealthMetricsNotifier.class);
	
	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$
	
	/**
	 * Package-visible and not final, so code in this package can replace these after construction.
	 * push checks _notifier again for that reason.
	 */
	INotifier _notifier;
	IHealthMetricFormatterFactory _metricFormatterFactory;
	ServletContext _sc;
	
	public HealthMetricsNotifier(INotifier notifier, IHealthMetricFormatterFactory metricFormatterFactory, ServletContext sc) {
		super();
		
		if (notifier == null)
			throw new IllegalArgumentException("notifier must not be null"); //$NON-NLS-1$
		if (metricFormatterFactory == null)
			throw new IllegalArgumentException("metricFormatterFactory must not be null"); //$NON-NLS-1$

		_notifier = notifier;
		_metricFormatterFactory = metricFormatterFactory;
		_sc = sc;
	}
	
	@Override
	public boolean push(HealthMetric metric) {
		if (metric == null)
			throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$

		// With no notifier set, the metric counts as handled and true is returned without sending
		// anything.
		if (_notifier == null) {
			_logger.debug("No notifier configured");
			return true;
		}
		
		try {
			// Unlike the store's keys, these keys have no node id or order number, so the factory
			// decides enablement from the type, the params and the timestamp alone.
			LinkedHashMap<String, String> p = buildKeyParams(metric);
			
			String key = StorageKeyFactory.createStorageKey(metric.getType().name(), p);
			String value = (String) metric.getPayload();

			// A disabled key or a null payload sends nothing and still returns true. A payload
			// that is not valid JSON throws in the JSONObject constructor and ends in the catch
			// block below.
			if (_metricFormatterFactory.isEnabled(key) && value != null) {
				JSONObject json = new JSONObject(value);
				IHealthMetricFormatter formatter = _metricFormatterFactory.getFormatter(key, json);
				String origin = null;
				
				if (_sc != null)
					origin = (String) _sc.getAttribute("lqe.originInMemory"); //$NON-NLS-1$
				// With no servlet context or no stored attribute, the host name is used; that
				// lookup can throw, which makes push return false. Otherwise the origin becomes
				// attribute + context path + "/web/admin/home", and _sc is non-null on that
				// branch.
				if (origin == null) {
					origin = InetAddress.getLocalHost().getHostName();
				} else {
					origin = String.format("%s%s/web/admin/home", origin, _sc.getContextPath());  //$NON-NLS-1$
				}
				
				// The origin goes into the subject as is, but is HTML-escaped before it goes into
				// the body.
				_notifier.notify(
						formatter.getType(), 
						formatter.getStatus(), 
						
						MessageFormat.format(Messages.getServerString("MetricsNotifier.subject"), 
								formatter.titleAsText(), origin),
								
						MessageFormat.format(Messages.getServerString("MetricsNotifier.body"),
									StringEscapeUtils.escapeHtml(origin), 
									formatter.detailsAsText())
						);
			}
		} catch (Exception e) {
			_logger.error(MessageFormat.format(Messages.getServerString("MetricsNotifier.err"), metric.toString()), e); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	private LinkedHashMap<String, String> buildKeyParams(HealthMetric metric) {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		
		if (metric.getParams() != null)
			p.putAll(metric.getParams());

		// Only the timestamp is added, and only when the metric has one.
		if (metric.getTimestamp() != null)
			p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
		
		return p;
	}
	
	@Override
	public String getId() {
		return HealthMetricsNotifier.class.getSimpleName();
	}

}
