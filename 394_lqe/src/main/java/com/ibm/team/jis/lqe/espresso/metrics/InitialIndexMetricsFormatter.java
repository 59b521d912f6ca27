/*
 * Builds the localized title and details for an initial-index metric of one data source, in plain
 * text, full HTML and short HTML status forms. The constructor reads the "basemetric" and
 * "deletionmetric" objects from the metric JSON, picks a single status from them, and fills every
 * field of the inherited content object by passing the same pair of metrics to the detail
 * builders. The base indexing metrics decide the status when present, and the deletion metrics
 * decide it only when base is absent. Each status builder gathers optional message pieces, clears
 * the duration when nothing else would show, ends each non-empty piece with ". " and joins them in
 * a fixed order. getDurationMessage is shared by every builder and always measures from the
 * deletion task's start.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fixed to the "initialindex" metric type and the "status" key name; all output is computed once
 * in the constructor and stored in the inherited content object.
 */
public final class InitialIndexMetricsFormatter extends AbstractDataSourceMetricFormatter {

    private final static Log logger = LogFactory.getLog(InitialIndexMetricsFormatter.class);

    public InitialIndexMetricsFormatter(final String dataSource,
                                        final String dataSourceLabel,
                                        final JSONObject metricJson,
                                        final String rootUrl,
                                        final List<Locale> locales,
                                        final Integer timezoneOffset) {

        // The superclass receives the metric type first, then the remaining arguments unchanged;
        // getLocales, getRootUrl and the timezone offset used below come from what is stored
        // there.
        super("initialindex", dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset);

        // The guard skips building the concatenated JSON string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("metrics=" + metricJson);
        }
        // A fresh content object is created before any field is set; each of the branches below
        // assigns the same six fields, so none is left from an earlier state.
        this.content = new FormattedContent();

        // The null checks that follow cover a missing metric object, so either key may be absent
        // from the JSON.
        final JSONObject baseObject = (JSONObject)metricJson.get("basemetric");
        final JSONObject deletionObject = (JSONObject)metricJson.get("deletionmetric");

        // An object that is already a BaseIndexMetrics is reused as is, and any other non-null
        // object is wrapped; null stays null and means there are no base metrics.
        BaseIndexMetrics base = null;
        if (baseObject instanceof BaseIndexMetrics) {
            base = (BaseIndexMetrics)baseObject;
        } else if (baseObject != null) {
            base = new BaseIndexMetrics(baseObject);
        }

        DeletionTaskMetrics deletion = null;
        if (deletionObject instanceof DeletionTaskMetrics) {
            deletion = (DeletionTaskMetrics)deletionObject;
        } else if (deletionObject != null) {
            deletion = new DeletionTaskMetrics(deletionObject);
        }

        // At most one of these flags ends up true; all stay false only when both base and deletion
        // are null.
        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        boolean statusFailedDueToSkipped = false;

