/*
 * Turns a restore metric JSON into localized notification title, text and HTML. For the title,
 * "success" gives the success title and any other status the warnings title. For the bodies,
 * "failed" selects the warnings text, and every other status uses the plain text body. The HTML
 * body uses the warnings template in both branches. Durations are end time minus start time,
 * formatted for the locales.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.metrics.AbstractMetricFormatter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class RestoreTaskMetricsFormatter extends AbstractMetricFormatter {

    public RestoreTaskMetricsFormatter(JSONObject metricJson, List<Locale> locales) {
        // "restore" is the metric type name handed to the base formatter.
        super("restore", metricJson, locales); //$NON-NLS-1$
    }

    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.restore", getLocales()); //$NON-NLS-1$
    }

    @Override
    public String titleAsText() {
        // The status must be non-null, since equals is called on it.
        String status = getStatus();
        if(status.equals("success")) {
          return Messages.getServerString("notification.title.restore.success");
        }
        return Messages.getClientString("notification.title.restore.warnings", getLocales()); //$NON-NLS-1$
    }

    private String warnAsText() {
      JSONObject metricJson = getMetricJson();
      String duration = null;
      // The duration is computed only when a start time exists, and END_TIME must then exist too,
      // since both values are unboxed. For example, start 1000 and end 4500 pass 3500 milliseconds
      // to getDurationDisplay. Otherwise the duration stays null and is passed as a null argument.
      if (metricJson.containsKey(RestoreTaskMetrics.START_TIME)) {
        duration = StringUtil.getDurationDisplay(
          (Long)metricJson.get(RestoreTaskMetrics.END_TIME) -
          (Long)metricJson.get(RestoreTaskMetrics.START_TIME),
          getLocales());
      }
      // The order is title, duration, start, end, details, and the template refers to these by
      // position {0} to {4}.
      Object[] params = new Object[] {
          titleAsText(),
          duration,
          metricJson.get(RestoreTaskMetrics.START_TIME),
          metricJson.get(RestoreTaskMetrics.END_TIME),
          metricJson.get(RestoreTaskMetrics.DETAILS)
      };
      return MessageFormat.format(
          Messages.getClientString("notification.body.restore.warnings", getLocales()), params); //$NON-NLS-1$
    }

    private String warnAsHtml() {
      JSONObject metricJson = getMetricJson();
      String duration = null;
      if (metricJson.containsKey(RestoreTaskMetrics.START_TIME)) {
        duration = StringUtil.getDurationDisplay(
          (Long)metricJson.get(RestoreTaskMetrics.END_TIME) -
          (Long)metricJson.get(RestoreTaskMetrics.START_TIME),
          getLocales());
      }
      // The HTML variant passes only title, duration and details, so details sits at position {2}
      // here rather than {4}.
      Object[] params = new Object[] {
          titleAsText(),
          duration,
          metricJson.get(RestoreTaskMetrics.DETAILS)
      };
      return MessageFormat.format(
          Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params); //$NON-NLS-1$
    }

    @Override
    public String detailsAsText() {
      String status = getStatus();
      if(status.equals("failed")) {
        return warnAsText();
      } else {
        JSONObject metricJson = getMetricJson();
        String duration = null;
        if (metricJson.containsKey(RestoreTaskMetrics.START_TIME)) {
          duration = StringUtil.getDurationDisplay(
            (Long)metricJson.get(RestoreTaskMetrics.END_TIME) -
            (Long)metricJson.get(RestoreTaskMetrics.START_TIME),
            getLocales());
        }
        // Same arguments as the warnings text but without details, so the plain body gets no
        // details argument.
        Object[] params = new Object[] {
            titleAsText(),
            duration,
            metricJson.get(RestoreTaskMetrics.START_TIME),
            metricJson.get(RestoreTaskMetrics.END_TIME),
        };
            return MessageFormat.format(Messages.getClientString("notification.body.restore", getLocales()), params);
      }
    }

    @Override
    public String detailsAsHtml() {
      String status = getStatus();
      if(status.equals("failed")) {
        return warnAsHtml();
      } else {
        JSONObject metricJson = getMetricJson();
        String duration = null;
        if (metricJson.containsKey(RestoreTaskMetrics.START_TIME)) {
          duration = StringUtil.getDurationDisplay(
            (Long)metricJson.get(RestoreTaskMetrics.END_TIME) -
            (Long)metricJson.get(RestoreTaskMetrics.START_TIME),
            getLocales());
        }
        // Same template and arguments as warnAsHtml, so the HTML output does not depend on which
        // branch runs.
        Object[] params = new Object[] {
            titleAsText(),
            duration,
            metricJson.get(RestoreTaskMetrics.DETAILS)
        };
        return MessageFormat.format(
            Messages.getClientString("notification.body.html.restore.warnings", getLocales()), params); //$NON-NLS-1$
      }
    }

    @Override
    protected String getStatusKeyName() {
      return RestoreTaskMetrics.STATUS;
    }
}
