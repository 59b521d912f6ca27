/*
 * Turns a rogue-query health metric's JSON into localized notification text: a type label, a title
 * showing how long the query ran, and plain and HTML bodies. Each text method reads startTime and
 * endTime from the metric JSON, formats their difference in words and fills a localized message
 * pattern. A missing or non-numeric time is rethrown as IllegalStateException.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RogueHealthMetricFormatter extends AbstractHealthMetricFormatter {

	public RogueHealthMetricFormatter(JSONObject metricJson, List<Locale> localeChain) {
		super(HealthMetricType.diskEvt, metricJson, localeChain);
	}

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.rogue", getLocales()); //$NON-NLS-1$
	}

	@Override
	public String titleAsText() {
		try {
			JSONObject metricJson = getMetricJson();
			long start = metricJson.getLong("startTime"); //$NON-NLS-1$
			long end = metricJson.getLong("endTime"); //$NON-NLS-1$
			// With both suppress flags set, zero units at either end are dropped, so 120000 ms
			// reads as 2 minutes and 90000 ms as 1 minute 30 seconds.
			return MessageFormat.format(
					Messages.getClientString("notification.title.rogue", getLocales()), //$NON-NLS-1$
					DurationFormatUtils.formatDurationWords(end - start, true, true)
					);						
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Names the JSON field that RogueQueryMonitor sets to "warnings" when it records a rogue
	 * query.
	 */
	protected String getStatusKeyName() {
		return "status"; //$NON-NLS-1$
	}
	
	@Override
	public String detailsAsText() {
		JSONObject metricJson = getMetricJson();
		try {
			long start = metricJson.getLong("startTime"); //$NON-NLS-1$
			long end = metricJson.getLong("endTime"); //$NON-NLS-1$
			// Pattern arguments are {0} the duration in words, {1} the raw start time in epoch
			// milliseconds as a number, and {2} the query value unchanged.
			Object[] params = new Object[] {
					DurationFormatUtils.formatDurationWords(end - start, true, true),
					start,
					metricJson.get("query") //$NON-NLS-1$
			};
			return MessageFormat.format(
					Messages.getClientString("notification.body.rogue", getLocales()), //$NON-NLS-1$
					params
					);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String detailsAsHtml() {
		JSONObject metricJson = getMetricJson();
		try {
			long start = metricJson.getLong("startTime"); //$NON-NLS-1$
			long end = metricJson.getLong("endTime"); //$NON-NLS-1$
			// Takes the same arguments as the plain body, except that the query goes through
			// String.valueOf, so a null becomes the text null. It is then HTML-escaped, so
			// characters such as < and & show as text in the markup.
			Object[] params = new Object[] {
					DurationFormatUtils.formatDurationWords(end - start, true, true),
					start,
					StringEscapeUtils.escapeHtml(String.valueOf(metricJson.get("query"))) //$NON-NLS-1$
			};
			return MessageFormat.format(
					Messages.getClientString("notification.body.html.rogue", getLocales()), //$NON-NLS-1$
					params
					);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}
