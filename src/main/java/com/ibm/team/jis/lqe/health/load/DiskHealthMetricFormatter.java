/*
 * Renders a disk health metric, stored as JSON, into localized notification title, text and HTML.
 * The "diskLoad" value picks the title and detail message keys by suffix. Numeric fields pass
 * through displayValue, so negative values appear as the localized "unknown" text instead of a
 * number. Any missing or mistyped JSON key becomes an IllegalStateException.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * LQE HealthMetricFormatter implementation for disk events.
 * 
 */
public class DiskHealthMetricFormatter extends AbstractHealthMetricFormatter {

    public DiskHealthMetricFormatter(JSONObject metricJson, List<Locale> locales) {
        super(HealthMetricType.diskEvt, metricJson, locales);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.disk", getLocales()); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String titleAsText() {
        try {
            JSONObject metricJson = getMetricJson();
            // The load string is appended to the key, so an unexpected load value selects a
            // message key that may not exist.
            String load = metricJson.getString("diskLoad"); //$NON-NLS-1$
            return Messages.getClientString( //$NON-NLS-1$
                    "notification.title.disk." + load, getLocales()); //$NON-NLS-1$
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Name of the status key in the metric JSON.
     */
    protected String getStatusKeyName() {
        // Protected, so subclasses can change the key name.
        return "status"; //$NON-NLS-1$
    }

    private Object displayValue(double jsonValue) {
        // getDouble() == -1 represents unavailable/not computed
        if (jsonValue < 0) {
            return Messages.getClientString("monitoring.unknown", getLocales());
        } else {
            // Two decimals with a literal percent sign: 75.5 becomes "75.50%", and 0.5 becomes
            // ".50%" because "#" allows no leading digit.
            return new DecimalFormat("#.00'%'").format(jsonValue);
        }
    }

    private Object displayValue(long jsonValue) {
        // getLong() == -1 represents unavailable/not computed
        if (jsonValue < 0) {
            return Messages.getClientString("monitoring.unknown", getLocales());
        } else {
            // Byte counts are shown in whole units, for example 2147483648 becomes "2 GB".
            return FileUtils.byteCountToDisplaySize(jsonValue);
        }
    }

    @Override
    public String detailsAsText() {
        JSONObject metricJson = getMetricJson();
        try {
            String load = metricJson.getString("diskLoad"); //$NON-NLS-1$
            // Arguments map to template positions {0} title, {1} detail, {2} used percent, {3} low
            // threshold, {4} high threshold, {5} total, {6} free, {7} end time; both templates
            // depend on this order.
            Object[] params = { //
            Messages.getClientString("notification.title.disk." + load, getLocales()), //$NON-NLS-1$ //$NON-NLS-2$
            Messages.getClientString("notification.detail.disk." + load, getLocales()), //$NON-NLS-1$
                    displayValue(metricJson.getDouble("disk")), //$NON-NLS-1$
                    metricJson.getInt("diskLo"), //$NON-NLS-1$
                    metricJson.getInt("diskHi"), //$NON-NLS-1$
                    displayValue(metricJson.getLong("diskTotal")), //$NON-NLS-1$
                    displayValue(metricJson.getLong("diskFree")), //$NON-NLS-1$
                    metricJson.get("endTime") };
            return MessageFormat.format(
                    Messages.getClientString("notification.body.disk", getLocales()), params); //$NON-NLS-1$
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String detailsAsHtml() {
        JSONObject metricJson = getMetricJson();
        try {
            String load = metricJson.getString("diskLoad"); //$NON-NLS-1$
            // Same argument list as detailsAsText; only the template key differs, so changes must
            // be made in both places to keep the two outputs aligned.
            Object[] params = { //
            Messages.getClientString("notification.title.disk." + load, getLocales()), //$NON-NLS-1$ //$NON-NLS-2$
            Messages.getClientString("notification.detail.disk." + load, getLocales()), //$NON-NLS-1$
                    displayValue(metricJson.getDouble("disk")), //$NON-NLS-1$
                    metricJson.getInt("diskLo"), //$NON-NLS-1$
                    metricJson.getInt("diskHi"), //$NON-NLS-1$
                    displayValue(metricJson.getLong("diskTotal")), //$NON-NLS-1$
                    displayValue(metricJson.getLong("diskFree")), //$NON-NLS-1$
                    metricJson.get("endTime") };
            return MessageFormat.format(
                    Messages.getClientString("notification.body.html.disk", getLocales()), params); //$NON-NLS-1$
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

}
