package com.ibm.team.integration.lqe.lib.health;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;

import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONObject;

/**
 * Base formatter of a health metric: the metric formatter base, with the metric's kind given as a
 * {@link HealthMetricType} whose name is the formatter's type.
 */
public abstract class AbstractHealthMetricFormatter extends AbstractMetricFormatter implements IHealthMetricFormatter {

	/**
	 * @param type the kind of the metric (not null)
	 * @param metricJson the metric as stored (not null)
	 * @param locales the locales preferred by the client (not null)
	 */
	protected AbstractHealthMetricFormatter(HealthMetricType type, JSONObject metricJson, List<Locale> locales) {
		super(type == null ? null : type.name(), metricJson, locales);
	}
}
