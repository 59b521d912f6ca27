/*
 * Turns a backup task metric held as JSON into notification titles and bodies, in plain text or
 * HTML, by picking a message template from the status and filling it with fields of the JSON.
 * getStatus() is inherited, and this class supplies "status" as its key name. "success" and
 * "warnings" get their own titles and any other status the failed title; only "failed" switches
 * the body to a template that adds the failure reason and optional details. Body templates and the
 * failed title are client strings localized with getLocales(), while the success and warnings
 * titles and the reason text come from getServerString without locales.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.metrics.AbstractMetricFormatter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class BackupTaskMetricsFormatter extends AbstractMetricFormatter {
	
	public BackupTaskMetricsFormatter(JSONObject metricJson, List<Locale> locales) {
		super("backup", metricJson, locales);
	}
	
	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.backup", getLocales());
	}

	@Override
	public String titleAsText() {
		String status = getStatus();
		if ( status.equals("success") ){
			return Messages.getServerString("notification.title.backup.success");
		}else if ( status.equals("warnings") ){
			return Messages.getServerString("notification.title.backup.warnings");
		}else {
			return Messages.getClientString("notification.title.backup.failed", getLocales());
		}
	}
	
	private String failedAsText(){
		
		JSONObject metricJson = getMetricJson();
		
		String duration = null;
		if ( metricJson.containsKey("startTime") ){
			// Duration is computed only when startTime is present, and then endTime must also be a
			// Long; otherwise duration stays null and MessageFormat prints it as "null".
			duration = StringUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());
		}
		
		String details = ( String ) metricJson.get("details");
		// Positions must match the template placeholders: {0} title, {1} duration, {2} start, {3}
		// end, {4} location, {5} size, {6} reason text, {7} details. The reason text key is the
		// fixed prefix plus the metric's reason, so reason X looks up
		// notification.detail.backup.failed.X.
		Object[] args = new Object[] {
			titleAsText(),
			duration,
			metricJson.get("startTime"),
			metricJson.get("endTime"),
			metricJson.get("location"),
			metricJson.get("size"),
			Messages.getServerString("notification.detail.backup.failed." + metricJson.get("reason")),
			details
		};
		
		String msg;
		// The detailed template is chosen only when details text is non-null and non-empty.
		if ( details != null && !details.isEmpty() ){
			msg = Messages.getClientString("notification.body.backup.failed.detailed", getLocales());
		}else{
			msg = Messages.getClientString("notification.body.backup.failed", getLocales());
		}
		
		return MessageFormat.format(msg, args);
	}
	
	private String failedAsHtml(){
		
		JSONObject metricJson = getMetricJson();
		
		String duration = null;
		if ( metricJson.containsKey("startTime") ){
			duration = StringUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());
		}
		
		String details = ( String ) metricJson.get("details");
		// The HTML form omits start and end times, so positions shift: {2} location, {3} size, {4}
		// reason text, {5} details.
		Object[] args = new Object[] {
			titleAsText(),
			duration,
			metricJson.get("location"),
			metricJson.get("size"),
			Messages.getServerString("notification.detail.backup.failed." + metricJson.get("reason")),
			details
		};
		
		String msg;
		if ( details != null && !details.isEmpty() ){
			msg = Messages.getClientString("notification.body.html.backup.failed.detailed", getLocales());
		}else{
			msg = Messages.getClientString("notification.body.html.backup.failed", getLocales());
		}
		
		return MessageFormat.format(msg, args);
	}
	
	@Override
	public String detailsAsText() {
		
		String status = getStatus();
		
		// Only "failed" gets the failure body; "success", "warnings" and any other status use the
		// normal template with {0} to {5}.
		if ( status.equals("failed") ){
			return failedAsText();
		}
		
		JSONObject metricJson = getMetricJson();
		String duration = null;
		if ( metricJson.containsKey("startTime") ){
			duration = StringUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());
		}
		
		
		
		Object[] args = new Object[] {
			titleAsText(),
			duration,
			metricJson.get("startTime"),
			metricJson.get("endTime"),
			metricJson.get("location"),
			metricJson.get("size")
		};
		
		String msg = Messages.getClientString("notification.body.backup", getLocales());
		return MessageFormat.format(msg, args);
		
	}

	@Override
	public String detailsAsHtml() {
		String status = getStatus();
		
		if ( status.equals("failed") ){
			return failedAsHtml();
		}
		
		JSONObject metricJson = getMetricJson();
		String duration = null;
		if ( metricJson.containsKey("startTime") ){
			duration = StringUtil.getDurationDisplay((Long)metricJson.get("endTime") - (Long)metricJson.get("startTime"), getLocales());
		}
		
		// The HTML normal body also drops the times: {0} title, {1} duration, {2} location, {3}
		// size.
		Object[] args = new Object[] {
			titleAsText(),
			duration,
			metricJson.get("location"),
			metricJson.get("size")
		};
		
		String msg = Messages.getClientString("notification.body.html.backup", getLocales());
		return MessageFormat.format(msg, args);
	}
	
	@Override
	protected String getStatusKeyName(){
		return "status";
	}
}
