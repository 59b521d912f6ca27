/*
 * Turns a diagnostic health metric's JSON into localized labels, titles and notification bodies in
 * plain text and HTML. A metric counts as a backup problem whenever its JSON carries a "reason"
 * entry; otherwise the generic diagnostic-warning messages are used. For backup problems the
 * reason picks a message template, which is filled with localized title and detail strings, the
 * metric's startTime and, for interrupts with a non-empty location, that location. Every message
 * lookup uses getLocales().
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DiagnosticHealthMetricFormatter extends AbstractHealthMetricFormatter {

	/**
	 * The metric type is fixed to diagnostic; only the JSON and locales come from the caller.
	 */
	public DiagnosticHealthMetricFormatter(JSONObject metricJson, List<Locale> locales) {
		super(HealthMetricType.diagnostic, metricJson, locales);
	}

	@Override
	public String metricTypeAsText() {
		if (isBackupProblem())
			return Messages.getClientString("feed.category.type.term.label.backup.problem", getLocales()); //$NON-NLS-1$
		else
			return Messages.getClientString("feed.category.type.term.label.diagnostic",  getLocales()); //$NON-NLS-1$
	}

	@Override
	public String titleAsText() {
		if (isBackupProblem())
			return Messages.getClientString("notification.title.backup.problem", getLocales()); //$NON-NLS-1$
		else
			return Messages.getClientString("notification.title.diagnostic.warnings", getLocales()); //$NON-NLS-1$
	}

	@Override
	public String detailsAsText() {
		if (isBackupProblem()) {
			return backupDetailsAsText();
		} else {
			// The text body gets the title as its only argument, so for a non-backup metric {0} is
			// the diagnostic-warnings title.
			Object[] params = { titleAsText() };
			return MessageFormat.format(
					Messages.getClientString("notification.body.diagnostic.warnings", getLocales()), params); //$NON-NLS-1$
		}
	}
	
	@Override
	public String detailsAsHtml() {
		if (isBackupProblem()) {
			return backupDetailsAsHtml();
		} else {
			// The HTML body takes the same title as {0} plus a fixed product name as {1}.
			Object[] params = { titleAsText(), "Lifecycle Query Engine" }; //$NON-NLS-1$
			return MessageFormat.format(
					Messages.getClientString("notification.body.html.diagnostic.warnings", getLocales()), params); //$NON-NLS-1$
		}
	}

	protected String getStatusKeyName() {
		return "status"; //$NON-NLS-1$
	}

	private boolean isBackupProblem() {
		JSONObject metricJson = getMetricJson();
		// opt returns null only when the key is absent, so any present reason value, even an empty
		// string, takes the backup branch.
		if (metricJson.opt("reason") != null) //$NON-NLS-1$
			return true;
		else
			return false;
	}

	private String backupDetailsAsText() {
		JSONObject metricJson = getMetricJson();
		try {
			// getString throws JSONException when "reason" is absent; that cannot happen after
			// isBackupProblem passed, but the catch below still turns it into an
			// IllegalStateException.
			String reason = metricJson.getString("reason"); //$NON-NLS-1$
			Object[] params;
			if (reason.equals("interrupt")) { //$NON-NLS-1$
				// An interrupt metric must carry a "location" key, even an empty one, or getString
				// throws and the method fails with IllegalStateException.
				String location = metricJson.getString("location"); //$NON-NLS-1$
				// Example: reason "interrupt" with location "" fills the body.backup.problem
				// template with {0} title, {1} interrupt detail, {2} startTime; a non-empty
				// location selects the .location template and adds it as {3}.
				if (location.isEmpty()) {
					params = new Object[] { 
							Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
							Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),  //$NON-NLS-1$
							metricJson.get("startTime") }; //$NON-NLS-1$
					return MessageFormat.format(Messages.getClientString("notification.body.backup.problem", getLocales()), params); //$NON-NLS-1$
				} else {
					params = new Object[]{ 
							Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
							Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),  //$NON-NLS-1$
							metricJson.get("startTime"), metricJson.get("location") }; //$NON-NLS-1$ //$NON-NLS-2$
					return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.location", getLocales()), params); //$NON-NLS-1$
				}
			} else if (reason.equals("missing")) { //$NON-NLS-1$
				// A "missing" reason uses the missed detail and template with the same three
				// arguments and no location.
				params = new Object[]{ 
						Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
						Messages.getClientString("notification.detail.backup.problem.missed", getLocales()), //$NON-NLS-1$ 
						metricJson.get("startTime") }; //$NON-NLS-1$
				return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.missed", getLocales()), params); //$NON-NLS-1$
			} else {
				// Any other reason yields an empty body rather than an error.
				return ""; //$NON-NLS-1$
			}
		} catch (JSONException e) {
			// JSON errors become unchecked, so callers of detailsAsText see no checked exception.
			throw new IllegalStateException(e);
		}
	}

	
	/**
	 * Mirrors backupDetailsAsText branch for branch and takes the same arguments; only the
	 * template keys differ by the html prefix, so a change to one method must be made in both.
	 */
	private String backupDetailsAsHtml() {
		JSONObject metricJson = getMetricJson();
		try {
			String reason = metricJson.getString("reason"); //$NON-NLS-1$
			Object[] params;
			if (reason.equals("interrupt")) { //$NON-NLS-1$
				String location = metricJson.getString("location"); //$NON-NLS-1$
				if (location.isEmpty()) {
					params = new Object[] { 
							Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
							Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),  //$NON-NLS-1$
							metricJson.get("startTime") }; //$NON-NLS-1$
					return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem", getLocales()), params); //$NON-NLS-1$
				} else {
					params = new Object[]{ 
							Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
							Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),  //$NON-NLS-1$
							metricJson.get("startTime"), metricJson.get("location") }; //$NON-NLS-1$ //$NON-NLS-2$
					return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.location", getLocales()), params); //$NON-NLS-1$
				}
			} else if (reason.equals("missing")) { //$NON-NLS-1$
				params = new Object[]{ 
						Messages.getClientString("notification.title.backup.problem", getLocales()),  //$NON-NLS-1$
						Messages.getClientString("notification.detail.backup.problem.missed", getLocales()), //$NON-NLS-1$ 
						metricJson.get("startTime") }; //$NON-NLS-1$
				return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.missed", getLocales()), params); //$NON-NLS-1$
			} else {
				return ""; //$NON-NLS-1$
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}
