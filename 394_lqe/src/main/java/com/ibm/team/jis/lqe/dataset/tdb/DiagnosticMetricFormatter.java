/*
 * Renders a diagnostic metric JSON object as notification text and HTML, localized through
 * Messages for the formatter's locales. Each output method first checks whether the JSON carries a
 * reason field. If it does, the metric counts as a backup problem, and its reason, start time and
 * location pick the message; otherwise generic diagnostic-warning messages are used. The reasons
 * handled are interrupt and missing, and interrupt splits further on whether location is empty.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.metrics.AbstractMetricFormatter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class DiagnosticMetricFormatter extends AbstractMetricFormatter
{
    /**
     * Passes the fixed type name diagnostic to the base formatter, together with the metric JSON
     * and the locales.
     */
    public DiagnosticMetricFormatter(JSONObject metricJson, List<Locale> locales)
    {
        super("diagnostic", metricJson, locales);
    }

    @Override
    public String metricTypeAsText()
    {
        if (isBackupProblem())
        {
            return Messages.getClientString("feed.category.type.term.label.backup.problem", getLocales());
        }
        else
        {
            return Messages.getClientString("feed.category.type.term.label.diagnostic", getLocales());
        }
    }

    @Override
    public String titleAsText()
    {
        if (isBackupProblem())
        {
            return Messages.getClientString("notification.title.backup.problem", getLocales());
        }
        else
        {
            return Messages.getClientString("notification.title.diagnostic.warnings", getLocales());
        }
    }

    @Override
    public String detailsAsText()
    {
        if (isBackupProblem())
        {
            return backupDetailsAsText();
        } else {
	        // The generic text body gets the localized title as its only argument, {0}.
	        final Object [] params = new Object [] {
	        	titleAsText ()
	        };
	        return MessageFormat.format (Messages.getClientString ("notification.body.diagnostic.warnings", getLocales ()), params); //$NON-NLS-1$
        }
    }

    @Override
    public String detailsAsHtml ()
    {
        if (isBackupProblem())
        {
            return backupDetailsAsHtml();
        } else {
	        // The HTML body gets the title as {0} and a fixed engine name as {1}.
	        final Object [] params = new Object [] {
	        	titleAsText (), "Lifecycle Query Engine" //$NON-NLS-1$
	        };
	        return MessageFormat.format (Messages.getClientString ("notification.body.html.diagnostic.warnings", getLocales ()), params); //$NON-NLS-1$
        }
    }

    @Override
    protected String getStatusKeyName ()
    {
        // Returns the JSON key name status for the base formatter.
        return "status"; //$NON-NLS-1$
    }

    /**
     * Any non-null reason counts, including a value other than interrupt or missing, which then
     * leads to an empty details string.
     */
    private boolean isBackupProblem()
    {
        JSONObject metricJson = getMetricJson();
        return metricJson.get("reason") != null;
    }

    /**
     * Chooses among three localized bodies: interrupt without a location (title, interrupt detail,
     * start time), interrupt with a location (the same plus the location as {3}), and missing
     * (title, missed detail, start time).
     */
    private String backupDetailsAsText()
    {
        JSONObject metricJson = getMetricJson();
        String reason = (String) metricJson.get("reason");

        if (reason.equals("interrupt"))
        {
            String location = (String) metricJson.get("location");

            // An empty location selects the body that has no location placeholder.
            if (location.isEmpty())
            {
                Object[] params = new Object[]{
                        Messages.getClientString("notification.title.backup.problem", getLocales()),
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                        metricJson.get("startTime")
                };

                return MessageFormat.format(Messages.getClientString("notification.body.backup.problem", getLocales()), params);
            }
            else
            {
                Object[] params = new Object[]{
                        Messages.getClientString("notification.title.backup.problem", getLocales()),
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                        metricJson.get("startTime"),
                        metricJson.get("location")
                };

                return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.location", getLocales()), params);
            }
        }
        else if (reason.equals("missing"))
        {
            Object[] params = new Object[]{
                    Messages.getClientString("notification.title.backup.problem", getLocales()),
                    Messages.getClientString("notification.detail.backup.problem.missed", getLocales()),
                    metricJson.get("startTime")
            };

            return MessageFormat.format(Messages.getClientString("notification.body.backup.problem.missed", getLocales()), params);
        }

        // Reasons other than interrupt and missing produce no details.
        return "";
    }

    /**
     * Makes the same choice as backupDetailsAsText but uses the html variant of each message key,
     * so the two must be kept in step when a reason is added.
     */
    private String backupDetailsAsHtml()
    {
        JSONObject metricJson = getMetricJson();
        String reason = (String) metricJson.get("reason");

        if (reason.equals("interrupt"))
        {
            String location = (String) metricJson.get("location");

            if (location.isEmpty())
            {
                Object[] params = new Object[]{
                        Messages.getClientString("notification.title.backup.problem", getLocales()),
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                        metricJson.get("startTime")
                };

                return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem", getLocales()), params);
            }
            else
            {
                Object[] params = new Object[]{
                        Messages.getClientString("notification.title.backup.problem", getLocales()),
                        Messages.getClientString("notification.detail.backup.problem.interrupt", getLocales()),
                        metricJson.get("startTime"),
                        metricJson.get("location")
                };

                return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.location", getLocales()), params);
            }
        }
        else if (reason.equals("missing"))
        {
            Object[] params = new Object[]{
                    Messages.getClientString("notification.title.backup.problem", getLocales()),
                    Messages.getClientString("notification.detail.backup.problem.missed", getLocales()),
                    metricJson.get("startTime")
            };

            return MessageFormat.format(Messages.getClientString("notification.body.html.backup.problem.missed", getLocales()), params);
        }

        return "";
    }

}
