/*
 * Turns one load-event metric, stored as JSON, into localized notification text. The title and the
 * status line are looked up from message catalogs using the "load" status. detailsAsText and
 * detailsAsHtml build the same ten parameters from the JSON and differ only in which body template
 * they fill. Any missing or mistyped JSON field is rethrown as IllegalStateException, so callers
 * get no partial text.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.load.LoadLevel;
import com.ibm.team.jis.lqe.nls.Messages;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LoadHealthMetricFormatter extends AbstractHealthMetricFormatter{

	public LoadHealthMetricFormatter(JSONObject metricJson, List<Locale> locales) {
		super(HealthMetricType.loadEvt, metricJson, locales);
	}

	@Override
	public String metricTypeAsText() {
		String op = "feed.category.type.term.label.load";
		return Messages.getClientString(op, getLocales());
	}

	@Override
	public String titleAsText() {
		// The key gets the status appended, so a stored status of HIGH looks up
		// "notification.title.load.HIGH". Each status value therefore needs its own catalog entry.
		String key = "notification.title.";
		try {
			JSONObject json = getMetricJson();
			String loadStatus = json.getString("load");
			key += "load." + loadStatus;
			return Messages.getClientString(key, getLocales());
		} catch (JSONException e) {
			// if initialized with this type then this should not happen
			throw new IllegalStateException(e);
		}
	}

	protected String getStatusKeyName() {
		return "status";
	}
	
	/**
	 * A negative reading is shown as the localized unknown text instead of a percentage.
	 */
	private Object displayValue(double value){
		if(value < 0){
			return Messages.getClientString("monitoring.unknown", getLocales());
		}
		// The pattern gives two fixed decimals and a literal percent sign. For example, 57.5
		// becomes "57.50%". Because the integer digit is optional, 0.5 becomes ".50%".
		DecimalFormat df = new DecimalFormat("#.00'%'");
		return df.format(value);
	}

	/**
	 * The catalog key is the metric prefix plus the level name, for example
	 * "notification.detail.load.cpu.HIGH". A HIGH level fills the message with the high watermark;
	 * every other level, including UNKNOWN, uses the low watermark.
	 */
	private Object displayLoad(String msg, String load, int lo, int hi) {
		msg = Messages.getClientString(msg + load, getLocales());
		if(load.equals(LoadLevel.HIGH.name())){
			return MessageFormat.format(msg, hi);
		}else{
			return MessageFormat.format(msg, lo);
		}
	}
	
	@Override
	public String detailsAsText() {
		JSONObject json = getMetricJson();
		try {
			String status = json.getString("load");
			String searchTerm = "notification.detail";
			// The array order is positional and must match placeholders {0} through {9} in the
			// body templates. Slot 0 is the overall status line, slots 1 to 8 are value and level
			// pairs for memory, cpu, phy and sys, and slot 9 is endTime.
			Object[] params = new Object[]{
					Messages.getClientString(searchTerm + ".load." + status, getLocales()),
					displayValue(json.getDouble("memory")),
					displayLoad(searchTerm + ".load.mem.", json.getString("memLoad"), json.getInt("memLo"), json.getInt("memHi")),
					displayValue(json.getDouble("cpu")),
					displayLoad(searchTerm + ".load.cpu.", json.getString("cpuLoad"), json.getInt("cpuLo"), json.getInt("cpuHi")),
					displayValue(json.getDouble("phy")),
					displayLoad(searchTerm + ".load.phy.", json.getString("phyLoad"), json.getInt("phyLo"), json.getInt("phyHi")),
					displayValue(json.getDouble("sys")),
					displayLoad(searchTerm + ".load.sys.", json.getString("sysLoad"), json.getInt("sysLo"), json.getInt("sysHi")),
					json.get("endTime")
			};
			return MessageFormat.format(Messages.getClientString("notification.body.load", getLocales()), params);
		} catch (JSONException e) {
			// if initialized with this type then this should not happen
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String detailsAsHtml() {
		JSONObject json = getMetricJson();
		try {
			String status = json.getString("load");
			String searchTerm = "notification.detail";
			Object[] params = new Object[]{
					Messages.getClientString(searchTerm + ".load." + status, getLocales()),
					displayValue(json.getDouble("memory")),
					displayLoad(searchTerm + ".load.mem.", json.getString("memLoad"), json.getInt("memLo"), json.getInt("memHi")),
					displayValue(json.getDouble("cpu")),
					displayLoad(searchTerm + ".load.cpu.", json.getString("cpuLoad"), json.getInt("cpuLo"), json.getInt("cpuHi")),
					displayValue(json.getDouble("phy")),
					displayLoad(searchTerm + ".load.phy.", json.getString("phyLoad"), json.getInt("phyLo"), json.getInt("phyHi")),
					displayValue(json.getDouble("sys")),
					displayLoad(searchTerm + ".load.sys.", json.getString("sysLoad"), json.getInt("sysLo"), json.getInt("sysHi")),
					json.get("endTime")
			};
			// This is the same parameter list as the plain-text version, but it fills the HTML
			// body template, so both templates must use identical placeholder positions.
			return MessageFormat.format(Messages.getClientString("notification.body.html.load", getLocales()), params);
		} catch (JSONException e) {
			// if initialized with this type then this should not happen
			throw new IllegalStateException(e);
		}
	}
}
