package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.util.HealthMetricsUtil;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * Formatter for data source reindex health metrics, the health-feed form of
 * {@link ReIndexMetricsFormatter}.
 */
public final class ReIndexHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {
    /**
     * Writes the raw metric JSON only at debug level, so the string is built only when debug
     * logging is on.
     */
    private static final Log logger = LogFactory.getLog(ReIndexHealthMetricsFormatter.class);
    private static final String EMPTY = "";  //$NON-NLS-1$

    /**
     * Create a metric formatter for data source metrics.
     * @param dataSource the data source URL.
     * @param dataSourceLabel the data source label.
     * @param metricJson the metric to format, cannot be <code>null</code>.
     * @param rootUrl the root URL of this node, can be <code>null</code>.
     * @param locales the list of preferred locales ordered by preference.
     * @param timezoneOffset the timezone offset.
     * @param nodeId the id of the node in the cluster this model represents.
     */
    public ReIndexHealthMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset, String nodeId) {
        super(HealthMetricType.reindex, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);
        if (logger.isDebugEnabled()) {
            logger.debug("metrics="+metricJson); //$NON-NLS-1$
        }
        // Every branch below fills the same six fields of this content object: two titles and four
        // detail variants.
        this.content = new FormattedContent();
        JSONObject baseObject = metricJson.optJSONObject("basemetric"); //$NON-NLS-1$
        JSONObject deletionObject = metricJson.optJSONObject("deletionmetric"); //$NON-NLS-1$
        BaseIndexHealthMetrics base = null;
        // Reuses the object as it is when the parser already produced the typed metric; any other
        // JSON object is wrapped. A missing key leaves the metric null.
        if (baseObject instanceof BaseIndexHealthMetrics) {
            base = (BaseIndexHealthMetrics) baseObject;
        } else if (baseObject != null) {
            base = new BaseIndexHealthMetrics(baseObject);
        }
        DeletionTaskHealthMetrics deletion = null;
        if (deletionObject instanceof DeletionTaskHealthMetrics) {
            deletion = (DeletionTaskHealthMetrics) deletionObject;
        } else if (deletionObject != null) {
            deletion = new DeletionTaskHealthMetrics(deletionObject);
        }
        // At most one of these flags ends up true. All stay false when neither basemetric nor
        // deletionmetric is present.
        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        boolean statusFailedDueToSkipped = false;
        // The base metric decides the status whenever it exists. The deletion metric is used only
        // when there is no base metric.
        if (base != null) {
            // Status matching is exact and case sensitive: "failed" is lower case and "INPROGRESS"
            // is upper case. For the base metric, any other value, null included, counts as
            // success.
            if ("failed".equals(base.getStatus())) { //$NON-NLS-1$
                // a failure caused only by skipped items, without errors, is reported as a warning
                if (base.getSkippedCount() > 0 && base.getErrorCount() < 1) {
                    statusFailedDueToSkipped = true;
                } else {
                    statusFailed = true;
                }
            } else if ("INPROGRESS".equals(base.getStatus())) { //$NON-NLS-1$
                statusInProgress = true;
            } else {
                statusSuccess = true;
            }
        } else if (deletion != null) {
            if ("failed".equals(deletion.getStatus())) { //$NON-NLS-1$
                statusFailed = true;
            } else if ("INPROGRESS".equals(deletion.getStatus())) { //$NON-NLS-1$
                statusInProgress = true;
            } else {
                statusInProgress = true;
            }
        }
        if (statusFailed) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindex.failed", Collections.enumeration(locales)), getDataSourceLabel()); //$NON-NLS-1$
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindex.failed.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            // The plain variant and the variant with a link differ only in the anchor that
            // getDetailsAsHtmlForStatusFailed wraps around the error, warning and action text.
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, base, false);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, base, true);
        } else if (statusFailedDueToSkipped) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn", Collections.enumeration(locales)), getDataSourceLabel()); //$NON-NLS-1$
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, false);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, true);
        } else if (statusInProgress) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexing", Collections.enumeration(locales)), getDataSourceLabel()); //$NON-NLS-1$
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexing.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            // In-progress and success status details have no links, so both variants hold the same
            // string.
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion, base);
        } else if (statusSuccess) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexed", Collections.enumeration(locales)), getDataSourceLabel()); //$NON-NLS-1$
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexed.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        } else {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexed", Collections.enumeration(locales)), getDataSourceLabel()); //$NON-NLS-1$
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexed.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        }
    }

    /**
     * Status line for a failure caused only by skipped items. It is built like the failed status,
     * but without a deletion part, and it ends with the action-required text.
     */
    private String getDetailsAsHtmlForStatusFailedDueToSkipped(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, boolean createLinks) {
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        List<Locale> locales = getLocales();
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset)); //$NON-NLS-1$
            }
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), false, getLocales());
            }
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        }
        // The duration appears only next to some other count. A status that has only a date or
        // only an action gets no bare duration.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg); //$NON-NLS-1$
        }
        if (lastAttemptedMsg.length() > 0) {
            // Each non-empty part gets a trailing space so the parts stay apart when joined. Empty
            // parts add nothing, and the result ends in a space.
            lastAttemptedMsg += " ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += " ";  //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += " ";  //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += " ";  //$NON-NLS-1$
        }
        if (actionMsg.length() > 0) {
            actionMsg += " "; //$NON-NLS-1$
        }
        // The anchor opens before the error text and closes after the action text, so the link
        // covers the error, warning and action parts. The link is left out when the root URL is
        // unknown.
        if (createLinks && getRootUrl() != null) {
            // The root URL is HTML-escaped because it sits inside a single-quoted href. The query
            // values are URL-encoded so characters such as & or = in the data source URL cannot
            // split the query.
            errorMsg = "<a class='important-link' href='"+escapeHtml(getRootUrl()) + "/web/admin/data-source-details?url="+encodeQueryValue(getDataSource())+"&nodeId="+encodeQueryValue(this.nodeId)+"'>" + errorMsg;  //$NON-NLS-1$//$NON-NLS-2$
            actionMsg += "</a>";  //$NON-NLS-1$
        }
        String finalMsg = lastAttemptedMsg+processedMsg+durationMsg+errorMsg+warnMsg+actionMsg;
        return finalMsg;
    }

    /**
     * Returns null for null input. UTF-8 is a charset every Java platform must support; the catch
     * block escapes the value for HTML instead of encoding it.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            return escapeHtml(value);
        }
    }

    /**
     * Escapes both quote characters, so the result can go inside single- or double-quoted
     * attributes as well as element text.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Unlike the other status lines, the processed count is always asked for here, even when
     * nothing was committed.
     */
    private String getDetailsAsHtmlForStatusSuccess(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base) {
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        List<Locale> locales = getLocales();
        if (base != null) {
            if (base.getEndTime() > 0) {
                // Success shows "last updated", while the failure variants show "last attempted"
                // with the same end time.
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset)); //$NON-NLS-1$
            }
            processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), true, getLocales());
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        }
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg); //$NON-NLS-1$
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += " ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += " ";  //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += " ";  //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += " ";  //$NON-NLS-1$
        }
        String finalMsg = lastAttemptedMsg+processedMsg+durationMsg+errorMsg+warnMsg;
        return finalMsg;
    }

    /**
     * While work is running, committed items are shown. If nothing is committed yet, the current
     * page number is shown instead.
     */
    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base) {
        String deletionMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion, base);
        String warnMsg = EMPTY;
        List<Locale> locales = getLocales();
        // Numbers follow the first preferred locale. A null or empty list falls back to the
        // default locale.
        NumberFormat nf = ((locales != null && locales.size() > 0)? NumberFormat.getInstance(locales.get(0)): NumberFormat.getInstance());
        if (base != null) {
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), false, getLocales());
            } else if (base.getCurrentPage() > 0) {
                processedMsg = getProcessedPagesMessage(base.getCurrentPage(), false, getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        } else if (deletion != null) {
            if (deletion.getDeletedCount() > 0) {
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(deletion.getDeletedCount())); //$NON-NLS-1$
            } else {
                deletionMsg = Messages.getClientString("metrics.formatter.removingPrevious.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
            }
        }
        // Without a base metric, deletionMsg is never empty here, so the duration is kept
        // throughout the deletion phase.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg); //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += " ";  //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }
        if (deletionMsg.length() > 0) {
            deletionMsg += " "; //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += " ";  //$NON-NLS-1$
        }
        String finalMsg = deletionMsg+processedMsg+durationMsg+warnMsg;
        return finalMsg;
    }

    /**
     * Failed status line. The deletion count is shown only when there is no base metric and
     * something was removed.
     */
    private String getDetailsAsHtmlForStatusFailed(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, boolean createLinks) {
        String deletionMsg = EMPTY;
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        List<Locale> locales = getLocales();
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        NumberFormat nf = ((locales != null && locales.size() > 0)? NumberFormat.getInstance(locales.get(0)): NumberFormat.getInstance());
        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset)); //$NON-NLS-1$
            }
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), false, getLocales());
            }
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        } else if (deletion != null && deletion.getDeletedCount() > 0) {
            deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(deletion.getDeletedCount())); //$NON-NLS-1$
        }
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg); //$NON-NLS-1$
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += " ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += " ";  //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += " "; //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += " ";  //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += " ";  //$NON-NLS-1$
        }
        if (deletionMsg.length() > 0) {
            deletionMsg += " "; //$NON-NLS-1$
        }
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='"+escapeHtml(getRootUrl()) + "/web/admin/data-source-details?url="+encodeQueryValue(getDataSource())+"&nodeId="+encodeQueryValue(this.nodeId)+"'>" + errorMsg;  //$NON-NLS-1$//$NON-NLS-2$
            actionMsg += "</a>";  //$NON-NLS-1$
        }
        // The deletion part comes first. The date and counts follow, and the action text is always
        // last.
        String finalMsg = deletionMsg+lastAttemptedMsg+processedMsg+durationMsg+errorMsg+warnMsg+actionMsg;
        return finalMsg;
    }

    /**
     * The duration is measured from the deletion start, so nothing is returned without a deletion
     * metric whose start time is set. The end time is the base end time if a base metric exists,
     * else the deletion end time.
     */
    private String getDurationMessage(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base) {
        String msg = EMPTY;
        if (deletion != null && deletion.getStartTime() > 0) {
            long endTime = base == null? deletion.getEndTime(): base.getEndTime();
            // An end time that is unset or not after the start means the reindex is still running,
            // so the current time is used. Example: start 1,000 and base end 0 gives now minus
            // 1,000 ms.
            if (endTime <= deletion.getStartTime()) {
                 endTime = System.currentTimeMillis();
            }
             long duration = endTime - deletion.getStartTime();
            // A zero-length duration gives an empty message rather than a zero duration.
            if (duration > 0) {
                msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.initialindex", Collections.enumeration(getLocales())); //$NON-NLS-1$
    }

    /**
     * Plain text details use CRLF line breaks. The order is title, removed count, processed
     * counts, error info, then duration.
     */
    private String getDetailsAsText(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        // <title>
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = ((locales != null && locales.size() > 0)? NumberFormat.getInstance(locales.get(0)): NumberFormat.getInstance());
        if (deletion != null) {
            if (deletion.getDeletedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), nf.format(deletion.getDeletedCount()))); //$NON-NLS-1$
            }
        }
        if (base != null) {
            // The processed count is written whenever a base metric exists, even when it is zero.
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), nf.format(base.getCommitted()))); //$NON-NLS-1$
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), nf.format(base.getSkippedCount()))); //$NON-NLS-1$
            }
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales()))); //$NON-NLS-1$
            }
            // The page number matters only before the first commit, the same rule as the
            // in-progress status line.
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)), nf.format(base.getCurrentPage()))); //$NON-NLS-1$
            }
            sb.append("\r\n"); //$NON-NLS-1$
        }
        // Deletion errors are listed before base errors.
        if (deletion != null) {
            addErrorInfoAsText(sb, deletion.getErrorInfo());
        }
        if (base != null) {
            addErrorInfoAsText(sb, base.getErrorInfo());
        }
        sb.append("\r\n"); //$NON-NLS-1$
        // Uses the same guard as getDurationMessage, so the duration line is added only when a
        // deletion start time exists.
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion, base);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), durationMsg)); //$NON-NLS-1$
        }
        return sb.toString();
    }

    /**
     * HTML counterpart of getDetailsAsText, with the same order and conditions. Only the title is
     * escaped here; the other values are inserted into the message patterns as formatted.
     */
    private String getDetailsAsHtml(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        // <title>
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", escapeHtml(title))); //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = ((locales != null && locales.size() > 0)? NumberFormat.getInstance(locales.get(0)): NumberFormat.getInstance());
        if (deletion != null) {
            if (deletion.getDeletedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), nf.format(deletion.getDeletedCount()))); //$NON-NLS-1$
            }
        }
        if (base!= null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), nf.format(base.getCommitted()))); //$NON-NLS-1$
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), nf.format(base.getSkippedCount()))); //$NON-NLS-1$
            }
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales()))); //$NON-NLS-1$
            }
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)), nf.format(base.getCurrentPage())));  //$NON-NLS-1$
            }
            sb.append("<br>"); //$NON-NLS-1$
        }
        if (deletion != null) {
            addErrorInfoAsHtml(sb, deletion.getErrorInfo());
        }
        if (base != null) {
            addErrorInfoAsHtml(sb, base.getErrorInfo());
        }
        sb.append("<br>"); //$NON-NLS-1$
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion, base);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), durationMsg)); //$NON-NLS-1$
        }
        return sb.toString();
    }

    @Override
    protected String getStatusKeyName() {
        // Name of the JSON key that holds the status for this metric.
        return "status"; //$NON-NLS-1$
    }
}
