/*
 * Turns a backup metric's JSON into localized title and body text, in both plain and HTML forms.
 * The status field picks the title. A status of "failed" sends the body through separate failure
 * templates that add a reason message and optional details. Elapsed time is endTime minus
 * startTime, and it is left null when startTime is absent.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.util.MetricsUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupTaskMetricsFormatter extends AbstractMetricFormatter {

	public BackupTaskMetricsFormatter(final JSONObject metricJson, final List<Locale> locales) {
		// Registers this formatter under the "backup" metric type.
		super("backup", metricJson, locales); //$NON-NLS-1$
	}

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.backup", getLocales());
	}

	@Override
	public String titleAsText() {
		// Only "success" and "warnings" have titles of their own; any other status gets the failed
		// title.
		final String status = getStatus();

		if (status.equals("success")) {
			return Messages.getClientString("notification.title.backup.success", getLocales());
		} else if (status.equals("warnings")) {
			return Messages.getClientString("notification.title.backup.warnings", getLocales());
		} else {
			return Messages.getClientString("notification.title.backup.failed", getLocales());
		}
	}

	private String getNodeName(final String nodeId) {
		// Turns a null node id into an empty string, so the message shows nothing in its place.
		return nodeId == null ? "" : nodeId;
	}

	private String failedAsText() {
		final JSONObject metricJson = getMetricJson();
		final String elapsedTime;
		try {
			// Example: a startTime of 1000 and an endTime of 61000 pass 60000 ms to the duration
			// display.
			elapsedTime = !metricJson.containsKey("startTime") ? null : MetricsUtil.getDurationDisplay((metricJson.optLong("endTime")) - metricJson.optLong("startTime"), getLocales());
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}

		final String node = getNodeName(metricJson.optString("nodeId"));
		final String details = metricJson.optString("details"); //$NON-NLS-1$
		// The argument order sets the template indexes: {0} title, {1} elapsed, {2} start, {3}
		// end, {4} location, {5} size, {6} reason message, {7} node and {8} details. A reason
		// value R picks the key notification.detail.backup.failed.R.
		final Object params[] = { titleAsText(), elapsedTime, metricJson.opt("startTime"), metricJson.opt("endTime"), metricJson.opt("location"), metricJson.opt("size"), Messages.getServerString("notification.detail.backup.failed." + metricJson.opt("reason")), node, details };
		// Null or empty details select the template without the details slot.
		final String message = MessageFormat.format(Messages.getClientString((details == null || details.isEmpty()) ? "notification.body.backup.failed" : "notification.body.backup.failed.detailed", getLocales()), params);

		return message;
	}

	private String failedAsHtml() {
		final JSONObject metricJson = getMetricJson();
		final String elapsedTime;
		try {
			elapsedTime = !metricJson.containsKey("startTime") ? null : MetricsUtil.getDurationDisplay((metricJson.optLong("endTime")) - metricJson.optLong("startTime"), getLocales());
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
		final String node = getNodeName(metricJson.optString("nodeId"));
		final String details = (String) metricJson.opt("details"); //$NON-NLS-1$
		// The HTML form drops the start and end times, so the indexes shift: reason is {4}, node
		// is {5} and details is {6}.
		final Object params[] = { titleAsText(), elapsedTime, metricJson.opt("location"), metricJson.opt("size"), Messages.getServerString("notification.detail.backup.failed." + metricJson.opt("reason")), node, details };
		final String message = MessageFormat.format(Messages.getClientString((details == null || details.isEmpty()) ? "notification.body.html.backup.failed" : "notification.body.html.backup.failed.detailed", getLocales()), params);

		return message;
	}

	@Override
	public String detailsAsText() {
		final String status = getStatus();
		if (status.equals("failed")) {
			return failedAsText();
		}

		final JSONObject metricJson = getMetricJson();
		final String elapsedTime;
		try {
			elapsedTime = (!metricJson.containsKey("startTime")) ? null : MetricsUtil.getDurationDisplay((metricJson.optLong("endTime")) - metricJson.optLong("startTime"), getLocales());
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}

		final String node = getNodeName(metricJson.optString("nodeId"));

		final Object params[] = { titleAsText(), elapsedTime, metricJson.opt("startTime"), metricJson.opt("endTime"), metricJson.opt("location"), metricJson.opt("size"), node };
		final String message = MessageFormat.format(Messages.getClientString("notification.body.backup", getLocales()), params);

		return message;
	}

	@Override
	public String detailsAsHtml() {
		final String status = getStatus();
		if (status.equals("failed")) {
			return failedAsHtml();
		}

		final JSONObject metricJson = getMetricJson();
		final String elapsedTime;
		try {
			// Unlike the plain-text path, the two times are read here with get and cast to Long
			// rather than with optLong.
			elapsedTime = (!metricJson.containsKey("startTime")) ? null
					: MetricsUtil.getDurationDisplay((Long) metricJson.get("endTime") - (Long) metricJson.get("startTime"), getLocales());
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
		final String node = getNodeName(metricJson.optString("nodeId"));

		// The HTML success body uses {0} title, {1} elapsed, {2} location, {3} size and {4} node.
		final Object params[] = { titleAsText(), elapsedTime, metricJson.opt("location"), metricJson.opt("size"), node };
		final String message = MessageFormat.format(Messages.getClientString("notification.body.html.backup", getLocales()), params);

		return message;
	}

	@Override
	protected String getStatusKeyName() {
		// The metric's status is read from its "status" field.
		return "status"; //$NON-NLS-1$
	}

}
