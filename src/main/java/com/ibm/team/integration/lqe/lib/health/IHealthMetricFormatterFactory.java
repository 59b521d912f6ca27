package com.ibm.team.integration.lqe.lib.health;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.wink.json4j.JSONObject;

/**
 * Factory for creating health metric formatter objects
 */
public interface IHealthMetricFormatterFactory {
	/**
	 * Get the name of the formatter for the supplied metric name
	 * 
	 * @param metricName
	 *            Full name of the metric
	 * @return Name of the formatter
	 */
	String getFormatterName(String metricName);

	/**
	 * Check if health metric is enabled
	 * 
	 * @param metricName
	 *            Full name of the metric
	 * @return TRUE if enabled, FALSE otherwise
	 */
	boolean isEnabled(String metricName);

	/**
	 * Get a formatter object for the specified metric name
	 * 
	 * @param metricName
	 *            Full name of the metric
	 * @param parms
	 *            Parameter object
	 * @return Formatter object for the metric name
	 */
	IHealthMetricFormatter getFormatter(String metricName, JSONObject parms);

	/**
	 * Get a formatter object for the specified metric name
	 * 
	 * @param metricName
	 *            Full name of the metric
	 * @param parms
	 *            Parameter object
	 * @param locales
	 *            List of Locales the caller indicated it can handle
	 * @return Formatter object for the metric name
	 */
	IHealthMetricFormatter getFormatter(String metricName, JSONObject parms, Enumeration<Locale> locales);

}
