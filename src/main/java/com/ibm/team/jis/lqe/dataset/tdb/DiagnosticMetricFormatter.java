/*
 * Turns a diagnostic metric, held as JSON, into localized notification text and HTML for the
 * caller's list of locales. A metric that carries any reason value is treated as a backup problem
 * and gets a backup-specific category, title and body; any other metric is reported as generic
 * diagnostic warnings. Backup bodies are chosen by reason: interrupt with or without a location,
 * and missing. Each backup body fills its message pattern with a localized title, a localized
 * detail and the metric's startTime. JSON read failures in the backup bodies are rethrown as
 * IllegalStateException.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DiagnosticMetricFormatter extends AbstractMetricFormatter {

    public DiagnosticMetricFormatter(JSONObject metricJson,
                                     List<Locale> locales) {
        // The type name diagnostic and the metric JSON are handed to the base class; the methods
        // below read them back through the inherited getMetricJson and getLocales.
        super("diagnostic", metricJson, locales);
    }

    @Override
    public String metricTypeAsText() {
        // The category label switches on the same backup-problem test as title and body, so all
        // three stay consistent for one metric.
        if (isBackupProblem()) {
            return Messages.getClientString("feed.category.type.term.label.backup.problem", getLocales());
        }
        return Messages.getClientString("feed.category.type.term.label.diagnostic", getLocales());
    }

    @Override
    public String titleAsText() {
        if (isBackupProblem()) {
            return Messages.getClientString("notification.title.backup.problem", getLocales());
        }
        return Messages.getClientString("notification.title.diagnostic.warnings", getLocales());
    }

    @Override
    public String detailsAsText() {
        if (isBackupProblem()) {
            return backupDetailsAsText();
        }
        // The pattern receives the generic title as argument 0.
        Object[] params = new Object[] { titleAsText() };
        return MessageFormat.format(Messages.getClientString("notification.body.diagnostic.warnings",
                                                             getLocales()),
                                    params);
    }

    @Override
    public String detailsAsHtml() {
        if (isBackupProblem()) {
            return backupDetailsAsHtml();
        }
        // The HTML pattern receives the title as argument 0 and a fixed product-name literal as
        // argument 1.
        Object[] params = new Object[] { titleAsText(), "Lifecycle Query Engine" }; //$NON-NLS-1$
        return MessageFormat.format(Messages.getClientString("notification.body.html.diagnostic.warnings",
                                                             getLocales()),
                                    params);
    }

    protected String getStatusKeyName() {
        return "status";
    }


    /**
     * Presence alone decides: any non-null reason, including one not recognized by the detail
     * methods, makes the metric a backup problem.
     */
    private boolean isBackupProblem() {
        final JSONObject metricJson = getMetricJson();
        if (metricJson.opt("reason") != null) {
            return true;
        }
        return false;
    }

    private String backupDetailsAsText() {
        final JSONObject metricJson = getMetricJson();
        try {
            final String reason = metricJson.getString("reason");
            // An unrecognized reason falls through to the empty string below, so such a metric
            // gets the backup title and category but an empty body.
            if (reason.equals("interrupt")) {
                // An interrupt metric must carry a location key; a missing key raises
                // JSONException and so IllegalStateException, while an empty string selects the
                // pattern without a location.
                final String location = metricJson.getString("location");
                if (location.isEmpty()) {
                    // Arguments are 0 title, 1 interrupt detail and 2 start time; for example,
                    // reason interrupt with an empty location uses
                    // notification.body.backup.problem with these three.
                    final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                           Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                                                           metricJson.get("startTime") };
                    return MessageFormat.format(Messages.getClientString("notification.body.backup.problem",
                                                                         getLocales()),
                                                params);
                } else {
                    // The location variant adds the raw location value as argument 3 for the
                    // location pattern.
                    final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                           Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                                                           metricJson.get("startTime"),
                                                            metricJson.get("location") };
                    return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.location",
                                                                         getLocales()),
                                                params);
                }
            } else if (reason.equals("missing")) {
                // The missing case uses its own detail text and pattern with the same three
                // arguments; startTime must be present or JSONException follows.
                final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                       Messages.getClientString("notification.detail.backup.problem.missed", getLocales()),
                                                       metricJson.get("startTime") };
                return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.missed",
                                                                     getLocales()),
                                            params);
            }
            return ""; //$NON-NLS-1$
        } catch (JSONException jex) {
            // Wrapped as unchecked since detailsAsText declares no checked exceptions.
            throw new IllegalStateException(jex);
        }
    }

    /**
     * Mirrors backupDetailsAsText case for case with the same arguments, differing only in using
     * the html message keys, so keep the two in step when changing either.
     */
    private String backupDetailsAsHtml() {
        final JSONObject metricJson = getMetricJson();
        try {
            final String reason = metricJson.getString("reason");
            if (reason.equals("interrupt")) {
                final String location = metricJson.getString("location");
                if (location.isEmpty()) {
                    final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                           Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                                                           metricJson.get("startTime") };
                    return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem",
                                                                         getLocales()),
                                                params);

                } else {
                    final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                           Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                                                           metricJson.get("startTime"),
                                                           metricJson.get("location") };
                    return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.location",
                                                                         getLocales()),
                                                params);
                }
            } else if (reason.equals("missing")) {
                final Object[] params = new Object[] { Messages.getClientString("notification.title.backup.problem", getLocales()),
                                                       Messages.getClientString("notification.detail.backup.problem.missed", getLocales()),
                                                       metricJson.get("startTime") };
                return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.missed",
                                                                     getLocales()),
                                            params);
            }
            // Unrecognized reasons again yield an empty body.
            return ""; //$NON-NLS-1$
        } catch (JSONException jex) {
            throw new IllegalStateException(jex);
        }
    }

}
