/*
 * Turns a change-log indexing metric for one data source into localized title and detail strings,
 * in plain text and HTML, held in the inherited content object. The constructor does all the work.
 * It wraps the metric JSON as ChangeLogTaskHealthMetrics, picks one of three states from its
 * status string, then fills the title, the status title and four detail strings using the private
 * builders. The long-form builders list counts, error information and duration. The short status
 * builders join space-separated fragments; only the failed one appends an action message and can
 * wrap its tail in a link to the data-source details page. Locales, time zone offset, root URL and
 * node id come from the base class.
 */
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
 * Format the metrics associated with the change log job indexing for a given repository.
 *
 * Strings are externalized so they can localized
 *
 */
public final class ChangeLogTaskHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {

    /**
     * Marks an unused fragment. The status builders test fragments by length and join them with
     * StringBuilder, so an unused piece must be this empty string rather than null, or the length
     * checks would throw.
     */
    private static final String EMPTY = "";

    /**
     * Shared logger for the class, used only for the constructor's debug trace.
     */
    private static final Log logger = LogFactory.getLog(ChangeLogTaskHealthMetricsFormatter.class);

    /**
     * flag to indicate if an initial index of the given data source is required
     */
    private final boolean initialIndexRequired;

    /**
     * Builds every formatted string eagerly, so the object is complete once constructed. If
     * metricJson is already a ChangeLogTaskHealthMetrics, it is used directly instead of being
     * wrapped again.
     */
    public ChangeLogTaskHealthMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl, boolean initialIndexRequired, List<Locale> locales, Integer timezoneOffset, String nodeId)
    {
       // The builders later read these values back through getLocales, getRootUrl, getDataSource,
       // getLocale and the timezoneOffset and nodeId fields.
       super(HealthMetricType.changelog, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);

       // Guarded so the StringBuilder and the JSON's string form are built only when debug logging
       // is on.
       if(logger.isDebugEnabled()) {
           logger.debug(new StringBuilder("initialIndexRequired?").append(initialIndexRequired).append(", metrics=").append(metricJson).toString());
       }

       // Must be set before the failed-status builder runs, because getActionRequiredMessage reads
       // it to choose between the two action texts.
       this.initialIndexRequired = initialIndexRequired;

       // Content is created here, and every branch below fills all six of its fields: both titles
       // and the four detail strings.
       this.content = new FormattedContent();

       ChangeLogTaskHealthMetrics changeLog;
       // Any other JSONObject is wrapped so the builders can use the typed getters.
       if(metricJson instanceof ChangeLogTaskHealthMetrics) {
           changeLog = (ChangeLogTaskHealthMetrics)metricJson;
       }
       else {
           changeLog = new ChangeLogTaskHealthMetrics(metricJson);
       }

       /** options */
       boolean statusFailed = false;
       boolean statusInProgress = false;
       boolean statusSuccess = false;

       // Comparisons are exact and case-sensitive: "failed" is lower case while "INPROGRESS" is
       // upper case. Any other value, including null or "FAILED", falls through to success.
       if("failed".equals(changeLog.getStatus()))
       {
           statusFailed = true;
       }
       else if("INPROGRESS".equals(changeLog.getStatus()))
       {
           statusInProgress = true;
       }
       else
       {
           statusSuccess = true;
       }

       // Exactly one flag is true, so exactly one branch runs; the success branch's condition is
       // always true when it is reached.
       if(statusFailed)
       {
           // NLS messages
           this.content.titleAsText = MessageFormat.format(
                   Messages.getClientString("metrics.formatter.datasource.changelog.failed", Collections.enumeration(locales)), getDataSourceLabel());
           this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", Collections.enumeration(locales));

           // details
           this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);
           this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);
           // The failed state produces two status variants: a plain one, and one where the error,
           // skipped and action text sit inside a link to the data-source details page.
           this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(changeLog, false/*links*/);
           this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(changeLog, true/*links*/);
       }
       else if(statusInProgress)
       {
           // NLS messages
           this.content.titleAsText = MessageFormat.format(
                   Messages.getClientString("metrics.formatter.datasource.changelog.inprogress", Collections.enumeration(locales)), getDataSourceLabel());
           this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.inprogress.html.status", Collections.enumeration(locales));

           // details
           this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);
           this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);
           // The in-progress state has no link, so both status variants get the same string.
           this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(changeLog);
           this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(changeLog);
       }
       else if(statusSuccess)
       {
           // NLS messages
           this.content.titleAsText = MessageFormat.format(
                   Messages.getClientString("metrics.formatter.datasource.changelog.success", Collections.enumeration(locales)), getDataSourceLabel());
           this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", Collections.enumeration(locales));

           // details
           this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);;
           this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);
           this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(changeLog);
           // Success also has no link, so the linked variant repeats the plain one.
           this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(changeLog);
       }
    }

    /**
     * Builds the short failed-status sentence from fragments in the fixed order deletion, last
     * attempted, processed, duration, error, skipped, action. Each non-empty fragment except the
     * action gets one trailing space as a separator.
     */
    private String getDetailsAsHtmlForStatusFailed(ChangeLogTaskHealthMetrics changelog, boolean createLinks)
    {
        // values
        String deletionMsg = EMPTY;
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        // Computed up front but may be blanked later. At this point it is only the duration
        // display, not yet wrapped in its localized sentence.
        String durationMsg = getDurationMessage(changelog);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        // The action text is always appended, even when every other fragment is empty, so a failed
        // status never yields an empty string.
        String actionMsg = getActionRequiredMessage();

        List<Locale> locales = getLocales();
        // Numbers are formatted with the first requested locale, falling back to the JVM default
        // locale when the list is null or empty.
        NumberFormat nf = NumberFormat.getInstance(); // default
        if(locales != null && locales.size() > 0)
        {
            nf = NumberFormat.getInstance(locales.get(0));
        }

        if(changelog != null)
        {
            // last attempted
            if(changelog.getEndTime() > 0)
            {
                // Uses the end time, shown with getLocale() and the stored timezoneOffset. An end
                // time of zero or less means no timestamp fragment.
                lastAttemptedMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)),
                        DateUtil.getDisplayDateTime(changelog.getEndTime(), getLocale(), timezoneOffset)
                    );
            }

            // processed
            if(changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0)
            {
                // The processed total is fetched plus patched items, measured against total
                // entries less deletions. For example, 30 fetched, 10 patched, 100 entries and 5
                // deleted gives 40 against 95.
                processedMsg = getProcessedMessage(
                            changelog.getFetchCount() + changelog.getPatchCount(),
                            changelog.getTotalEntries() - changelog.getDeleteCount(),
                            false, getLocales()
                        );
            }

            // errored
            if(changelog.getErrorCount() > 0)
            {
                // In the linked variant this fragment is where the anchor begins.
                errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
            }

            // skipped
            if(changelog.getSkippedCount() > 0)
            {
                // Skipped items form the warning fragment, placed after the error fragment.
                warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
            }

            // deleted
            if(changelog.getDeleteCount() > 0)
            {
                // The deleted count goes through the locale's NumberFormat, so 1234 becomes
                // "1,234" for an English locale.
                deletionMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)),
                        nf.format(changelog.getDeleteCount())
                        );
            }
        }

        // if nothing is returned then just blank out the duration message
        if(processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1)
        {
            // Last attempted does not count in this test, so a failure with only a timestamp shows
            // no duration; duration appears only alongside some count or error.
            durationMsg = EMPTY;
        }

        // NLS messages
        if(durationMsg.length() > 0)
        {
            // Wraps the raw duration in its localized sentence only when one survived the blanking
            // step.
            durationMsg = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)),
                    durationMsg
                );
        }

        // add spaces
        if(deletionMsg.length() > 0)
        {
            // Only non-empty fragments get a space, so absent items leave no double spaces in the
            // joined result.
            deletionMsg = new StringBuilder(deletionMsg).append(" ").toString();
        }
        if(lastAttemptedMsg.length() > 0)
        {
            lastAttemptedMsg = new StringBuilder(lastAttemptedMsg).append(" ").toString();
        }
        if(processedMsg.length() > 0)
        {
            processedMsg = new StringBuilder(processedMsg).append(" ").toString();
        }
        if(durationMsg.length() > 0)
        {
            durationMsg = new StringBuilder(durationMsg).append(" ").toString();
        }
        if(errorMsg.length() > 0)
        {
            errorMsg = new StringBuilder(errorMsg).append(" ").toString();
        }
        if(warnMsg.length() > 0)
        {
            warnMsg = new StringBuilder(warnMsg).append(" ").toString();
        }

        // The anchor opens before the error fragment and the closing tag is added to the action
        // text, so the link covers error, skipped and action text together. It is still emitted
        // when the error fragment is empty. Without a root URL, no link is made even when
        // createLinks is true.
        if(createLinks && getRootUrl() != null)
        {
            // create a link for the error message
            errorMsg = new StringBuilder("<a class='important-link' href='")
                    .append(getRootUrl()).append("/web/admin/data-source-details?url=").append(getDataSource()).append("&nodeId=").append(nodeId).append("'>")
                    .append(errorMsg).toString();

            // finish link
            actionMsg = new StringBuilder(actionMsg).append("</a>").toString();
        }

        // Joins in the fixed display order; the action text comes last with no trailing space.
        String finalMsg = new StringBuilder(deletionMsg)
                      .append(lastAttemptedMsg)
                      .append(processedMsg)
                      .append(durationMsg)
                      .append(errorMsg)
                      .append(warnMsg)
                      .append(actionMsg)
                      .toString();

       return finalMsg;
    }

    /**
     * Builds the in-progress status sentence from deletion, processed, duration and skipped
     * fragments only. There is no last-attempted time, error count or action text.
     */
    private String getDetailsAsHtmlForStatusInProgress(ChangeLogTaskHealthMetrics changelog)
    {
        // values
        String deletionMsg = EMPTY;
        String processedMsg = EMPTY;
        // When the end time is not after the start time, getDurationMessage measures up to the
        // current clock, which covers a task that is still running.
        String durationMsg = getDurationMessage(changelog);
        String warnMsg = EMPTY;

        List<Locale> locales = getLocales();
        NumberFormat nf = NumberFormat.getInstance(); // default
        if(locales != null && locales.size() > 0)
        {
            nf = NumberFormat.getInstance(locales.get(0));
        }

        if(changelog != null)
        {
            // processed
            if(changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0)
            {
                // When items have been fetched or patched, shows the processed total. Otherwise it
                // falls back to the current page, so a run that has only paged through the change
                // log still reports progress.
                processedMsg = getProcessedMessage(
                            changelog.getFetchCount() + changelog.getPatchCount(),
                            changelog.getTotalEntries() - changelog.getDeleteCount(),
                            false, getLocales()
                        );
            }
            else if(changelog.getCurrentPage() > 0)
            {
                // provide some useful information that can help the user know
                // what the indexer is fetching
                processedMsg = getProcessedPagesMessage(changelog.getCurrentPage(), false, getLocales());
            }

            // skipped
            if(changelog.getSkippedCount() > 0)
            {
                // A skipped count of zero leaves the warning fragment empty.
                warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
            }

            // deleted
            if(changelog.getDeleteCount() > 0)
            {
                deletionMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)),
                        nf.format(changelog.getDeleteCount())
                        );
            }
        }

        // if nothing is returned then just blank out the duration message
        if(processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1)
        {
            // Blanked when no other fragment exists, so an in-progress run with nothing counted
            // yields an empty string.
            durationMsg = EMPTY;
        }

        // NLS messages
        if(durationMsg.length() > 0)
        {
            durationMsg = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)),
                    durationMsg
                );
        }

        // add spaces
        if(deletionMsg.length() > 0)
        {
            deletionMsg = new StringBuilder(deletionMsg).append(" ").toString();
        }
        if(processedMsg.length() > 0)
        {
            processedMsg = new StringBuilder(processedMsg).append(" ").toString();
        }
        if(durationMsg.length() > 0)
        {
            durationMsg = new StringBuilder(durationMsg).append(" ").toString();
        }
        if(warnMsg.length() > 0)
        {
            warnMsg = new StringBuilder(warnMsg).append(" ").toString();
        }

        // Order is deletion, processed, duration, skipped, each present fragment followed by one
        // space.
        String finalMsg = new StringBuilder(deletionMsg)
                      .append(processedMsg)
                      .append(durationMsg)
                      .append(warnMsg)
                      .toString();

        return finalMsg;
    }

    /**
     * Builds the success status sentence from last-updated time, processed, duration, error and
     * skipped fragments. Deletions are not reported here, and no action text is added.
     */
    private String getDetailsAsHtmlForStatusSuccess(ChangeLogTaskHealthMetrics changelog)
    {
        // values
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(changelog);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;

        if(changelog != null)
        {
            // last attempted
            if(changelog.getEndTime() > 0)
            {
                // Uses the last-updated wording instead of last attempted, with the same end-time,
                // locale and offset handling as the failed builder.
                lastAttemptedMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.lastUpdated.html.status", Collections.enumeration(getLocales())),
                        DateUtil.getDisplayDateTime(changelog.getEndTime(), getLocale(), timezoneOffset)
                    );
            }

            // processed
            if(changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0)
            {
                processedMsg = getProcessedMessage(
                            changelog.getFetchCount() + changelog.getPatchCount(),
                            changelog.getTotalEntries() - changelog.getDeleteCount(),
                            false, getLocales()
                        );
            }

            // errored
            if(changelog.getErrorCount() > 0)
            {
                errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
            }

            // skipped
            if(changelog.getSkippedCount() > 0)
            {
                warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
            }
        }

        // if nothing is returned then just blank out the duration message
        if(processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1)
        {
            // Deletions are not part of this test, since success never shows them.
            durationMsg = EMPTY;
        }

        // NLS messages
        if(durationMsg.length() > 0)
        {
            durationMsg = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(getLocales())),
                    durationMsg
                );
        }

        // add spaces
        if(lastAttemptedMsg.length() > 0)
        {
            lastAttemptedMsg = new StringBuilder(lastAttemptedMsg).append(" ").toString();
        }
        if(processedMsg.length() > 0)
        {
            processedMsg = new StringBuilder(processedMsg).append(" ").toString();
        }
        if(durationMsg.length() > 0)
        {
            durationMsg = new StringBuilder(durationMsg).append(" ").toString();
        }
        if(errorMsg.length() > 0)
        {
            errorMsg = new StringBuilder(errorMsg).append(" ").toString();
        }
        if(warnMsg.length() > 0)
        {
            warnMsg = new StringBuilder(warnMsg).append(" ").toString();
        }

        // With an end time, 40 processed and 2 skipped, the result is the last-updated, processed,
        // duration and skipped fragments in that order, each followed by one space.
        String finalMsg = new StringBuilder(lastAttemptedMsg)
                      .append(processedMsg)
                      .append(durationMsg)
                      .append(errorMsg)
                      .append(warnMsg)
                      .toString();

        return finalMsg;
    }

    /**
     * Localized label for the change-log metric type, looked up with the client's locales.
     */
    @Override
    public String metricTypeAsText()
    {
        return Messages.getClientString("feed.category.type.term.label.changelog", Collections.enumeration(getLocales()));
    }

    /**
     * Builds the long plain-text details. It writes a bracketed title, one line per non-zero
     * count, average fetch time, a page fallback, error information and then duration, separated
     * by CRLF breaks. getDetailsAsHtml mirrors it with ".html" keys and <br> breaks.
     */
    private String getDetailsAsText(ChangeLogTaskHealthMetrics changelog, String title)
    {
        List<Locale> locales = getLocales();
        NumberFormat nf = NumberFormat.getInstance(); // default
        if(locales != null && locales.size() > 0)
        {
            nf = NumberFormat.getInstance(locales.get(0));
        }

        StringBuffer sb = new StringBuffer();
        // The title is passed as a format argument, so braces or quotes inside it are not parsed
        // as pattern syntax.
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title));

        if(changelog != null)
        {
            if(changelog.getDeleteCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)),
                          nf.format(changelog.getDeleteCount())
                          ));
            }

            if(changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)),
                          nf.format(changelog.getFetchCount() + changelog.getPatchCount())
                          ));
            }

            if(changelog.getSkippedCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)),
                          nf.format(changelog.getSkippedCount())
                          ));
            }

            if(changelog.getFetchTimeAvg() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)),
                          HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales())
                          ));
            }

            // The page line appears only when no other counter is set, matching the in-progress
            // status fallback. For example, delete, fetch, patch and skipped all 0, no average
            // fetch time and page 3 gives the page line.
            if(changelog.getDeleteCount() == 0
                && changelog.getFetchCount() == 0
                && changelog.getPatchCount() == 0
                && changelog.getSkippedCount() == 0
                && changelog.getFetchTimeAvg() == 0
                && changelog.getCurrentPage() > 0)
            {
                sb.append(MessageFormat.format(
                        Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)),
                        nf.format(changelog.getCurrentPage())
                    ));
            }

            // line break
            if(changelog.getDeleteCount() > 0
                || changelog.getFetchCount() > 0
                || changelog.getPatchCount() > 0
                || changelog.getSkippedCount() > 0
                || changelog.getFetchTimeAvg() > 0
                || changelog.getCurrentPage() > 0)
            {
                // One break follows any count block; with all counters zero and no page, no extra
                // break is added before the errors.
                sb.append("\r\n");
            }

            // errors
            addErrorInfoAsText(sb, changelog.getErrorInfo());
        }

        // line break
        sb.append("\r\n");

        // duration
        if(changelog != null && changelog.getStartTime() > 0)
        {
            // The duration line appears only for a positive start time. getDurationMessage can
            // still return an empty string when the span is zero or negative, which leaves the
            // sentence with an empty value.
            String durationMsg = getDurationMessage(changelog);
            sb.append(MessageFormat.format(
                    Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)),
                    durationMsg
                ));
        }

        return sb.toString();
    }

    /**
     * Same structure as getDetailsAsText, using HTML message keys, a title div and <br> breaks;
     * the title is inserted as given.
     */
    private String getDetailsAsHtml(ChangeLogTaskHealthMetrics changelog, String title)
    {
        List<Locale> locales = getLocales();
        NumberFormat nf = NumberFormat.getInstance(); // default
        if(locales != null && locales.size() > 0)
        {
            nf = NumberFormat.getInstance(locales.get(0));
        }

        StringBuffer sb = new StringBuffer();
        // The title becomes a format argument here too, so its characters are inserted verbatim
        // into the div.
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title));

        if(changelog != null)
        {
            if(changelog.getDeleteCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)),
                          nf.format(changelog.getDeleteCount())
                          ));
            }

            if(changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)),
                          nf.format(changelog.getFetchCount() + changelog.getPatchCount())
                          ));
            }

            if(changelog.getSkippedCount() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)),
                          nf.format(changelog.getSkippedCount())
                          ));
            }

            if(changelog.getFetchTimeAvg() > 0)
            {
                sb.append(MessageFormat.format(
                          Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)),
                          HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales())
                          ));
            }

            // Same page-fallback rule as the text form; keep both conditions in step when adding a
            // counter.
            if(changelog.getDeleteCount() == 0
                && changelog.getFetchCount() == 0
                && changelog.getPatchCount() == 0
                && changelog.getSkippedCount() == 0
                && changelog.getFetchTimeAvg() == 0
                && changelog.getCurrentPage() > 0)
            {
                sb.append(MessageFormat.format(
                        Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)),
                        nf.format(changelog.getCurrentPage())
                    ));
            }

            // line break
            if(changelog.getDeleteCount() > 0
                || changelog.getFetchCount() > 0
                || changelog.getPatchCount() > 0
                || changelog.getSkippedCount() > 0
                || changelog.getFetchTimeAvg() > 0
                || changelog.getCurrentPage() > 0)
            {
                // Breaks separate the counts, the error block and the duration.
                sb.append("<br>");
            }

            // errors
            addErrorInfoAsHtml(sb, changelog.getErrorInfo());
        }

        // line break
        sb.append("<br>");

        // duration
        if(changelog != null && changelog.getStartTime() > 0)
        {
            // Same positive start-time guard as the text form.
            String durationMsg = getDurationMessage(changelog);
            sb.append(MessageFormat.format(
                    Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)),
                    durationMsg
                ));
        }

        return sb.toString();
    }

    /**
     * Returns an empty string when there is no metric, no positive start time or a non-positive
     * span. It measures from start to end when the end time is later than the start, and to the
     * current clock otherwise. For example, start 1000 and end 0 at clock 61000 gives 60000 ms,
     * rendered by HealthMetricsUtil.
     */
    private String getDurationMessage(ChangeLogTaskHealthMetrics changelog)
    {
        String msg = "";
        if(changelog != null && changelog.getStartTime() > 0)
        {
            // An end time equal to or before the start is treated as not finished.
            long endTime = changelog.getEndTime() > changelog.getStartTime() ? changelog.getEndTime() : System.currentTimeMillis();
            long duration = endTime - changelog.getStartTime();
            // A zero or negative span, such as a start time later than the clock, gives no
            // display.
            if(duration > 0)
            {
                msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
            }
        }
        return msg;
    }

    /**
     * Returns the "action required" wording when the constructor was told an initial index is
     * needed, and the "action may be required" wording otherwise.
     */
    public String getActionRequiredMessage()
    {
    	if(initialIndexRequired) {
    		return Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(getLocales()));
    	}

    	return Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", Collections.enumeration(getLocales()));
    }

    /**
     * Supplies "status" as the status key name to the base class.
     */
    @Override
    protected String getStatusKeyName()
    {
        return "status"; //$NON-NLS-1$
    }
}
