/*
 * Turns a load-event metric, held as JSON, into localized notification text: a category label, a
 * title chosen by the overall load level, and a plain-text or HTML body. Both body methods read
 * the same fields in the same order, format each measured value with displayValue and each
 * per-resource level with displayLoad, then fill a message template. A missing or mistyped JSON
 * field surfaces as an IllegalStateException wrapping the JSONException.
 */
package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;
import com.ibm.team.integration.lqe.lib.metrics.load.LoadLevel;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LoadMetricFormatter extends AbstractMetricFormatter {

	/**
	 * The metric type is fixed to loadEvt; the JSON and locales go to the base class and are read
	 * back through getMetricJson and getLocales.
	 */
	public LoadMetricFormatter(JSONObject metricJson, List<Locale> locales) {
		super(MetricType.loadEvt, metricJson, locales);
	}

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.load", getLocales()); //$NON-NLS-1$
	}

	@Override
	public String titleAsText() {
		try {
			JSONObject metricJson = getMetricJson();
			// The raw load level is appended to the message key, so its values must match the key
			// suffixes in the message bundle.
			String load = metricJson.getString("load");
			return Messages.getClientString("notification.title.load." + load, getLocales()); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	protected String getStatusKeyName() {
		return "status"; //$NON-NLS-1$
	}

	/**
	 * Negative input gives the localized unknown text; otherwise the pattern keeps two decimals
	 * and an optional integer part, so 45.5 gives "45.50%" and 0.5 gives ".50%".
	 */
	private Object displayValue(double jsonValue) {
		
		// negative values mark an unavailable measurement
		if (jsonValue < 0) {
			return Messages.getClientString("monitoring.unknown", getLocales());
		}
		DecimalFormat df = new DecimalFormat("#.00'%'");
		return df.format(jsonValue);
	}

	/**
	 * The message key is the prefix plus the level, and the threshold shown depends on the level:
	 * with level HIGH, warn 70 and crit 90, the template receives 90; any other level receives 70.
	 */
	private Object displayLoad(String key, String load, int warn, int crit) {
		String fmt = Messages.getClientString(key+load, getLocales()); //$NON-NLS-1$
		if (load.equals(LoadLevel.HIGH.name())) {
			return MessageFormat.format(fmt, crit);
		} else {
			return MessageFormat.format(fmt, warn);
		}
	}
	
	@Override
	public String detailsAsText() {
		JSONObject metricJson = getMetricJson();
		try {
			String load = metricJson.getString("load");
			// Element order fixes placeholders {0} to {9} of the template: the overall level text,
			// then a value and level pair for memory, cpu, phy and sys, then endTime unformatted.
			Object[] params = new Object[] {
					Messages.getClientString("notification.detail.load."+load, getLocales()), //$NON-NLS-1$
					displayValue(metricJson.getDouble("memory")),
					displayLoad("notification.detail.load.mem.", metricJson.getString("memLoad"),
							metricJson.getInt("memLo"), metricJson.getInt("memHi")),
					displayValue(metricJson.getDouble("cpu")),
					displayLoad("notification.detail.load.cpu.", metricJson.getString("cpuLoad"),
							metricJson.getInt("cpuLo"), metricJson.getInt("cpuHi")),
					displayValue(metricJson.getDouble("phy")),
					displayLoad("notification.detail.load.phy.", metricJson.getString("phyLoad"),
							metricJson.getInt("phyLo"), metricJson.getInt("phyHi")),
					displayValue(metricJson.getDouble("sys")),
					displayLoad("notification.detail.load.sys.", metricJson.getString("sysLoad"),
							metricJson.getInt("sysLo"), metricJson.getInt("sysHi")),
					metricJson.get("endTime")
			};
			return MessageFormat.format(Messages.getClientString("notification.body.load", getLocales()), params); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String detailsAsHtml() {
		JSONObject metricJson = getMetricJson();
		try {
			String load = metricJson.getString("load");
			// Built exactly as in detailsAsText, so the two templates share placeholder numbering;
			// a change to one list must be mirrored in the other.
			Object[] params = new Object[] {
					Messages.getClientString("notification.detail.load."+load, getLocales()), //$NON-NLS-1$
					displayValue(metricJson.getDouble("memory")),
					displayLoad("notification.detail.load.mem.", metricJson.getString("memLoad"),
							metricJson.getInt("memLo"), metricJson.getInt("memHi")),
					displayValue(metricJson.getDouble("cpu")),
					displayLoad("notification.detail.load.cpu.", metricJson.getString("cpuLoad"),
							metricJson.getInt("cpuLo"), metricJson.getInt("cpuHi")),
					displayValue(metricJson.getDouble("phy")),
					displayLoad("notification.detail.load.phy.", metricJson.getString("phyLoad"),
							metricJson.getInt("phyLo"), metricJson.getInt("phyHi")),
					displayValue(metricJson.getDouble("sys")),
					displayLoad("notification.detail.load.sys.", metricJson.getString("sysLoad"),
							metricJson.getInt("sysLo"), metricJson.getInt("sysHi")),
					metricJson.get("endTime")
			};
			return MessageFormat.format(Messages.getClientString("notification.body.html.load", getLocales()), params); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
