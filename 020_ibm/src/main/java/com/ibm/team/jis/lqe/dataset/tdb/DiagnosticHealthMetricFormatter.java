/*
 * Turns a diagnostic health metric, given as JSON, into localized labels, titles and notification
 * bodies in plain text and HTML. Each public formatting method first checks whether the JSON
 * carries a reason key. If it does, it uses backup-problem wording; otherwise it uses generic
 * diagnostic-warning wording. Text comes from message keys looked up for the given locales, and
 * values such as the title, start time and location are substituted with MessageFormat. The text
 * and HTML backup paths branch the same way on reason and differ only in their message keys.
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

    public DiagnosticHealthMetricFormatter(JSONObject metricJson, List<Locale> locales)
    {
        // Fixes the metric type to diagnostic; the JSON and locales are kept by the base class and
        // read back through getMetricJson and getLocales.
        super(HealthMetricType.diagnostic, metricJson, locales);
    }

    @Override
    public String metricTypeAsText() {
        if (isBackupProblem()) {
            return Messages.getClientString("feed.category.type.term.label.backup.problem", getLocales()); //$NON-NLS-1$
        }

        return Messages.getClientString("feed.category.type.term.label.diagnostic", getLocales()); //$NON-NLS-1$
    }

    @Override
    public String titleAsText() {
        if (isBackupProblem()) {
            return Messages.getClientString("notification.title.backup.problem", getLocales()); //$NON-NLS-1$
        }

        return Messages.getClientString("notification.title.diagnostic.warnings", getLocales()); //$NON-NLS-1$
    }

    @Override
    public String detailsAsText() {
        if (isBackupProblem()) {
            return backupDetailsAsText();
        }

        // The generic text body gets the localized title as its only parameter, {0} in the message
        // pattern.
        Object[] params = new Object[] { titleAsText() };
        return MessageFormat.format(Messages.getClientString("notification.body.diagnostic.warnings", getLocales()), //$NON-NLS-1$
                        params);
    }

    @Override
    public String detailsAsHtml() {
        if (isBackupProblem()) {
            return backupDetailsAsHtml();
        }

        // The HTML body takes a second parameter, a fixed name literal, as {1}.
        Object[] params = new Object[] { titleAsText(), "Lifecycle Query Engine" }; //$NON-NLS-1$
        return MessageFormat.format(
                        Messages.getClientString("notification.body.html.diagnostic.warnings", getLocales()), params);//$NON-NLS-1$
    }

    @Override
    protected String getStatusKeyName() {
        // Name of the JSON key that this formatter gives the base class for the metric's status.
        return "status"; //$NON-NLS-1$
    }

    /**
     * The presence of a reason key alone marks a backup problem; its value is not examined here.
     */
    private boolean isBackupProblem() {
        final JSONObject metricJson = this.getMetricJson();
        Object reason = metricJson.opt("reason"); //$NON-NLS-1$
        if(reason != null)
            return true;
        else
            return false;
    }

    /**
     * Chooses the body by reason. An interrupt with an empty location gives three parameters. An
     * interrupt with a location adds it as a fourth and uses the location pattern. A missing
     * reason uses the missed pattern, and any other reason yields an empty string.
     */
    private String backupDetailsAsText() {
        final JSONObject metricJson = this.getMetricJson();
        Object[] params;
        try {
            final String reason = metricJson.getString("reason"); //$NON-NLS-1$
            if (reason.equals("interrupt")) { //$NON-NLS-1$
                // An interrupt metric must carry a location key, even if empty; if it is absent,
                // getString throws and the method ends in IllegalStateException.
                final String location = metricJson.getString("location"); //$NON-NLS-1$
                if (location.isEmpty()) {
                    // startTime is passed as the raw JSON value, so MessageFormat formats it by
                    // type: a number such as 12345 appears with grouping, as 12,345 in an English
                    // default locale.
                    params = new Object[] {
                            Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                            Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()), //$NON-NLS-1$
                            metricJson.get("startTime"), //$NON-NLS-1$
                    };
                    return MessageFormat.format(Messages.getClientString("notification.body.backup.problem", //$NON-NLS-1$
                            getLocales()), params);
                }

                params = new Object[] {
                        Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()), //$NON-NLS-1$
                        metricJson.get("startTime"), //$NON-NLS-1$
                        metricJson.get("location"), //$NON-NLS-1$
                };
               return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.location", //$NON-NLS-1$
                        getLocales()), params);
            }

            // Reasons other than interrupt and missing produce no details text.
            if (!reason.equals("missing")) //$NON-NLS-1$
                return ""; //$NON-NLS-1$

            params = new Object[] {
                    Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                    Messages.getClientString("notification.detail.backup.problem.missed", getLocales()), //$NON-NLS-1$
                    metricJson.get("startTime"), //$NON-NLS-1$
            };
            return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.missed", //$NON-NLS-1$
                    getLocales()), params);

        } catch (JSONException e) {
            // JSON lookup failures are rethrown unchecked because the public methods that call
            // this declare no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mirrors backupDetailsAsText branch for branch, using the HTML message keys instead, so a
     * change to one should be made to both.
     */
    private String backupDetailsAsHtml() {
        final JSONObject metricJson = this.getMetricJson();

        try {

            final String reason = metricJson.getString("reason"); //$NON-NLS-1$
            Object[] params;
            if (reason.equals("interrupt")) { //$NON-NLS-1$
                final String location = metricJson.getString("location"); //$NON-NLS-1$
                if (location.isEmpty()) {
                    params = new Object[] {
                            Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                            Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()), //$NON-NLS-1$
                            metricJson.get("startTime"), //$NON-NLS-1$
                    };
                   return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem", //$NON-NLS-1$
                            getLocales()), params);

                }

                params = new Object[] {
                        Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()), //$NON-NLS-1$
                        metricJson.get("startTime"), //$NON-NLS-1$
                        metricJson.get("location"), //$NON-NLS-1$
                };
                return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.location", //$NON-NLS-1$
                        getLocales()), params);
            }

            // As in the text version, an unknown reason gives an empty string.
            if (!reason.equals("missing")) //$NON-NLS-1$
                return ""; //$NON-NLS-1$

            params = new Object[] {
                    Messages.getClientString("notification.title.backup.problem", getLocales()), //$NON-NLS-1$
                    Messages.getClientString("notification.detail.backup.problem.missed", getLocales()), //$NON-NLS-1$
                    metricJson.get("startTime"), //$NON-NLS-1$
            };
            return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.missed", //$NON-NLS-1$
                    getLocales()), params);

        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

    }
}
