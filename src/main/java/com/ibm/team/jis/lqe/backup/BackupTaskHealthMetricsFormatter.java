/*
 * Turns a backup health metric, held as JSON, into localized title and body text in plain and HTML
 * forms. The title comes from the inherited status, read under the key "status". Bodies for the
 * "failed" status go through failedAsText or failedAsHtml, which add a reason message and optional
 * details. Other statuses use a generic template. Every body fills MessageFormat placeholders by
 * array position. Elapsed time comes from endTime minus startTime, and only when startTime is
 * present.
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

public class BackupTaskHealthMetricsFormatter extends AbstractHealthMetricFormatter {

    public BackupTaskHealthMetricsFormatter(JSONObject metricJson, List<Locale> locales) {
        super(HealthMetricType.backup, metricJson, locales);
    }
    
    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.backup", getLocales());
    }

    @Override
    public String titleAsText() {
        // Only "success" and "warnings" have their own titles; any other status value, "failed"
        // included, falls through to the failed title.
        String status = getStatus();
        if (status.equals("success"))
            return Messages.getClientString("notification.title.backup.success", getLocales());
        else if (status.equals("warnings"))
            return Messages.getClientString("notification.title.backup.warnings", getLocales());
        return Messages.getClientString("notification.title.backup.failed", getLocales());
    }
    
    private String getNodeName(String nodeId) {
        if (nodeId == null) {
            // A missing node id is shown as an empty string instead of the word null.
            return "";
        } else {
            return nodeId;
        }
    }
    
    private String failedAsText() {
        JSONObject metricJson = getMetricJson();
        
        String elapsedTime;
        try {
            // Elapsed time stays null when startTime is absent; otherwise e.g. startTime 5000 and
            // endTime 65000 pass a difference of 60000 to getDurationDisplay.
            elapsedTime = !metricJson.containsKey("startTime") ? null : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String node = getNodeName(metricJson.optString("nodeId"));
        String details = metricJson.optString("details");        
        
        // Array positions must match placeholders {0} to {8} in the message resources; the text
        // form carries raw start and end times at {2} and {3}.
        Object[] params = new Object[] {
                titleAsText(), //0
                elapsedTime,
                metricJson.opt("startTime"),
                metricJson.opt("endTime"),
                metricJson.opt("location"), //4
                metricJson.opt("size"),
                Messages.getServerString("notification.detail.backup.failed." + metricJson.opt("reason")),
                node, //7
                details //8
        };
        
        // The detailed template, which uses {8}, is chosen only when details is non-empty.
        String fmt = (details != null && !details.isEmpty()) ? "notification.body.backup.failed.detailed" : "notification.body.backup.failed";
        String formatString = Messages.getClientString(fmt, getLocales());
        return MessageFormat.format(formatString, params);
    }
    
    private String failedAsHtml() {
        JSONObject metricJson = getMetricJson();
        
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") ? null : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String node = getNodeName(metricJson.optString("nodeId"));
        String details = (String) metricJson.opt("details");        
        
        // The HTML form omits raw start and end times, so location shifts to {2}, node to {5} and
        // details to {6}.
        Object[] params = new Object[] {
                titleAsText(), //0
                elapsedTime,
                metricJson.opt("location"), //2
                metricJson.opt("size"),
                Messages.getServerString("notification.detail.backup.failed." + metricJson.opt("reason")),
                node, //5
                details //6
        };
        
        String fmt = (details != null && !details.isEmpty()) ? "notification.body.html.backup.failed.detailed" : "notification.body.html.backup.failed";
        String formatString = Messages.getClientString(fmt, getLocales());
        return MessageFormat.format(formatString, params);
    }

    @Override
    public String detailsAsText() {
        String status = getStatus();
        // Failed metrics are delegated so that reason and details can be added; all other statuses
        // use the generic body.
        if (status.equals("failed")) {
            return failedAsText();
        }
        
        JSONObject metricJson = getMetricJson();
        
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") ? null : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String node = getNodeName(metricJson.optString("nodeId"));
        
        // Placeholders {0} to {6}: title, elapsed time, start, end, location, size and node.
        Object[] params = new Object[] {
                titleAsText(), //0
                elapsedTime,
                metricJson.opt("startTime"),
                metricJson.opt("endTime"),
                metricJson.opt("location"), //4
                metricJson.opt("size"),
                node //6
        };
        
        String formatString = Messages.getClientString("notification.body.backup", getLocales());
        return MessageFormat.format(formatString, params);
    }
    
    @Override
    public String detailsAsHtml() {
        String status = getStatus();
        if (status.equals("failed")) {
            return failedAsHtml();
        }
                
        JSONObject metricJson = getMetricJson();
        
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") ? null : HealthMetricsUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String node = getNodeName(metricJson.optString("nodeId"));
        
        // Placeholders {0} to {4} for the HTML template: title, elapsed time, location, size and
        // node.
        Object[] params = new Object[] {
                titleAsText(), //0
                elapsedTime,
                metricJson.opt("location"), //2
                metricJson.opt("size"),
                node //4
        };
        
        String formatString = Messages.getClientString("notification.body.html.backup", getLocales());
        return MessageFormat.format(formatString, params);
    }

    @Override
    protected String getStatusKeyName() {
        return "status";
    }

}
