/*
 * Maps each trend kind to a message key and resolves that key to text for a given locale through
 * SGSMessages. The static block fills the map once at class load, and getLocalizedTrend only reads
 * it.
 */
package com.ibm.team.integration.reporting.common.metamodel;

import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MetricTrends
{

	public enum Trend
	{
		TURNAROUND,
		RELEASE_TURNAROUND,
		TOTALCOUNT,
		RELEASE_TOTAL,
		PROJECT_TOTAL,
		ITERATION_TOTAL,		
		AGING,
		CLOSURE,
		CREATION,
		FAILURE,
		RESOLUTION,
	}

	/**
	 * Holds a key for each of the eleven Trend constants and is filled only by the static block
	 * below.
	 */
	private static Map<Trend, String>	mapTrendToLabel	= new HashMap<Trend, String>();

	static
	{
		mapTrendToLabel.put(Trend.TURNAROUND, "WebUI_Trend_Turnaround");
		mapTrendToLabel.put(Trend.RELEASE_TURNAROUND, "WebUI_Trend_ReleaseTurnaround");
		mapTrendToLabel.put(Trend.TOTALCOUNT, "WebUI_Trend_TotalCount");
		mapTrendToLabel.put(Trend.RELEASE_TOTAL, "WebUI_Trend_ReleaseTotal");
		mapTrendToLabel.put(Trend.AGING, "WebUI_Trend_Aging");
		mapTrendToLabel.put(Trend.CLOSURE, "WebUI_Trend_Closure");
		mapTrendToLabel.put(Trend.CREATION, "WebUI_Trend_Creation");
		mapTrendToLabel.put(Trend.FAILURE, "WebUI_Trend_Failure");
		mapTrendToLabel.put(Trend.RESOLUTION, "WebUI_Trend_Resolution");
		mapTrendToLabel.put(Trend.PROJECT_TOTAL, "WebUI_Trend_ProjectTotal");
		mapTrendToLabel.put(Trend.ITERATION_TOTAL, "WebUI_Trend_IterationTotal");
	}

	public static String getLocalizedTrend(Trend trend, Locale locale)
	{
		String labelId = mapTrendToLabel.get(trend);
		// When a trend has no key, the constant's name, such as "AGING", is returned instead of
		// looked-up text.
		if (labelId != null)
			return SGSMessages.getClientString(labelId, locale, null);
		else
			return trend.toString();
	}

}
