package com.ibm.team.integration.lqe.lib.health.util;

import com.ibm.team.integration.lqe.lib.metrics.util.MetricsUtil;

import java.util.List;
import java.util.Locale;

/**
 * Display helpers of the health metric formatters.
 */
public class HealthMetricsUtil {

	private HealthMetricsUtil() {
		// static methods only
	}

	/**
	 * @param milliseconds the duration in milliseconds
	 * @param locales the locales used to look up the display messages
	 * @return the duration as a localized display string, or null when it is not positive
	 * @see MetricsUtil#getDurationDisplay(long, List)
	 */
	public static String getDurationDisplay(long milliseconds, List<Locale> locales) {
		return MetricsUtil.getDurationDisplay(milliseconds, locales);
	}
}
