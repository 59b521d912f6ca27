/*
 * Turns a disk-event metric JSON object into localized notification text: a type label, a title
 * and a plain-text or HTML body. Title and body messages are looked up by keys built from the
 * "diskLoad" value. Each body fills a message template with eight positional values, showing
 * negative numbers as "unknown". A missing or mistyped JSON field becomes an
 * IllegalStateException.
 */
package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DiskMetricFormatter extends AbstractMetricFormatter {
    
    public DiskMetricFormatter(JSONObject metricJson, List<Locale> locales) {
        super(MetricType.diskEvt, metricJson, locales);
    }

    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.disk", getLocales()); //$NON-NLS-1$
    }
    
    @Override
    public String titleAsText() {
        try {
            JSONObject metricJson = getMetricJson();
            String load = metricJson.getString("diskLoad");
            // The key suffix is the raw load string, so a load of "v" needs a
            // "notification.title.disk.v" message to exist.
            return Messages.getClientString("notification.title.disk." + load, getLocales());
        } catch (JSONException e) {
            // metric json is expected to have a 'diskLoad' here
            throw new IllegalStateException(e);
        }
    }
    
    protected String getStatusKeyName() {
        return "status";
    }
    
    /**
     * A negative value means unknown. Otherwise the result has two decimals and a literal percent
     * sign, e.g. 42.5 gives "42.50%" and 0.5 gives ".50%". This DecimalFormat uses the default
     * locale, not getLocales().
     */
    private Object displayValue(double jsonValue) {
    	if(jsonValue < 0) {
    		return Messages.getClientString("monitoring.unknown", getLocales());
    	}
    	return new DecimalFormat("#.00'%'").format(jsonValue);
    }
    
    /**
     * A negative value means unknown. FileUtils rounds down to a whole unit, so 1536 gives "1 KB".
     */
    private Object displayValue(long jsonValue) {
    	if(jsonValue < 0) {
    		return Messages.getClientString("monitoring.unknown", getLocales());
    	}
    	return FileUtils.byteCountToDisplaySize(jsonValue);
    }
	
	@Override
	public String detailsAsText() {
		JSONObject metricJson = getMetricJson();
		try {
			String load = metricJson.getString("diskLoad");
			// Array positions 0 to 7 must match the template's placeholders. diskLo and diskHi are
			// passed as raw ints, and endTime is passed unformatted.
			Object[] params = new Object[] {
			        Messages.getClientString("notification.title.disk." + load, getLocales()), 
			        Messages.getClientString("notification.detail.disk." + load, getLocales()), 
			        displayValue(metricJson.getDouble("disk")),
			        metricJson.getInt("diskLo"),
			        metricJson.getInt("diskHi"),
			        displayValue(metricJson.getLong("diskTotal")),
			        displayValue(metricJson.getLong("diskFree")),
			        metricJson.get("endTime")
			};
			return MessageFormat.format(Messages.getClientString("notification.body.disk", getLocales()), params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public String detailsAsHtml() {
		JSONObject metricJson = getMetricJson();
		try {
			String load = metricJson.getString("diskLoad");
			Object[] params = new Object[] {
			        Messages.getClientString("notification.title.disk." + load, getLocales()), 
			        Messages.getClientString("notification.detail.disk." + load, getLocales()),
			        displayValue(metricJson.getDouble("disk")),
			        metricJson.getInt("diskLo"),
			        metricJson.getInt("diskHi"),
			        displayValue(metricJson.getLong("diskTotal")),
			        displayValue(metricJson.getLong("diskFree")),
			        metricJson.get("endTime")
			};
			// Uses the same values as detailsAsText but the HTML template, so the two arrays must
			// be changed together.
			return MessageFormat.format(Messages.getClientString("notification.body.html.disk", getLocales()), params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
