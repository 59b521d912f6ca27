/*
 * Renders a restore health metric's JSON as localized title and body strings, in both text and
 * HTML. The status field decides the form: "failed" goes through the warning bodies, which also
 * carry the details value, and any other status uses the plain restore body. Each body computes a
 * duration as endTime minus startTime when startTime is present and formats it with
 * HealthMetricsUtil. It then fills a message template whose placeholders follow the order of the
 * params array.
 */
package com.ibm.team.jis.lqe.backup;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.util.HealthMetricsUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RestoreTasHealthkMetricsFormatter extends AbstractHealthMetricFormatter {

    public RestoreTasHealthkMetricsFormatter(JSONObject metricJson, List<Locale> locales) {
        super(HealthMetricType.restore, metricJson, locales);
    }

    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.restore", getLocales());
    }

    @Override
    public String titleAsText() {
        String status = getStatus();

        // Only "success" gets the success title, which is read as a server string rather than for
        // the requested locales. Every other status, failed included, gets the warnings title.
        if (status.equals("success"))
            return Messages.getServerString("notification.title.restore.success");
        else
            return Messages.getClientString("notification.title.restore.warnings", getLocales());
    }

    private String warnAsText() {
        JSONObject metricJson = (JSONObject) getMetricJson();

        String durationDisplay = null;
        try {
            // Without startTime the duration stays null, and MessageFormat prints a null argument
            // as the text null.
            if (!metricJson.containsKey("startTime")) {
                durationDisplay = null;
            } else {
                // Unlike the other bodies, this one reads both times with get and casts them to
                // Long; startTime 1000 and endTime 61000 give a duration of 60000. A missing
                // endTime makes get throw, which surfaces as an IllegalStateException.
                long duration = ((Long) metricJson.get("endTime")).longValue() - ((Long) metricJson.get("startTime")).longValue();
                durationDisplay = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        } catch (JSONException jse) {
            throw new IllegalStateException(jse);

        }

        // Placeholders {0} to {4} receive the title, duration, start, end and details, in that
        // order.
        Object[] params = { titleAsText(), durationDisplay, metricJson.opt("startTime"), metricJson.opt("endTime"), metricJson.opt("details") };

        return MessageFormat.format(Messages.getClientString("notification.body.restore.warnings", getLocales()), params);
    }

    private String warnAsHtml() {
        JSONObject metricJson = (JSONObject) getMetricJson();

        String durationDisplay = null;
        try {
            if (!metricJson.containsKey("startTime")) {
                durationDisplay = null;
            } else {
                // optLong reads a missing endTime as 0 instead of throwing.
                long duration = metricJson.optLong("endTime") - metricJson.optLong("startTime");
                durationDisplay = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        } catch (JSONException jse) {
            throw new IllegalStateException(jse);

        }

        // The HTML warning template gets only the title, duration and details, not the raw times.
        Object[] params = { titleAsText(), durationDisplay, metricJson.opt("details") };

        return MessageFormat.format(Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params);
    }

    @Override
    public String detailsAsText() {
        String status = getStatus();

        if (status.equals("failed"))
            return warnAsText();
        else {
            JSONObject metricJson = (JSONObject) getMetricJson();

            String durationDisplay = null;
            try {
                if (!metricJson.containsKey("startTime")) {
                    durationDisplay = null;
                } else {
                    long duration = metricJson.optLong("endTime") - metricJson.optLong("startTime");
                    durationDisplay = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
                }
            } catch (JSONException jse) {
                throw new IllegalStateException(jse);

            }
            // Non-failed text bodies have no details slot: four params fill placeholders {0} to
            // {3}.
            Object[] params = { titleAsText(), durationDisplay, metricJson.opt("startTime"), metricJson.opt("endTime") };

            return MessageFormat.format(Messages.getClientString("notification.body.restore", getLocales()), params);
        }
    }

    @Override
    public String detailsAsHtml() {
        String status = getStatus();

        if (status.equals("failed"))
            return warnAsHtml();
        else {
            JSONObject metricJson = (JSONObject) getMetricJson();
            String durationDisplay = null;
            try {
                if (!metricJson.containsKey("startTime")) {
                    durationDisplay = null;
                } else {
                    long duration = metricJson.optLong("endTime") - metricJson.optLong("startTime");
                    durationDisplay = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
                }
            } catch (JSONException jse) {
                throw new IllegalStateException(jse);

            }

            // The non-failed HTML body uses the same warnings template and the same three params
            // as warnAsHtml.
            Object[] params = { titleAsText(), durationDisplay, metricJson.opt("details") };

            return MessageFormat.format(Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params);
        }
    }

    protected String getStatusKeyName() {
        // Supplies status to the base class as the name of the JSON field that holds the metric's
        // status.
        return "status";
    }
}
