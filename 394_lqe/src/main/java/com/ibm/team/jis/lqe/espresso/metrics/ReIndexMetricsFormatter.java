/*
 * Turns a reindex metrics JSON object into localized titles and detail messages for one data
 * source. The constructor reads the "basemetric" and "deletionmetric" entries and wraps each in
 * its typed metrics class. It then picks one of five outcomes: failed, failed with only skipped
 * items, in progress, success, or neither metric present. It fills the inherited content with a
 * plain-text and an HTML detail block plus two short status HTML strings, one of which may carry a
 * link. The private helpers build sentence fragments, join the non-empty ones with ". ", and share
 * getDurationMessage, which measures time from the deletion task's start.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Formatter for the "reindex" metric type; all of its output is computed once in the constructor
 * and stored in content.
 */
public final class ReIndexMetricsFormatter extends AbstractDataSourceMetricFormatter {

    private static final Log logger = LogFactory.getLog(ReIndexMetricsFormatter.class);

    /**
     * The metrics argument must not be null, because get is called on it directly. Locales and
     * timezoneOffset go to the superclass and are later read through getLocales, getLocale and
     * timezoneOffset for all message and date formatting.
     */
    public ReIndexMetricsFormatter(String datasource, String datasourceLabel, JSONObject metrics, String rootUrl,
            List<Locale> locales, Integer timezoneOffset) {
        super("reindex", //$NON-NLS-1$
                datasource, datasourceLabel, metrics, rootUrl, locales, timezoneOffset);
        if (logger.isDebugEnabled()) {
            logger.debug("metrics=" + metrics); //$NON-NLS-1$
        }
        // A fresh content object is created before any branch runs, so every branch below only
        // assigns its fields.
        content = new FormattedContent();
        // Both entries must be JSONObject instances or absent; any other value type fails here
        // with a ClassCastException.
        JSONObject baseObject = (JSONObject) metrics.get("basemetric"); //$NON-NLS-1$
        JSONObject deletionObject = (JSONObject) metrics.get("deletionmetric"); //$NON-NLS-1$
        BaseIndexMetrics base = null;
        // An entry that is already the typed form is reused as is, any other non-null object is
        // wrapped, and an absent entry leaves the variable null.
        if (baseObject instanceof BaseIndexMetrics) {
            base = (BaseIndexMetrics) baseObject;
        } else if (baseObject != null) {
            base = new BaseIndexMetrics(baseObject);
        }
        DeletionTaskMetrics deletion = null;
        if (deletionObject instanceof DeletionTaskMetrics) {
            deletion = (DeletionTaskMetrics) deletionObject;
        } else if (deletionObject != null) {
            deletion = new DeletionTaskMetrics(deletionObject);
        }
        // At most one flag is set below; when both metrics are null none is set and the final else
        // branch runs.
        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        boolean statusFailedDueToSkipped = false;
        // The base metric decides the outcome whenever it exists, and the deletion status is then
        // ignored. The status strings are compared case-sensitively, lowercase "failed" against
        // uppercase "INPROGRESS".
        if (base != null) {
            // status of failed indicates that the failure has terminated the reindexing
            if ("failed".equals(base.getStatus())) { //$NON-NLS-1$
                // A failure with skipped items but no errors is reported as a warning rather than
                // a failure. For example, skipped 3 and errors 0 gives the warning case, while
                // skipped 3 and errors 1 gives a plain failure.
                if (base.getSkippedCount() > 0 && base.getErrorCount() < 1) {
                    statusFailedDueToSkipped = true;
                } else {
                    statusFailed = true;
                }
            } else if ("INPROGRESS".equals(base.getStatus())) { //$NON-NLS-1$
                statusInProgress = true;
            } else {
                // Any other base status, including null, counts as success.
                statusSuccess = true;
            }
        } else if (deletion != null) {
            if ("failed".equals(deletion.getStatus())) { //$NON-NLS-1$
                // status of failed indicates the deleting did not complete correctly
                statusFailed = true;
            } else if ("INPROGRESS".equals(deletion.getStatus())) { //$NON-NLS-1$
                statusInProgress = true;
            } else {
                // we do not define a complete state for deletion (i.e. no status defined) so treat as in progress
                statusInProgress = true;
            }
        }
        // Every branch sets the same six fields. The titles take the data source label as argument
        // {0}, and the status titles are used unformatted.
        if (statusFailed) {
            content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindex.failed", //$NON-NLS-1$
                    getLocales()), new Object[] { getDataSourceLabel() });
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindex.failed.html.status", //$NON-NLS-1$
                    getLocales());
            content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
            // Only the two failure outcomes pass createLinks, so only they produce a status string
            // that differs from its linked variant.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, base, false);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, base, true);
        } else if (statusFailedDueToSkipped) {
            content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexedWithWarn", //$NON-NLS-1$
                            getLocales()), new Object[] { getDataSourceLabel() });
            content.titleAsTextForStatus = Messages.getClientString(
                    "metrics.formatter.datasource.reindexedWithWarn.html.status", //$NON-NLS-1$
                    getLocales());
            content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, false);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, true);
        } else if (statusInProgress) {
            content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexing", //$NON-NLS-1$
                            getLocales()), new Object[] { getDataSourceLabel() });
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexing.html.status", //$NON-NLS-1$
                    getLocales());
            content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
            // The in-progress status builder takes no link flag, so the linked and unlinked status
            // strings are the same.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion, base);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion, base);
        } else if (statusSuccess) {
            content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexed", //$NON-NLS-1$
                            getLocales()), new Object[] { getDataSourceLabel() });
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexed.html.status", //$NON-NLS-1$
                    getLocales());
            content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        } else {
            // we are missing both metrics, create an empty detailed metrics 
            content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.reindexed", //$NON-NLS-1$
                            getLocales()), new Object[] { getDataSourceLabel() });
            content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.reindexed.html.status", //$NON-NLS-1$
                    getLocales());
            content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        }
    }

    /**
     * Builds the status sentence for a run that failed with only skipped items, in this order:
     * last attempt time, committed count, duration, errors, skipped count, and an "action
     * required" note that is always present. The committed count appears only when it is above
     * zero.
     */
    private String getDetailsAsHtmlForStatusFailedDueToSkipped(DeletionTaskMetrics deletion, BaseIndexMetrics base, boolean createLinks) {
        String lastAttemptedMsg = "";  //$NON-NLS-1$
        String processedMsg = "";  //$NON-NLS-1$
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = ""; //$NON-NLS-1$
        String warnMsg = ""; //$NON-NLS-1$
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales());  //$NON-NLS-1$
        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()), //$NON-NLS-1$
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), timezoneOffset));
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
        // The last-attempt time does not count here, so a run with no committed, error or skipped
        // counts shows no duration.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = ""; // not enough items, so will not add duration message //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), //$NON-NLS-1$
                    durationMsg);
        }
        // Appending ". " only to non-empty pieces makes the plain concatenation below read as
        // separate sentences, while empty pieces drop out.
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += ". ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += ". "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += ". ";  //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += ". "; //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += ". "; //$NON-NLS-1$
        }
        if (actionMsg.length() > 0) {
            actionMsg += ". "; //$NON-NLS-1$
        }
        // The anchor opens in front of the error text and closes after the action text, so the
        // error, skipped and action sentences all sit inside one link. This still happens when the
        // error text is empty. Without a root URL no link is made.
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() //$NON-NLS-1$ //$NON-NLS-2$
                    + "'>" + errorMsg; //$NON-NLS-1$
            actionMsg += "</a>"; //$NON-NLS-1$
        }
        String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
        return finalMsg;
    }

    /**
     * Builds the success status sentence. It uses the "last updated" wording instead of "last
     * attempted", adds no action note and never adds a link. The processed message is always
     * built, even for zero committed, with the second argument set to true, unlike the other
     * builders.
     */
    private String getDetailsAsHtmlForStatusSuccess(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        String lastAttemptedMsg = "";  //$NON-NLS-1$
        String processedMsg = "";  //$NON-NLS-1$
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = ""; //$NON-NLS-1$
        String warnMsg = ""; //$NON-NLS-1$
        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status", getLocales()), //$NON-NLS-1$
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), timezoneOffset));
            }
            processedMsg = getProcessedMessage(base.getCommitted(), true, getLocales());
            if (base.getErrorCount() > 0) {
                errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
            }
            if (base.getSkippedCount() > 0) {
                warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
            }
        }
        // Whether a duration can be shown here depends on what getProcessedMessage returns for the
        // committed count.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = ""; // not enough items, so will not add duration message //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), //$NON-NLS-1$
                    durationMsg);
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += ". ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += ". "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += ". ";  //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += ". "; //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += ". "; //$NON-NLS-1$
        }
        String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg;
        return finalMsg;
    }

    /**
     * Builds the in-progress status sentence. With a base metric it reports the committed count,
     * or the current page while nothing has been committed yet, plus the skipped count. Without a
     * base metric it reports the deletion progress, either the number removed so far or a generic
     * "removing previous" note.
     */
    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        String deletionMsg = "";  //$NON-NLS-1$
        String processedMsg = "";  //$NON-NLS-1$
        String durationMsg = getDurationMessage(deletion, base);
        String warnMsg = ""; //$NON-NLS-1$
        List<Locale> locales = getLocales();
        // Counts are formatted for the first requested locale, or the JVM default when the list is
        // null or empty.
        NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat
                .getInstance();
        if (base != null) {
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
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", //$NON-NLS-1$
                        getLocales()), nf.format(deletion.getDeletedCount()));
            } else {
                deletionMsg = Messages.getClientString("metrics.formatter.removingPrevious.html.status", getLocales()); //$NON-NLS-1$
            }
        }
        // The duration is kept if any progress piece exists. Because a deletion-only run always
        // gets a deletion message, such a run keeps its duration whenever getDurationMessage
        // returns one.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
            durationMsg = "";  // not enough items, so will not add duration message //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), //$NON-NLS-1$
                    durationMsg);
        }
        if (processedMsg.length() > 0) {
            processedMsg += ". "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += ". ";  //$NON-NLS-1$
        }
        if (deletionMsg.length() > 0) {
            deletionMsg += ". "; //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += ". "; //$NON-NLS-1$
        }
        // The deletion text leads the sentence. It is only non-empty when there is no base metric,
        // so it never appears together with base counts.
        String finalMsg = deletionMsg + processedMsg + durationMsg + warnMsg;
        return finalMsg;
    }

    /**
     * Builds the failed status sentence. It follows the skipped-warning variant, except that
     * without a base metric it reports the number of deleted items. Unlike the in-progress
     * builder, that deletion piece stays empty when nothing was deleted.
     */
    private String getDetailsAsHtmlForStatusFailed(DeletionTaskMetrics deletion, BaseIndexMetrics base, boolean createLinks) {
        String deletionMsg = ""; //$NON-NLS-1$
        String lastAttemptedMsg = "";  //$NON-NLS-1$
        String processedMsg = "";  //$NON-NLS-1$
        String durationMsg = getDurationMessage(deletion, base);
        String errorMsg = ""; //$NON-NLS-1$
        String warnMsg = ""; //$NON-NLS-1$
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales());  //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat
                .getInstance();
        if (base != null) {
            if (base.getEndTime() > 0) {
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()), //$NON-NLS-1$
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), timezoneOffset));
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
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", //$NON-NLS-1$
                        getLocales()), nf.format(deletion.getDeletedCount()));
            }
        }
        // The error count also keeps the duration, so a run with only errors still shows how long
        // it ran.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
            durationMsg = ""; // not enough items, so will not add duration message //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), //$NON-NLS-1$
                    durationMsg);
        }
        if (lastAttemptedMsg.length() > 0) {
            lastAttemptedMsg += ". ";  //$NON-NLS-1$
        }
        if (processedMsg.length() > 0) {
            processedMsg += ". "; //$NON-NLS-1$
        }
        if (durationMsg.length() > 0) {
            durationMsg += ". ";  //$NON-NLS-1$
        }
        if (errorMsg.length() > 0) {
            errorMsg += ". "; //$NON-NLS-1$
        }
        if (warnMsg.length() > 0) {
            warnMsg += ". "; //$NON-NLS-1$
        }
        if (deletionMsg.length() > 0) {
            deletionMsg += ". "; //$NON-NLS-1$
        }
        // The link covers the error, skipped and action sentences, as in the skipped-warning
        // builder. The deletion, last-attempt, processed and duration text stays outside the link.
        if (createLinks && getRootUrl() != null) {
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() //$NON-NLS-1$ //$NON-NLS-2$
                    + "'>" + errorMsg; //$NON-NLS-1$
            actionMsg += "</a>"; //$NON-NLS-1$
        }
        // The deletion text comes first, and the action note closes the sentence and any open
        // link.
        String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
        return finalMsg;
    }

    /**
     * Measures elapsed time from the deletion task's start and returns "" when there is no
     * deletion metric or its start time is not positive. The end time is taken from the base
     * metric when present, otherwise from the deletion metric. If that end is not after the start,
     * for example zero while still running, the current time is used instead. With start 1000 and
     * end 61000 the duration is 60000, formatted by StringUtil.
     */
    private String getDurationMessage(DeletionTaskMetrics deletion, BaseIndexMetrics base) {
        String msg = ""; //$NON-NLS-1$
        if (deletion != null && deletion.getStartTime() > 0) {
            // Preferring the base end time means the span covers the deletion and the indexing
            // that follows it.
            long endTime = base == null ? deletion.getEndTime() : base.getEndTime(); // deletions may have not finished yet...
            if (endTime <= deletion.getStartTime()) {
                endTime = System.currentTimeMillis();
            }
            long duration = endTime - deletion.getStartTime();
            // The duration can only be zero or negative if the clock reads at or before the start
            // time; the message then stays empty.
            if (duration > 0) {
                msg = StringUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    /**
     * Labels this formatter's metric type with the localized "initial index" category term.
     */
    @Override
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.initialindex", getLocales()); //$NON-NLS-1$
    }

    /**
     * Builds the plain-text details: the bracketed title, then the deleted count if above zero.
     * With a base metric it adds the committed count (shown even when zero), the skipped count,
     * the average fetch time, and the current page while nothing is committed. Error info follows,
     * deletion first and then base, and a duration line closes the text if the deletion has a
     * start time.
     */
    private String getDetailsAsText(DeletionTaskMetrics deletion, BaseIndexMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        // MessageFormat is applied to a fixed pattern, so a title containing braces or apostrophes
        // is inserted literally as argument {0}.
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat
                .getInstance();
        if (deletion != null && deletion.getDeletedCount() > 0) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", getLocales()), //$NON-NLS-1$
                    nf.format(deletion.getDeletedCount())));
        }
        if (base != null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", getLocales()), //$NON-NLS-1$
                    nf.format(base.getCommitted())));
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", getLocales()), //$NON-NLS-1$
                    nf.format(base.getSkippedCount())));
            }
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", //$NON-NLS-1$
                        getLocales()), StringUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
            }
            // The page number is only shown before anything has been committed, matching the
            // in-progress status sentence.
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", getLocales()), //$NON-NLS-1$
                        nf.format(base.getCurrentPage())));
            }
            sb.append("\r\n"); //$NON-NLS-1$
        }
        if (deletion != null) {
            addErrorInfoAsText(sb, deletion.getErrorInfo());
        }
        if (base != null) {
            addErrorInfoAsText(sb, base.getErrorInfo());
        }
        // This blank line is always written, so even with no metrics the text is the title
        // followed by blank lines.
        sb.append("\r\n"); //$NON-NLS-1$
        // This guard matches the check inside getDurationMessage, so the line is written only when
        // a duration can be measured. The message can still be empty if the measured span is not
        // positive.
        if (deletion != null && deletion.getStartTime() > 0) {
            String durationMsg = getDurationMessage(deletion, base);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", getLocales()), durationMsg)); //$NON-NLS-1$
        }
        return sb.toString();
    }

    /**
     * HTML counterpart of getDetailsAsText, with the same pieces in the same order. The title goes
     * in a div with class "title", line breaks become <br>, and the HTML message keys are used.
     */
    private String getDetailsAsHtml(DeletionTaskMetrics deletion, BaseIndexMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();
        NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat
                .getInstance();
        if (deletion != null && deletion.getDeletedCount() > 0) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", getLocales()), //$NON-NLS-1$
                    nf.format(deletion.getDeletedCount())));
        }
        if (base != null) {
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", getLocales()), //$NON-NLS-1$
                    nf.format(base.getCommitted())));
            if (base.getSkippedCount() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", getLocales()), //$NON-NLS-1$
                        nf.format(base.getSkippedCount())));
            }
            if (base.getFetchTimeAvg() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", //$NON-NLS-1$
                        getLocales()), StringUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
            }
            if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", getLocales()), //$NON-NLS-1$
                        nf.format(base.getCurrentPage())));
            }
            // This break ends the base counts block and is written only when a base metric exists,
            // like the text version's line ending.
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
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", getLocales()), //$NON-NLS-1$
                    durationMsg));
        }
        return sb.toString();
    }

    /**
     * Gives the superclass "status" as the status key name for this metric type.
     */
    @Override
    protected String getStatusKeyName() {
        return "status"; //$NON-NLS-1$
    }

}
