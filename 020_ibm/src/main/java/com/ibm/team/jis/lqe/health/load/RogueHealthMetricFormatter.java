/*
 * Turns a rogue-query metric's JSON into localized notification text: a type label, a title with
 * the query's duration, and plain-text and HTML bodies. Each duration is endTime minus startTime
 * written out in words, and any JSONException becomes an IllegalStateException.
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

	public RogueHealthMetricFormatter(JSONObject metricJson, List<Locale> locales) {
		super(HealthMetricType.diskEvt, metricJson, locales);
	}

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.rogue", //$NON-NLS-1$
				getLocales());
	}
	
	@Override
	public String titleAsText() {
		try {
			JSONObject metricJson = getMetricJson();
			// formatDurationWords drops zero leading and trailing units, so 90000 ms reads as "1
			// minute 30 seconds".
			long start = metricJson.getLong("startTime");
			long end = metricJson.getLong("endTime");
			return MessageFormat.format(Messages.getClientString("notification.title.rogue", //$NON-NLS-1$
					getLocales()), DurationFormatUtils.formatDurationWords(end - start, true, true));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
	}

	/**
	 * Overrides the status key name.
	 */
	protected String getStatusKeyName() {
		// Makes the base class read the status from the "status" key.
		return "status"; //$NON-NLS-1$
	}
	
	@Override
	public String detailsAsText() {
		JSONObject metricJson = getMetricJson();
		try {
			long start = metricJson.getLong("startTime");
			long end = metricJson.getLong("endTime");
			// Message arguments: {0} the duration in words, {1} the raw start time in
			// milliseconds, {2} the query as stored.
			Object [] params = {
					DurationFormatUtils.formatDurationWords(end - start, true, true),
					start,
					metricJson.get("query") 
				};
					
			return MessageFormat.format(Messages.getClientString("notification.body.rogue", getLocales()), //$NON-NLS-1$
					params); 
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
	}

	@Override
	public String detailsAsHtml() {
		JSONObject metricJson = getMetricJson();
		try {
			long start = metricJson.getLong("startTime");
			long end = metricJson.getLong("endTime");
			Object query = metricJson.get("query");
			// Same arguments as detailsAsText, but the query is HTML-escaped first, and a missing
			// query stays null.
			Object [] params = {
					DurationFormatUtils.formatDurationWords(end - start, true, true),
					start,
					StringEscapeUtils.escapeHtml(query == null ? null : query.toString()) 
				};
					
			return MessageFormat.format(Messages.getClientString("notification.body.html.rogue", getLocales()), //$NON-NLS-1$
					params); 
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}
