/*
 * Turns a restore health metric JSON object into localized notification titles and text or HTML
 * bodies. The status decides the template: 'success' selects the success title, and 'failed'
 * routes both detail methods to the private warning builders. Those builders add the metric's
 * 'details' value. Elapsed time is endTime minus startTime, formatted by HealthMetricsUtil, and
 * stays null when startTime is absent.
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
        return Messages.getClientString("feed.category.type.term.label.restore", getLocales()); //$NON-NLS-1$
    }

    /**
     * Only the exact status 'success' gets the success title, taken from server messages without
     * the client locales; every other status, 'failed' included, gets the warnings title in the
     * client locales.
     */
    @Override
    public String titleAsText() {
        String status = this.getStatus();
        
        if(status.equals("success")) { //$NON-NLS-1$
            return Messages.getServerString("notification.title.restore.success"); //$NON-NLS-1$
        }
        
        return Messages.getClientString("notification.title.restore.warnings", getLocales()); //$NON-NLS-1$
    }
    
    /**
     * Builds the failed-restore text body from five parameters: title, elapsed time, start, end
     * and details, as positions 0 to 4 of the template.
     */
    private String warnAsText() {
        JSONObject metricJson = this.getMetricJson();
        String elapsedTime;
        try {
            // Times are read with get and cast to Long, so both must be present as numbers once
            // startTime exists. For example, startTime 1000 and endTime 4500 pass 3500 to
            // getDurationDisplay.
            elapsedTime = !metricJson.containsKey("startTime") //$NON-NLS-1$
                    ? null
                    : HealthMetricsUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());  //$NON-NLS-1$//$NON-NLS-2$
        } catch(JSONException e) {
            // A JSONException is wrapped unchecked because the overriding callers declare no
            // checked exceptions.
            throw new IllegalStateException(e);
        }
        
        Object[] params = new Object[] { this.titleAsText(), elapsedTime, metricJson.opt("startTime"), metricJson.opt("endTime"), metricJson.opt("details") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        return MessageFormat.format(Messages.getClientString("notification.body.restore.warnings", getLocales()), params); //$NON-NLS-1$
    }
    
    /**
     * Builds the HTML body for a failed restore from three parameters: title, elapsed time and
     * details.
     */
    private String warnAsHtml() {
        JSONObject metricJson = this.getMetricJson();
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") //$NON-NLS-1$
                    ? null
                    : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());  //$NON-NLS-1$//$NON-NLS-2$
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        
        Object[] params = new Object[] { this.titleAsText(), elapsedTime, metricJson.opt("details") }; //$NON-NLS-1$
        return MessageFormat.format(Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params); //$NON-NLS-1$
    }
    
    @Override
    public String detailsAsText() {
        String status = this.getStatus();
        
        // A 'failed' status goes to the warning body with details; any other status gets the plain
        // restore body with title, elapsed time, start and end.
        if(status.equals("failed")) { //$NON-NLS-1$
            return warnAsText();
        } 
        
        JSONObject metricJson = this.getMetricJson();
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") //$NON-NLS-1$
                    ? null
                    : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());  //$NON-NLS-1$//$NON-NLS-2$
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        
        Object[] params = new Object[] { this.titleAsText(), elapsedTime, metricJson.opt("startTime"), metricJson.opt("endTime") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return MessageFormat.format(Messages.getClientString("notification.body.restore", getLocales()), params); //$NON-NLS-1$
    }

    @Override
    public String detailsAsHtml() {
        String status = this.getStatus();
        
        // The non-failed path below fills the same HTML warnings template with title, elapsed time
        // and details.
        if(status.equals("failed")) { //$NON-NLS-1$
            return warnAsHtml();
        } 
        
        JSONObject metricJson = this.getMetricJson();
        String elapsedTime;
        try {
            elapsedTime = !metricJson.containsKey("startTime") //$NON-NLS-1$
                    ? null
                    : HealthMetricsUtil.getDurationDisplay(metricJson.optLong("endTime") - metricJson.optLong("startTime"), getLocales());  //$NON-NLS-1$//$NON-NLS-2$
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        
        Object[] params = new Object[] { this.titleAsText(), elapsedTime, metricJson.opt("details") }; //$NON-NLS-1$
        return MessageFormat.format(Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params); //$NON-NLS-1$
    }
    
    /**
     * Supplies 'status' as the JSON key name for the status to the base class.
     */
    @Override
    protected String getStatusKeyName() {
        return "status"; //$NON-NLS-1$
    }

}
