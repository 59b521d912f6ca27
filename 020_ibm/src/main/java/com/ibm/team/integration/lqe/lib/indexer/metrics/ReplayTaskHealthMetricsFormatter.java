/*
 * Builds the localized title and detail texts for a retry-task health metric from its JSON. The
 * constructor wraps the JSON in RetryTaskHealthMetrics and fills the title, the status title, HTML
 * and plain-text details and two status snippets. Each detail method adds a piece for fetch count,
 * skipped count or average fetch time only when that value is above zero. Error info and run
 * duration follow the counts. getDurationMessage measures the duration, using the current time
 * while the end time is not after the start time.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.util.HealthMetricsUtil;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

public final class ReplayTaskHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {

    private static final Log logger = LogFactory.getLog(ReplayTaskHealthMetricsFormatter.class);

    private static final String EMPTY = ""; //$NON-NLS-1$

    public ReplayTaskHealthMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset,
        String nodeId) {
        super(HealthMetricType.retrytask, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);

        if (logger.isDebugEnabled()) {
            // The message is built only when debug logging is on, so the JSON is not turned into a
            // string for every formatter.
            logger.debug(new StringBuilder().append("metrics=").append(metricJson).toString()); //$NON-NLS-1$
        }
        content = new FormattedContent();
        RetryTaskHealthMetrics replayMetrics;
        // An object that is already a RetryTaskHealthMetrics is used as it is; any other JSON is
        // rebuilt through the copy constructor, which carries over only the known metric keys.
        if (metricJson instanceof RetryTaskHealthMetrics) {
            replayMetrics = (RetryTaskHealthMetrics) metricJson;
        } else {
            replayMetrics = new RetryTaskHealthMetrics(metricJson);
        }
        boolean statusInProgress;
        statusInProgress = true;
        if (statusInProgress) {
            // The data source label is put into the title template, and the finished title is
            // passed on as the header of both detail bodies.
            content.titleAsText = MessageFormat.format(
                Messages.getClientString("metrics.formatter.datasource.replaySkip.inprogress", Collections.enumeration(locales)), new Object[] { getDataSourceLabel() }); //$NON-NLS-1$
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.replaySkip.inprogress.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            content.detailsAsHtml = getDetailsAsHtml(replayMetrics, content.titleAsText);
            content.detailsAsText = getDetailsAsText(replayMetrics, content.titleAsText);
            // Both status fields get the same text, so the variant with links holds no extra
            // links.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(replayMetrics);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(replayMetrics);
        }
    }

    private String getDetailsAsHtmlForStatusInProgress(RetryTaskHealthMetrics replayMetrics) {
        String processedMsg = EMPTY;
        // The duration is worked out up front but may be cleared below, depending on which other
        // pieces are present.
        String durationMsg = getDurationMessage(replayMetrics);
        String warnMsg = EMPTY;
        String fetchMsg = EMPTY;
        if (replayMetrics != null) {
            if (replayMetrics.getFetchCount() > 0) {
                processedMsg = getProcessedMessage(replayMetrics.getFetchCount(), replayMetrics.getTotalResources(), false, getLocales());
            }
            if (replayMetrics.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(replayMetrics.getSkippedCount(), getLocales());
            }
            if (replayMetrics.getFetchTimeAvg() > 0) {
                fetchMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(this.getLocales())), //$NON-NLS-1$
                    new Object[] { HealthMetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()) });
            }
        }
        // Duration alone says little in the status line, so it is kept only beside a processed or
        // skipped piece; with fetch count 0, skipped count 0 and a start time set, the duration is
        // dropped even though the average fetch time may still show.
        if (processedMsg.length() < 1 && warnMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(this.getLocales())), //$NON-NLS-1$
                new Object[] { durationMsg });
        }
        if (processedMsg.length() > 0) {
            // Each non-empty piece gets a trailing space so the pieces stay apart when joined; a
            // non-empty result therefore ends with a space.
            processedMsg = new StringBuilder().append(processedMsg).append(" ").toString(); //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg = new StringBuilder().append(durationMsg).append(" ").toString(); //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg = new StringBuilder().append(warnMsg).append(" ").toString(); //$NON-NLS-1$
        }
        if (fetchMsg.length() > 0) {
            fetchMsg = new StringBuilder().append(fetchMsg).append(" ").toString(); //$NON-NLS-1$
        }
        // The status order is processed, duration, fetch time, skipped, which differs from the
        // detail bodies (processed, skipped, fetch time, then duration).
        String finalMsg = new StringBuilder().append(processedMsg).append(durationMsg).append(fetchMsg).append(warnMsg).toString();
        return finalMsg;
    }

    private String getDetailsAsText(RetryTaskHealthMetrics replayMetrics, String title) {
        final StringBuffer sb = new StringBuffer();
        // The plain-text body opens with the bracketed title and a blank line, using CRLF line
        // ends.
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", new Object[] { title })); //$NON-NLS-1$
        final List<Locale> locales = this.getLocales();
        // Counts are formatted with the first requested locale, or the JVM default when there is
        // none; for example, 12345 shows as "12,345" in English and "12.345" in German.
        final NumberFormat nf = (locales != null) && (locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        if (replayMetrics != null) {
            if (replayMetrics.getFetchCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    new Object[] { nf.format(replayMetrics.getFetchCount()) }));
            }
            if (replayMetrics.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    new Object[] { nf.format(replayMetrics.getSkippedCount()) }));
            }
            if (replayMetrics.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    new Object[] { HealthMetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()) }));
            }
        }

        // A line break always separates the counts from the error and duration lines, even when no
        // count was written.
        sb.append("\r\n"); //$NON-NLS-1$

        // getErrorInfo returns null when the key is absent, so the error line appears only for
        // metrics that carry one.
        String error = replayMetrics.getErrorInfo();
        if (error != null) {
            sb.append(error);
            sb.append("\r\n"); //$NON-NLS-1$
        }

        // The duration line needs a positive start time; the end time may still be zero for a
        // running task.
        if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
            final String durationMsg = getDurationMessage(replayMetrics);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), new Object[] { durationMsg })); //$NON-NLS-1$
        }

        return sb.toString();
    }

    private String getDetailsAsHtml(RetryTaskHealthMetrics replayMetrics, String title) {
        final StringBuffer sb = new StringBuffer();
        // The HTML body mirrors the text body, with the title in a div of class "title" and line
        // breaks as br tags.
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", new Object[] { title })); //$NON-NLS-1$
        final List<Locale> locales = this.getLocales();
        final NumberFormat nf = (locales != null) && (locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        if (replayMetrics != null) {
            if (replayMetrics.getFetchCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    new Object[] { nf.format(replayMetrics.getFetchCount()) }));
            }
            if (replayMetrics.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), new Object[] { nf.format(replayMetrics.getSkippedCount()) })); //$NON-NLS-1$
            }
            if (replayMetrics.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    new Object[] { HealthMetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()) }));
            }
        }

        // Same separator as the text body, in HTML form.
        sb.append("<br>"); //$NON-NLS-1$

        String error = replayMetrics.getErrorInfo();
        if (error != null) {
            sb.append(error);
            sb.append("<br>"); //$NON-NLS-1$
        }

        if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
            final String durationMsg = getDurationMessage(replayMetrics);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), new Object[] { durationMsg })); //$NON-NLS-1$
        }

        return sb.toString();
    }


    /**
     * Times are epoch milliseconds, since they are compared with System.currentTimeMillis. For
     * example, start 1000 and end 5000 give 4000 ms to display. An end time of 0 or one not after
     * the start means the task is still running, so the elapsed time so far is shown. A missing
     * start time or a non-positive duration gives an empty result.
     */
    private String getDurationMessage(RetryTaskHealthMetrics replayMetrics) {
        String msg = EMPTY;
        if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
            final long endTime = replayMetrics.getEndTime() > replayMetrics.getStartTime() ? replayMetrics.getEndTime() : System.currentTimeMillis();
            final long duration = endTime - replayMetrics.getStartTime();
            if (duration > 0) {
                msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.changelog", Collections.enumeration(this.getLocales())); //$NON-NLS-1$
    }

    @Override
    protected String getStatusKeyName() {
        return RetryTaskHealthMetrics.STATUS;
    }
}
