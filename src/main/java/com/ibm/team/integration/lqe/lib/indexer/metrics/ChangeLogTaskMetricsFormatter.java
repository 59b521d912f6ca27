/*
 * Turns the metrics of one change-log indexing run into localized titles and details for display.
 * The constructor reads the run's status and fills the shared content object with a title, a
 * plain-text report, an HTML report, and a short HTML status line in two variants (with and
 * without a link). The text and HTML reports come from the same pair of builders for every status,
 * while each status has its own status-line builder. All of them share getDurationMessage for
 * elapsed time and the inherited locale, time zone and node settings.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.util.MetricsUtil;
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
 * Does all its formatting in the constructor, so an instance's content is fixed once it is built;
 * "changelog" is the metric type handed to the superclass.
 */
public final class ChangeLogTaskMetricsFormatter extends AbstractDataSourceMetricFormatter {

    /**
     * Marks a fragment as absent; the status-line builders test length() < 1 against it to decide
     * what to drop and where to add spaces.
     */
    private static final String EMPTY = "";
    private static final Log logger = LogFactory.getLog(ChangeLogTaskMetricsFormatter.class);
    /**
     * Only read by getActionRequiredMessage, where it picks which action text closes the failed
     * status line.
     */
    private final boolean initialIndexRequired;