        // determine status for normal indexing tasks
        if (base != null) {
            // The status comparisons are exact and case-sensitive. Example: status "failed" with 3
            // skipped and 0 errors gives the skipped-warning case, with 3 skipped and 1 error
            // gives plain failure, and with 0 skipped and 0 errors also gives plain failure.
            if ("failed".equals(base.getStatus())) {
                if (base.getSkippedCount() > 0 && base.getErrorCount() < 1) {
                    statusFailedDueToSkipped = true;
                } else {
                    statusFailed = true;
                }
            } else if ("INPROGRESS".equals(base.getStatus())) {
                statusInProgress = true;
            } else {
                statusSuccess = true;
            }
        } else if (deletion != null) {
            if ("failed".equals(deletion.getStatus())) {
                statusFailed = true;
            } else if ("INPROGRESS".equals(deletion.getStatus())) {
                statusInProgress = true;
            } else {
                statusInProgress = true;
            }
        }
        // The formatted title takes the data source label as its argument and is also passed into
        // both detail builders, which put it at the top of their output.
        if (statusFailed) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.datasource.add.failed", getLocales()), getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.add.failed.html.status", getLocales());
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            // The failed status text is built twice, once plain and once with a link to the data
            // source details page.
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, base, false);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, base, true);
        } else if (statusFailedDueToSkipped) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.datasource.addedWithWarn", getLocales()), getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.addedWithWarn.html.status", getLocales());
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, false);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, true);
        } else if (statusInProgress) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.datasource.adding", getLocales()), getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.adding.html.status", getLocales());
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            // The in-progress and success builders take no link flag, so both status fields
            // receive the same text.
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion, base);
        } else if (statusSuccess) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.datasource.added", getLocales()), getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.added.html.status", getLocales());
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        } else {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.datasource.added", getLocales()), getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.added.html.status", getLocales());
            this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        }
    }

    /**
     * @param createLinks whether to include HTML links in the status
     */
    private String getDetailsAsHtmlForStatusFailedDueToSkipped(DeletionTaskMetrics deletion, BaseIndexMetrics base, boolean createLinks) {
        // Warning variant of the failed status: it reports last attempt, processed count,
        // duration, errors, skipped count and an action message, but never deletion counts.
        String lastAttemptedMsg = "";
        String processedMsg = "";
        // The duration is computed up front but may be cleared below when no other count would be
        // shown.
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = "";
        String warnMsg = "";
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales());

        if (base != null) {
            // An end time of zero or less is treated as unset, so no last-attempted piece is
            // produced.
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()),
                        DateUtil.getDisplayDateTime(base.getEndTime(), this.getLocale(), this.timezoneOffset));
            }
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), false, getLocales());
            }
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        }
        // A duration alone is not shown; the last-attempted piece does not count toward keeping
        // it.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = "";
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
        }
        // Only non-empty pieces get the ". " separator, so absent pieces add nothing and no empty
        // sentences appear.
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg = lastAttemptedMsg + ". ";
        }
        if (processedMsg.length() > 0) {
            processedMsg = processedMsg + ". ";
        }
        if (durationMsg.length() > 0) {
            durationMsg = durationMsg + ". ";
        }
        if (errorMsg.length() > 0) {
            errorMsg = errorMsg + ". ";
        }
        if (warnMsg.length() > 0) {
            warnMsg = warnMsg + ". ";
        }
        if (actionMsg.length() > 0) {
            actionMsg = actionMsg + ". ";
        }

        // The anchor opens before the error piece and closes after the action piece, so errors,
        // skipped count and action text all sit inside one link; with no errors, as is typical
        // here, it wraps just the warning and action. The data source is URL-encoded as the query
        // value.
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + encodeQueryValue(getDataSource()) + "'>"
                    + errorMsg;
            actionMsg = actionMsg + "</a>";
        }
        // Example: with an end time set, 120 committed, 5 skipped and 0 errors, the pieces are
        // last attempted, processed, duration, warning and action, each ending with ". ".
        String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
        return finalMsg;
    }

    /**
     * Success variant: uses the last-updated message, has no action text or link, and builds the
     * processed piece even for a zero count.
     */
    private String getDetailsAsHtmlForStatusSuccess(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        String lastAttemptedMsg = "";
        String processedMsg = "";
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = "";
        String warnMsg = "";

        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status", getLocales()),
                        DateUtil.getDisplayDateTime(base.getEndTime(), this.getLocale(), this.timezoneOffset));
            }
            // Because this is built without checking the committed count, the duration is cleared
            // only if this message comes back empty while there are no errors or skips.
            processedMsg = getProcessedMessage(base.getCommitted(), true, getLocales());
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        }
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = "";
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg = lastAttemptedMsg + ". ";
        }
        if (processedMsg.length() > 0) {
            processedMsg = processedMsg + ". ";
        }
        if (durationMsg.length() > 0) {
            durationMsg = durationMsg + ". ";
        }
        if (errorMsg.length() > 0) {
            errorMsg = errorMsg + ". ";
        }
        if (warnMsg.length() > 0) {
            warnMsg = warnMsg + ". ";
        }
        String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg;
        return finalMsg;
    }

    /**
     * In-progress variant: shows either indexing progress from base or deletion progress, never
     * both, followed by duration and skipped count.
     */
    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        String deletionMsg = "";
        String processedMsg = "";
        String durationMsg = getDurationMessage(deletion, base);
        String warnMsg = "";
        List<Locale> locales = getLocales();
        // Numbers are formatted for the first requested locale, falling back to the default locale
        // when the list is null or empty.
        NumberFormat nf = (locales == null || locales.size() <= 0) ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

        if (base != null) {
            // The committed count takes priority; the current page is shown only while nothing has
            // been committed yet.
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), false, getLocales());
            } else if (base.getCurrentPage() > 0) {
                processedMsg = getProcessedPagesMessage(base.getCurrentPage(), false, getLocales());
            }

            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        } else if (deletion != null) {
            if (deletion.getDeletedCount() > 0) {
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()),
                        nf.format(deletion.getDeletedCount()));
            } else {
                deletionMsg = Messages.getClientString("metrics.formatter.removingPrevious.html.status", getLocales());
            }
        }
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
            durationMsg = "";
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
        }
        if (processedMsg.length() > 0) {
            processedMsg = processedMsg + ". ";
        }
        if (durationMsg.length() > 0) {
            durationMsg = durationMsg + ". ";
        }
        if (deletionMsg.length() > 0) {
            deletionMsg = deletionMsg + ". ";
        }
        if (warnMsg.length() > 0) {
            warnMsg = warnMsg + ". ";
        }
        // Deletion and processed pieces are mutually exclusive here because they come from
        // opposite branches of the base null check.
        String finalMsg = deletionMsg + processedMsg + durationMsg + warnMsg;
        return finalMsg;
    }

    /**
     * @param createLinks whether to include HTML links in the status
     */
    private String getDetailsAsHtmlForStatusFailed(DeletionTaskMetrics deletion, BaseIndexMetrics base, boolean createLinks) {
        String deletionMsg = "";
        String lastAttemptedMsg = "";
        String processedMsg = "";
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = "";
        String warnMsg = "";
        // The action message is always fetched and appended, even when every other piece is empty.
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales());
        List<Locale> locales = getLocales();
        NumberFormat nf = (locales == null || locales.size() <= 0) ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()),
                        DateUtil.getDisplayDateTime(base.getEndTime(), this.getLocale(), this.timezoneOffset));
            }
            if (base.getCommitted() > 0) {
                processedMsg = getProcessedMessage(base.getCommitted(), false, getLocales());
            }
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        } else if (deletion != null) {
            if (deletion.getDeletedCount() > 0) {
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()),
                        nf.format(deletion.getDeletedCount()));
            }
        }
        // Errors and the deleted count also keep the duration, on top of processed and skipped
        // counts.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = "";
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg = lastAttemptedMsg + ". ";
        }
        if (processedMsg.length() > 0) {
            processedMsg = processedMsg + ". ";
        }
        if (durationMsg.length() > 0) {
            durationMsg = durationMsg + ". ";
        }
        if (errorMsg.length() > 0) {
            errorMsg = errorMsg + ". ";
        }
        if (warnMsg.length() > 0) {
            warnMsg = warnMsg + ". ";
        }
        if (deletionMsg.length() > 0) {
            deletionMsg = deletionMsg + ". ";
        }

        // Same link wrapping as the warning variant: opened before errors, closed after the action
        // message.
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + encodeQueryValue(getDataSource()) + "'>"
                    + errorMsg;
            actionMsg = actionMsg + "</a>";
        }
        // The deletion piece leads, so a deletion-only failure reads deleted count, duration, then
        // action.
        String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
        return finalMsg;
    }

    /**
     * Return string for duration of indexing task.
     * @return duration string. never null. String will be empty if there is no duration.
     */
    private String getDurationMessage(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        // Returns the localized duration of the deletion task and the indexing that follows it, or
        // an empty string.
        String msg = "";
        // Without deletion metrics or with a start time of zero or less, no duration is produced,
        // even when base metrics exist.
        if (deletion != null && deletion.getStartTime() > 0) {
            long endTime = 0;
            // without base task metrics, use the end time of the deletion task
            if (base == null) {
                endTime = deletion.getEndTime();
            } else {
                endTime = base.getEndTime();
            }
            // last resort, if no endtime calculate the duration using the current time.
            if (endTime <= deletion.getStartTime()) {
                endTime = System.currentTimeMillis();
            }
            long duration = endTime - deletion.getStartTime();
            // A zero or negative difference, such as a start time later than now, yields an empty
            // message.
            if (duration > 0) {
                msg = StringUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    @Override
    public String metricTypeAsText() {
        // Label for the metric type, looked up in the client message catalog for the requested
        // locales.
        return Messages.getClientString("feed.category.type.term.label.initialindex", getLocales());
    }

    /**
     * Plain text report: bracketed title, deleted count, processed and related stats, error
     * details, then duration, with CRLF line endings.
     */
    private String getDetailsAsText(DeletionTaskMetrics deletion, BaseIndexMetrics base, String title) {

        StringBuffer sb = new StringBuffer();
        // Title
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title));

        List<Locale> locales = getLocales();
        NumberFormat nf = (locales == null || locales.size() <= 0) ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

        if (deletion != null) {
            // deleted count
            if (deletion.getDeletedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", getLocales()),
                        nf.format(deletion.getDeletedCount())));
            }
        }

        // processed
        if (base != null) {
            // The processed count is written whenever base metrics exist, even when it is zero.
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", getLocales()),
                    nf.format(base.getCommitted())));
            // skipped
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", getLocales()),
                        nf.format(base.getSkippedCount())));
            }
            // average fetch time
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", getLocales()),
                        StringUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
            }
            // if nothing has committed yet, show the current page as an indicator of progress.
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", getLocales()),
                        nf.format(base.getCurrentPage())));
            }
            // Ends the stats line; it is written only when base metrics exist.
            sb.append("\r\n");
        }
        // error info
        if (deletion != null) {
            addErrorInfoAsText(sb, deletion.getErrorInfo());
        }
        if (base != null) {
            addErrorInfoAsText(sb, base.getErrorInfo());
        }
        // A blank line always separates the body from the duration line.
        sb.append("\r\n");
        // duration
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion, base);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", getLocales()), durationMsg));
        }
        return sb.toString();
    }

    /**
     * HTML counterpart of getDetailsAsText with the same order and conditions, using the HTML
     * message keys and <br> separators.
     */
    private String getDetailsAsHtml(DeletionTaskMetrics deletion, BaseIndexMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        // Title
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", escapeHtml(title)));

        List<Locale> locales = getLocales();
        NumberFormat nf = (locales == null || locales.size() <= 0) ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

        if (deletion != null) {
            // deleted count
            if (deletion.getDeletedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", getLocales()),
                        nf.format(deletion.getDeletedCount())));
            }
        }

        // processed
        if (base != null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", getLocales()),
                    nf.format(base.getCommitted())));
            // skipped
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", getLocales()),
                        nf.format(base.getSkippedCount())));
            }
            // average fetch time
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", getLocales()),
                        StringUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
            }
            // if nothing has committed yet, show the current page as an indicator of progress.
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", getLocales()),
                        nf.format(base.getCurrentPage())));
            }
            sb.append("<br>");
        }
        // error info
        if (deletion != null) {
            addErrorInfoAsHtml(sb, deletion.getErrorInfo());
        }
        if (base != null) {
            addErrorInfoAsHtml(sb, base.getErrorInfo());
        }
        sb.append("<br>");
        // duration
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion, base);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", getLocales()), durationMsg));
        }
        return sb.toString();
    }

    @Override
    protected String getStatusKeyName() {
        // Names the JSON key the superclass reads the status from.
        return "status";
    }

    /**
     * URL-encodes a query parameter value as UTF-8, for example "a b/c" becomes "a+b%2Fc"; a null
     * input is encoded as the text "null" by String.valueOf.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrapper is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes the five HTML-special characters, for example "A<B & 'C'" becomes "A&lt;B &amp;
     * &#39;C&#39;"; null yields null and other characters pass through unchanged.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Sized to the input length; the builder grows when entities make the output longer.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
