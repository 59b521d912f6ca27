package com.ibm.team.integration.lqe.lib.health;

import org.apache.wink.json4j.JSONObject;

/**
 * Renders one health metric for display and for notifications. Methods return plain text unless
 * they say HTML.
 */
public interface IHealthMetricFormatter {

	/**
	 * @return the type of the metric
	 */
	String getType();

	/**
	 * @return the type of the metric, as text for a reader
	 */
	String metricTypeAsText();

	/**
	 * @return the title of the metric
	 */
	String titleAsText();

	/**
	 * @return the details of the metric
	 */
	String detailsAsText();

	/**
	 * @return the details of the metric, as HTML
	 */
	String detailsAsHtml();

	/**
	 * @return the metric as stored
	 */
	JSONObject getMetricJson();

	/**
	 * @return the status of the metric
	 */
	String getStatus();
}