    public ChangeLogTaskMetricsFormatter(String dataSource, String dataSourceLabel,  JSONObject metrics, String rootUrl, boolean initialIndexRequired, List<Locale> locales, Integer timezoneOffset, String nodeId) {
        super("changelog", dataSource, dataSourceLabel, metrics, rootUrl, locales, timezoneOffset, nodeId);
        // The guard keeps the debug string from being built when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("initialIndexRequired?").append(initialIndexRequired).append(", metrics=").append(metrics).toString());
        }
        this.initialIndexRequired = initialIndexRequired;
        // The content object must exist before the branches below, because every branch writes its
        // fields directly.
        this.content = new FormattedContent();
        ChangeLogTaskMetrics changeLog;
        // An already-typed metrics object is used as is; a plain JSON object is wrapped so the
        // typed getters below can read it.
        if (metrics instanceof ChangeLogTaskMetrics) {
            changeLog = (ChangeLogTaskMetrics)metrics;
        } else {
            changeLog = new ChangeLogTaskMetrics(metrics);
        }

        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        // The comparisons are case-sensitive ("failed" lower case, "INPROGRESS" upper case), and
        // any other value, null included, is treated as success.
        if ("failed".equals(changeLog.getStatus())) {
            statusFailed = true;
        } else if ("INPROGRESS".equals(changeLog.getStatus())) {
            statusInProgress = true;
        } else {
            statusSuccess = true;
        }
        // Exactly one flag is set above, so exactly one branch runs, and the last test is always
        // true when it is reached.
        if (statusFailed) {
            // The data source label fills {0} of the localized title. The same title is passed to
            // both detail builders so that their headers match it.
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.failed", Collections.enumeration(locales)), this.getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", Collections.enumeration(locales));
            this.content.detailsAsHtml = getDetailsAsHtml(changeLog,this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(changeLog,this.content.titleAsText);
            // Only a failed run gets a different linked variant; the in-progress and success
            // branches store the same string in both status fields.
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(changeLog,false);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(changeLog,true);
        } else if (statusInProgress) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.inprogress", Collections.enumeration(locales)), this.getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.inprogress.html.status", Collections.enumeration(locales));
            this.content.detailsAsHtml = getDetailsAsHtml(changeLog,this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(changeLog,this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(changeLog);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(changeLog);
        } else if (statusSuccess) {
            this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.success", Collections.enumeration(locales)), this.getDataSourceLabel());
            this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", Collections.enumeration(locales));
            this.content.detailsAsHtml = getDetailsAsHtml(changeLog,this.content.titleAsText);
            this.content.detailsAsText = getDetailsAsText(changeLog,this.content.titleAsText);
            this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(changeLog);
            this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(changeLog);
        }
    }

    /**
     * Builds the failed status line from fragments in a fixed order: deletions, last attempt,
     * processed, duration, errors, skipped, action. Each non-empty fragment gets one trailing
     * space so they read as a sentence, while absent fragments add nothing. The action message is
     * always present, so the result is never empty.
     */
    private String getDetailsAsHtmlForStatusFailed(ChangeLogTaskMetrics changelog, boolean createLinks) {
        String deletionMsg = EMPTY;
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(changelog);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        String actionMsg = getActionRequiredMessage();

        List<Locale> locales = this.getLocales();
        NumberFormat nf = null;
        // Counts are formatted for the first requested locale, or the JVM default when none is
        // given; for example, 1234567 with Locale.GERMANY prints as "1.234.567".
        if (locales != null && locales.size() > 0){
            nf =  NumberFormat.getInstance(locales.get(0));
        }else{
            nf =  NumberFormat.getInstance();
        }
        if (changelog != null){
            // An end time of 0 means the run never recorded one, so the last-attempt fragment is
            // left out.
            if (changelog.getEndTime() > 0L){
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(changelog.getEndTime(), this.getLocale(), this.timezoneOffset));
            }
            if (changelog.getFetchCount()> 0L){
                processedMsg = getProcessedMessage(changelog.getFetchCount(),false, this.getLocales());
            }
            if (changelog.getErrorCount()> 0L){
                errorMsg = getErrorMessage(changelog.getErrorCount(),this.getLocales());
            }
            if (changelog.getSkippedCount()> 0L){
                warnMsg = getSkippedMessage(changelog.getSkippedCount(),this.getLocales());
            }
            if (changelog.getDeleteCount()> 0L){
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()));
            }
        }
        // The duration is only worth showing next to a count: if deletions, processed, errors and
        // skipped are all absent, it is dropped even when a last-attempt time exists.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1){
        	durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0){
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg);
        }
        if (deletionMsg.length() > 0){
            deletionMsg = deletionMsg + " ";
        }
        if (lastAttemptedMsg.length() > 0){
            lastAttemptedMsg = lastAttemptedMsg + " ";
        }
        if (processedMsg.length() > 0){
            processedMsg = processedMsg + " ";
        }
        if (durationMsg.length() > 0){
            durationMsg = durationMsg + " ";
        }
        if (errorMsg.length() > 0){
            errorMsg = errorMsg + " ";
        }
        if (warnMsg.length() > 0){
            warnMsg = warnMsg + " ";
        }
        // The anchor opens just before the error fragment and closes after the action message, so
        // errors, skipped items and the action all become one link to the data source details
        // page, carrying the data source and nodeId. With no errors, the link starts at the
        // skipped fragment instead.
        if (createLinks && this.getRootUrl() != null){
            errorMsg = "<a class='important-link' href='" + this.getRootUrl() + "/web/admin/data-source-details?url="+this.getDataSource()
                       + "&nodeId=" + nodeId + "'>" + errorMsg;
            actionMsg = actionMsg + "</a>";
        }

        String finalMsg = new StringBuilder().append(deletionMsg)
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
     * A running task has no last-attempt, error or action fragments. The line is built only from
     * deletions, progress, duration and skipped items, and it can come back empty.
     */
    private String getDetailsAsHtmlForStatusInProgress(ChangeLogTaskMetrics changelog) {
        String deletionMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(changelog);
        String warnMsg = EMPTY;

        List<Locale> locales = this.getLocales();
        NumberFormat nf = null;
        if (locales != null && locales.size() > 0){
            nf =  NumberFormat.getInstance(locales.get(0));
        }else{
            nf =  NumberFormat.getInstance();
        }
        if (changelog != null){
            if (changelog.getFetchCount()> 0L){
                processedMsg = getProcessedMessage(changelog.getFetchCount(),false, this.getLocales());
            }else if (changelog.getCurrentPage()> 0L){
                processedMsg = getProcessedPagesMessage(changelog.getCurrentPage(),false, this.getLocales());
            }
            if (changelog.getSkippedCount()> 0L){
                warnMsg = getSkippedMessage(changelog.getSkippedCount(),this.getLocales());
            }
            if (changelog.getDeleteCount()> 0L){
                deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()));
            }
        }

        // As in the failed case, elapsed time alone is suppressed, so a run with nothing counted
        // yet shows an empty status line.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1){
        	durationMsg = EMPTY;
        }

        if (durationMsg.length() > 0){
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg);
        }

        if (deletionMsg.length() > 0){
            deletionMsg = deletionMsg + " ";
        }
        if (processedMsg.length() > 0){
            processedMsg = processedMsg + " ";
        }
        if (durationMsg.length() > 0){
            durationMsg = durationMsg + " ";
        }
        if (warnMsg.length() > 0){
            warnMsg = warnMsg + " ";
        }

        String finalMsg = new StringBuilder().append(deletionMsg)
                .append(processedMsg)
                .append(durationMsg)
                .append(warnMsg)
                .toString();

        return finalMsg;
    }

    /**
     * A successful run reports no deletions, so no NumberFormat is needed here. Its time fragment
     * uses the last-updated wording rather than last-attempted.
     */
    private String getDetailsAsHtmlForStatusSuccess(ChangeLogTaskMetrics changelog) {
        String lastAttemptedMsg = EMPTY;
        String processedMsg = EMPTY;
        String durationMsg = getDurationMessage(changelog);
        String errorMsg = EMPTY;
        String warnMsg = EMPTY;
        if (changelog != null){
            if (changelog.getEndTime() > 0L){
                lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status",Collections.enumeration(this.getLocales())), DateUtil.getDisplayDateTime(changelog.getEndTime(), this.getLocale(), this.timezoneOffset));
            }
            if (changelog.getFetchCount()> 0L){
                processedMsg = getProcessedMessage(changelog.getFetchCount(),false, this.getLocales());
            }
            if (changelog.getErrorCount()> 0L){
                errorMsg = getErrorMessage(changelog.getErrorCount(),this.getLocales());
            }
            if (changelog.getSkippedCount()> 0L){
                warnMsg = getSkippedMessage(changelog.getSkippedCount(),this.getLocales());
            }
        }
        // With no processed, error or skipped counts, the duration is dropped, and only the
        // last-updated time (if any) remains.
        if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1){
        	durationMsg = EMPTY;
        }
        if (durationMsg.length() > 0){
            durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status",Collections.enumeration(this.getLocales())), durationMsg);
        }
        if (lastAttemptedMsg.length() > 0){
            lastAttemptedMsg = lastAttemptedMsg + " ";
        }
        if (processedMsg.length() > 0){
            processedMsg = processedMsg + " ";
        }
        if (durationMsg.length() > 0){
            durationMsg = durationMsg + " ";
        }
        if (errorMsg.length() > 0){
            errorMsg = errorMsg + " ";
        }
        if (warnMsg.length() > 0){
            warnMsg = warnMsg + " ";
        }

        String finalMsg = new StringBuilder().append(lastAttemptedMsg)
                .append(processedMsg)
                .append(durationMsg)
                .append(errorMsg)
                .append(warnMsg)
                .toString();

        return finalMsg;
    }


    /**
     * Gives the localized label for the change-log metric type, resolved against the formatter's
     * locales.
     */
    public String metricTypeAsText() {
        return Messages.getClientString("feed.category.type.term.label.changelog", Collections.enumeration(this.getLocales()));
    }

    /**
     * Produces the plain-text report with CRLF line endings: the title in brackets, a blank line,
     * one line per positive metric, the error details, and finally the duration. A null metrics
     * object still yields the bracketed title followed by blank lines.
     */
    private String getDetailsAsText(ChangeLogTaskMetrics changelog, String title) {
        List<Locale> locales = this.getLocales();
        NumberFormat nf = null;
        if (locales != null && locales.size() > 0){
            nf =  NumberFormat.getInstance(locales.get(0));
        }else{
            nf =  NumberFormat.getInstance();
        }

        StringBuffer sb = new StringBuffer();
        // The title is passed as an argument rather than as the pattern, so quotes or braces in it
        // are copied literally.
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title));
        if (changelog != null) {
            if (changelog.getDeleteCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount())));
            }
            if (changelog.getFetchCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), nf.format(changelog.getFetchCount())));
            }
            if (changelog.getSkippedCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), nf.format(changelog.getSkippedCount())));
            }
            if (changelog.getFetchTimeAvg() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), MetricsUtil
                        .getDurationDisplay(changelog.getFetchTimeAvg(), this.getLocales())));
            }
            // The page number is a fallback shown only when no other metric is positive; for
            // example, all counts 0 with page 2 prints just the page line.
            if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg() == 0 && changelog.getCurrentPage() > 0){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)), nf.format(changelog.getCurrentPage())));
            }
            // A separating line break follows the metric block only when at least one metric line
            // above was written.
            if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getSkippedCount() > 0
                    || changelog.getFetchTimeAvg() > 0 || changelog.getCurrentPage() > 0){
                sb.append("\r\n");
            }
            this.addErrorInfoAsText(sb,changelog.getErrorInfo());
        }
        // This break is always appended, so the duration line is set apart even when no metrics
        // were printed.
        sb.append("\r\n");

        // The line depends only on a recorded start time. If the computed duration is not
        // positive, getDurationMessage returns empty and the line is formatted with an empty
        // value.
        if (changelog != null && changelog.getStartTime() > 0) {
            String durationMsg = getDurationMessage(changelog);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), durationMsg));
        }
        return sb.toString();
    }

    /**
     * Mirrors getDetailsAsText for HTML: the title goes into a div, the same metric rules apply,
     * and <br> takes the place of CRLF.
     */
    private String getDetailsAsHtml(ChangeLogTaskMetrics changelog, String title) {
        List<Locale> locales = this.getLocales();
        NumberFormat nf = null;
        if (locales != null && locales.size() > 0){
            nf =  NumberFormat.getInstance(locales.get(0));
        }else{
            nf =  NumberFormat.getInstance();
        }

        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title));
        if (changelog != null) {
            if (changelog.getDeleteCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount())));
            }
            if (changelog.getFetchCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), nf.format(changelog.getFetchCount())));
            }
            if (changelog.getSkippedCount() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), nf.format(changelog.getSkippedCount())));
            }
            if (changelog.getFetchTimeAvg() > 0L){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), MetricsUtil
                        .getDurationDisplay(changelog.getFetchTimeAvg(), this.getLocales())));
            }
            // The same page fallback as the text report: it is used only when deletions, fetches,
            // skipped items and average fetch time are all zero.
            if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg() == 0 && changelog.getCurrentPage() > 0){
                sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)), nf.format(changelog.getCurrentPage())));
            }
            if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getSkippedCount() > 0
                    || changelog.getFetchTimeAvg() > 0 || changelog.getCurrentPage() > 0){
                sb.append("<br>");
            }
            this.addErrorInfoAsHtml(sb,changelog.getErrorInfo());
        }
        // Always appended, so the duration that follows sits on its own line.
        sb.append("<br>");

        if (changelog != null && changelog.getStartTime() > 0) {
            String durationMsg = getDurationMessage(changelog);
            sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), durationMsg));
        }
        return sb.toString();
    }

    /**
     * Returns the elapsed run time as display text, or empty when no start time is recorded or the
     * span is not positive. Example: start 1000 and end 61000 give 60000 ms, which is rendered by
     * MetricsUtil. With end 0 and start set, the span runs to the current clock time.
     */
    private String getDurationMessage(ChangeLogTaskMetrics changelog){
        String msg = EMPTY;
        if (changelog != null && changelog.getStartTime() > 0){
            // A task still running has no end time yet, so measure up to now
            long endTime = changelog.getEndTime() > changelog.getStartTime() ? changelog.getEndTime() : System.currentTimeMillis();
            long duration = endTime - changelog.getStartTime();
            // This check keeps a zero or negative span, such as an end equal to the start, from
            // being rendered.
            if (duration > 0L){
                msg = MetricsUtil.getDurationDisplay(duration, this.getLocales());
            }
		}
        return msg;
    }

    /**
     * Supplies the closing fragment of the failed status line: one wording when a full initial
     * index is required, another otherwise.
     */
    public String getActionRequiredMessage() {
        if (this.initialIndexRequired) {
            return Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(this.getLocales()));
        }
        return Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", Collections.enumeration(this.getLocales()));
    }

    /**
     * Supplies "status" as this formatter's status key name to the superclass, which reads it
     * through this override.
     */
    @Override
    protected String getStatusKeyName(){
        return "status";
    }

}
