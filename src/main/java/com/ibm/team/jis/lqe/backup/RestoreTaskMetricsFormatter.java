/*
 * Turns a restore task's metric JSON into localized notification text: a type label, a title
 * picked by status, and a plain-text or HTML body. Both body methods check status first, sending
 * "failed" to a private warning variant that adds the details field. Each body takes endTime minus
 * startTime as the duration when startTime is present, else null. It then fills a MessageFormat
 * template with the title, the duration and the timestamps or details.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;
import com.ibm.team.integration.lqe.lib.metrics.util.MetricsUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RestoreTaskMetricsFormatter extends AbstractMetricFormatter {

	public RestoreTaskMetricsFormatter(JSONObject metricJson, List<Locale> locales) {
		super(MetricType.restore, metricJson, locales);
	}

	@Override
	public String metricTypeAsText() {
		String typeLabel = Messages.getClientString("feed.category.type.term.label.restore", getLocales());
		return typeLabel;
	}

	@Override
	public String titleAsText() {
		// Any status other than "success", including "failed", gets the warnings title.
		String status = getStatus();
		if (status.equals("success")) {
			// Unlike the warnings title, this one is looked up without the client locales.
			return Messages.getServerString("notification.title.restore.success");
		} else {
			return Messages.getClientString("notification.title.restore.warnings", getLocales());
		}
	}
	
	private String warnAsText() {
		JSONObject metricJson = getMetricJson();
		
		String timeDuration;
		try {
			// Without startTime the duration stays null, so its placeholder renders as "null".
			if (!metricJson.containsKey("startTime")) {
				timeDuration = null;
			} else {
				// These direct casts need both keys present and holding Long values. For example,
				// start 1000 and end 6000 give 5000 to getDurationDisplay.
				long time = (Long)metricJson.get("endTime") - (Long)metricJson.get("startTime");
				timeDuration = MetricsUtil.getDurationDisplay(time, getLocales());
			}
			// Placeholders: {0} title, {1} duration, {2} start, {3} end, {4} details.
			Object[] args = { titleAsText(), timeDuration, metricJson.opt("startTime"), metricJson.opt("endTime"), metricJson.opt("details") };
			String template = Messages.getClientString("notification.body.restore.warnings", getLocales());
			return MessageFormat.format(template, args);
		} catch (JSONException je) {
			// Wraps the checked JSONException so callers see only an unchecked exception.
			throw new IllegalStateException(je);
		}
	}
	
	private String warnAsHtml() {
		JSONObject metricJson = getMetricJson();
		String timeDuration;
		try {
			if (!metricJson.containsKey("startTime")) {
				timeDuration = null;
			} else {
				long time = metricJson.optLong("endTime") - metricJson.optLong("startTime");
				timeDuration = MetricsUtil.getDurationDisplay(time, getLocales());

			}
			// The HTML warning body carries no timestamps, only title, duration and details as {0}
			// to {2}.
			Object[] args = { titleAsText(), timeDuration, metricJson.opt("details") };
			String template = Messages.getClientString("notification.body.html.restore.warnings", getLocales());
			return MessageFormat.format(template, args);
		} catch (JSONException je) {
			throw new IllegalStateException(je);
		}
	}

	@Override
	public String detailsAsText() {
		String status = getStatus();

		if (status.equals("failed")) {
			return warnAsText();
		}
		
		JSONObject metricJson = getMetricJson();
		String timeDuration;
		try {
			if (!metricJson.containsKey("startTime")) {
				timeDuration = null;
			} else {
				long time = metricJson.optLong("endTime") - metricJson.optLong("startTime");
				timeDuration = MetricsUtil.getDurationDisplay(time, getLocales());
			}
			// Same layout as the text warning arguments, minus details.
			Object[] args = { titleAsText(), timeDuration, metricJson.opt("startTime"), metricJson.opt("endTime") };
			String template = Messages.getClientString("notification.body.restore", getLocales());
			return MessageFormat.format(template, args);
		} catch (JSONException je) {
			throw new IllegalStateException(je);
		}
	}

	@Override
	public String detailsAsHtml() {
		String status = getStatus();
		if (status.equals("failed")) {
			return warnAsHtml();
		}
		
		JSONObject metricJson = getMetricJson();
		String timeDuration;
		try {
			if (!metricJson.containsKey("startTime")) {
				timeDuration = null;
			} else {
				long time = metricJson.optLong("endTime") - metricJson.optLong("startTime");
				timeDuration = MetricsUtil.getDurationDisplay(time, getLocales());
			}
			// Non-failed statuses also use the HTML warnings template here, with the same three
			// arguments as warnAsHtml.
			Object[] args = { titleAsText(), timeDuration, metricJson.opt("details")};
			String template = Messages.getClientString("notification.body.html.restore.warnings", getLocales());
			return MessageFormat.format(template, args);
		} catch (JSONException je) {
			throw new IllegalStateException(je);
		}
	}

	@Override
	protected String getStatusKeyName() {
		// Names the metric JSON key that holds the task status.
		return "status";
	}

}
