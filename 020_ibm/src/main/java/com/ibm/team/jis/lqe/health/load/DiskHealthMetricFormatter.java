/*
 * Turns a disk health metric, held as JSON, into localized notification text. The diskLoad field
 * picks the title and detail message keys. detailsAsText and detailsAsHtml fill the same
 * eight-value parameter array into a plain or an HTML template, and differ only in the template
 * key. A missing or mistyped JSON field surfaces as an unchecked IllegalStateException rather than
 * a checked JSONException.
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

public class DiskHealthMetricFormatter extends AbstractHealthMetricFormatter
{
	/**
	 * Formatter for DiskHealthMetric (DiskHealthMetricFormatter)
	 */
	
	public DiskHealthMetricFormatter(JSONObject metricJson, List<Locale> locales)
	{
		// Ties this formatter to the disk event metric type.
		super(HealthMetricType.diskEvt, metricJson, locales);
	}

	@Override
	public String metricTypeAsText()
	{
		return Messages.getClientString("feed.category.type.term.label.disk", getLocales());
	}

	@Override
	public String titleAsText()
	{
		final JSONObject metricJson = getMetricJson();
		try
		{
			final String load = metricJson.getString("diskLoad");
			// The load value is appended to the key, so a diskLoad of "x" looks up
			// notification.title.disk.x; every load value the JSON can carry needs a matching
			// message.
			return Messages.getClientString("notification.title.disk." + load, getLocales());
		}
		catch (JSONException je)
		{
			throw new IllegalStateException(je);
		}
	}

	@Override
	protected String getStatusKeyName()
	{
		return "status";
	}

	private Object displayValue(double d)
	{
		// A negative value means unknown and shows the localized unknown text. Otherwise the
		// pattern gives two decimals and a literal percent sign: 42.5 becomes "42.50%", and 0.5
		// becomes ".50%" because the integer digit is optional.
		return d < 0 ? Messages.getClientString("monitoring.unknown", getLocales()) : new DecimalFormat("#.00'%'").format(d);
	}

	private Object displayValue(long lv)
	{
		// Byte counts use the commons-io size formatter, which rounds down to whole units, so
		// 3221225472 bytes shows as "3 GB"; a negative count shows as unknown.
		return lv < 0 ? Messages.getClientString("monitoring.unknown", getLocales()) : FileUtils.byteCountToDisplaySize(lv);
	}
	
	@Override
	public String detailsAsText()
	{
		final JSONObject metricJson = getMetricJson();
		try
		{
			final String load = metricJson.getString("diskLoad");
			// Array positions fill the {0} to {7} placeholders of the body template in this order:
			// title, detail, disk percent, diskLo, diskHi, total, free and end time. Any
			// reordering here needs the same change in detailsAsHtml and in both templates.
			final Object[] params = {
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
		}
		catch (final JSONException je)
		{
			throw new IllegalStateException(je);
		}
	}

	@Override
	public String detailsAsHtml()
	{
		final JSONObject metricJson = getMetricJson();
		try
		{
			final String load = metricJson.getString("diskLoad");
			final Object[] params = {
					Messages.getClientString("notification.title.disk." + load, getLocales()),
					Messages.getClientString("notification.detail.disk." + load, getLocales()),
					displayValue(metricJson.getDouble("disk")),
					metricJson.getInt("diskLo"),
					metricJson.getInt("diskHi"),					
					displayValue(metricJson.getLong("diskTotal")),
					displayValue(metricJson.getLong("diskFree")),
					metricJson.get("endTime")
			};
			return MessageFormat.format(Messages.getClientString("notification.body.html.disk", getLocales()), params);
		}
		catch (final JSONException je)
		{
			throw new IllegalStateException(je);
		}
	}

}
