package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.util.HealthMetricsUtil;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * Formats one "remove" (deletion) task health metric, the health-feed form of
 * {@link DeletionTaskMetricsFormatter}. Each status branch fills the same six content fields, so
 * a new field has to be set in all three branches.
 */
public final class DeletionTaskHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {
    private static final Log logger = LogFactory.getLog(DeletionTaskHealthMetricsFormatter.class);

    private static final String EMPTY = "";

    public DeletionTaskHealthMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl,
            List<Locale> locales, Integer timezoneOffset, String nodeId) {
        super(HealthMetricType.remove, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("metrics=").append(metricJson).toString());
        }

        content = new FormattedContent();
        // The given metric is reused when it is already a DeletionTaskHealthMetrics; otherwise it is
        // wrapped.
        DeletionTaskHealthMetrics deletion = (metricJson instanceof DeletionTaskHealthMetrics) ? (DeletionTaskHealthMetrics) metricJson : new DeletionTaskHealthMetrics(metricJson);

        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;

        // The status match is case-sensitive: only "failed" and "INPROGRESS" are recognized. Any
        // other value, including null, is treated as success.
        if ("failed".equals(deletion.getStatus())) { //$NON-NLS-1$
            statusFailed = true;
        } else if ("INPROGRESS".equals(deletion.getStatus())) { //$NON-NLS-1$
            statusInProgress = true;
        } else {
            statusSuccess = true;
        }

        if (statusFailed) {
            content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.remove.failed", Collections.enumeration(locales)), //$NON-NLS-1$                             
                    getDataSourceLabel());
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.failed.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales));
            content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            // The failed status is the only one with a separate link variant; the other branches
            // assign the same string to both status fields.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, false);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, true);

        } else if (statusInProgress) {
            content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.remove.inprogress", Collections.enumeration(locales)), //$NON-NLS-1$                             
                    getDataSourceLabel());
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.inprogress.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales));
            content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion);

        } else if (statusSuccess) {
            content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.remove.success", Collections.enumeration(locales)), //$NON-NLS-1$
                    getDataSourceLabel());
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales));
            content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion);
        }
    }

    private String getDetailsAsHtmlForStatusSuccess(DeletionTaskHealthMetrics deletion) {

        String durationMsg = getDurationMessage(deletion);

        String deletionMsg = EMPTY;
        List<Locale> locales = getLocales();
        // Numbers are formatted with the first requested locale, or the JVM default when no locale
        // is given.
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        // put deletion number and duration on the same line
        if (deletion != null) {
            // On success the count is always shown, even when it is 0, so the duration also
            // appears whenever one can be measured.
            deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales)), nf.format(deletion.getDeletedCount()));
        }

        // only show duration if we have a deletion number
        if (deletionMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales)), durationMsg);
        }

        // Each non-empty part gets a trailing space so the parts can be joined directly. A
        // non-empty result therefore ends with a space.
        if (deletionMsg.length() > 0) {
            deletionMsg += " "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }

        String finalMsg = deletionMsg + durationMsg;
        return finalMsg;
    }

    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskHealthMetrics deletion) {
        String deletionMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion);

        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        // Unlike success, a zero count is hidden here. That also hides the duration, so a running
        // task with nothing deleted yet yields an empty string.
        if (deletion != null && deletion.getDeletedCount() > 0) {
            // display deleted count only if it's larger than 0
            deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales)), nf.format(deletion.getDeletedCount()));
        }

        // only show duration if we have a deletion number
        if (deletionMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                    durationMsg);
        }

        if (deletionMsg.length() > 0) {
            deletionMsg += " "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }

        String finalMsg = deletionMsg + durationMsg;
        return finalMsg;
    }

    /**
     * Output order is count, last attempt, duration, error, action. The action text comes from a
     * message key and does not depend on the metric, so it is present even when deletion is null.
     */
    private String getDetailsAsHtmlForStatusFailed(DeletionTaskHealthMetrics deletion, boolean createLinks) {
        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        String deletionMsg = EMPTY;
        String lastAttemptedMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion);

        String errorMsg = EMPTY;
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)); //$NON-NLS-1$

        if (deletion != null) {

            // get last attempted time message
            if (deletion.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", //$NON-NLS-1$
                        Collections.enumeration(locales)), DateUtil.getDisplayDateTime(deletion.getEndTime(), getLocale(), timezoneOffset));
            }

            // get formatted error message 
            errorMsg = getErrorMessage(1L, getLocales());

            // display deleted count only if it's larger than 0
            if (deletion.getDeletedCount() > 0) {
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", //$NON-NLS-1$
                        Collections.enumeration(locales)), nf.format(deletion.getDeletedCount()));
            }

        }
        // only show duration if we have a deletion number or an error message
        if (deletionMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                    durationMsg);
        }

        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += " "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += " "; //$NON-NLS-1$
        }
        if (deletionMsg.length() > 0) {
            deletionMsg += " "; //$NON-NLS-1$
        }
        if (actionMsg.length() > 0) {
            actionMsg += " "; //$NON-NLS-1$
        }

        // if createLinks is true, generate links for error msg and action msg 
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "&nodeId=" + nodeId //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "'>" + errorMsg; //$NON-NLS-1$
            actionMsg += "</a>"; //$NON-NLS-1$
        }

        String finalMsg = deletionMsg + lastAttemptedMsg + durationMsg + errorMsg + actionMsg;
        return finalMsg;
    }

    /**
     * Plain-text form uses CRLF line breaks and bracketed title. The count line is written even
     * for 0, and a blank line always separates it from the duration.
     */
    private String getDetailsAsText(DeletionTaskHealthMetrics deletion, String title) {

        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$

        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        if (deletion != null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    nf.format(deletion.getDeletedCount())));
            sb.append("\r\n"); //$NON-NLS-1$
            addErrorInfoAsText(sb, deletion.getErrorInfo());
        }
        sb.append("\r\n"); //$NON-NLS-1$
        // The duration line is added only when a start time is known. If the measured duration is
        // not positive, the template is filled with an empty string.
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    durationMsg));
        }
        return sb.toString();

    }

    /**
     * HTML form mirrors getDetailsAsText, with <br> where the text form uses CRLF.
     */
    private String getDetailsAsHtml(DeletionTaskHealthMetrics deletion, String title) {

        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        if (deletion != null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    nf.format(deletion.getDeletedCount())));
            sb.append("<br>"); //$NON-NLS-1$
            addErrorInfoAsHtml(sb, deletion.getErrorInfo());
        }
        sb.append("<br>"); //$NON-NLS-1$

        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    durationMsg));
        }

        return sb.toString();

    }

    /**
     * Get formatted duration message, if deletion still in progress, display the duration till now
     */
    private String getDurationMessage(DeletionTaskHealthMetrics deletion) {
        String msg = ""; //$NON-NLS-1$
        if (deletion != null && deletion.getStartTime() > 0) {
            // An end time not after the start (for example 0 while running) means the task is
            // still open, so the current clock is used. Start 1000 with end 0 measures now minus
            // 1000.
            long endTime = deletion.getEndTime() > deletion.getStartTime() ? deletion.getEndTime() : System.currentTimeMillis();
            long duration = endTime - deletion.getStartTime();
            // Returns empty when there is no start time or the span is not positive. Callers test
            // for empty to drop the duration.
            if (duration > 0) {
                msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    // Return the localized label of the metric type
    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.remove", Collections.enumeration(getLocales())); //$NON-NLS-1$
    }

    @Override
    protected String getStatusKeyName() {
        return "status"; //$NON-NLS-1$
    }

}
