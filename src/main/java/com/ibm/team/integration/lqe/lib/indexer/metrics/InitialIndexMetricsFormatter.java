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
 * Format initial index and data source removal task metrics.
 */
public final class InitialIndexMetricsFormatter extends AbstractDataSourceMetricFormatter {

  /** Logging stream. */
  private static final Log logger = LogFactory.getLog(InitialIndexMetricsFormatter.class);

  /** Empty string. */
  private static final String EMPTY = "";

  /**
   * Create a new initial index metrics formatter.
   *
   * @param dataSource
   *          data source id
   * @param dataSourceLabel
   *          data source name
   * @param metricJson
   *          task metrics in json format
   * @param rootUrl
   *          LQE server context root url
   * @param locales
   *          ordered list of locales for which feed should be formatted
   * @param timezoneOffset
   *          client timezone offset
   * @param nodeId
   *          LQE server node id
   */
  public InitialIndexMetricsFormatter(final String dataSource, final String dataSourceLabel, final JSONObject metricJson, final String rootUrl, final List<Locale> locales,
                                      final Integer timezoneOffset, final String nodeId) {
    // "initialindex" is the metric type passed to the base formatter for this entry.
    super("initialindex", dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId); //$NON-NLS-1$
    if (logger.isDebugEnabled()) {
      logger.debug("metrics=" + metricJson);
    }
    this.content = new FormattedContent();
    final JSONObject baseObject = metricJson.optJSONObject("basemetric"); //$NON-NLS-1$
    final JSONObject deletionObject = metricJson.optJSONObject("deletionmetric"); //$NON-NLS-1$

    BaseIndexMetrics base = null;
    // The parsed object may already be the metrics subclass. It is reused then and wrapped only
    // otherwise.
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

    boolean statusFailed = false;
    boolean statusInProgress = false;
    boolean statusSuccess = false;
    boolean statusFailedDueToSkipped = false;

    // Base metrics take precedence. Deletion status is consulted only when there are no base
    // metrics. With neither present, no flag is set and the fallback branch below runs.
    if (base != null) {
      if ("failed".equals(base.getStatus())) { //$NON-NLS-1$
        // A failure with skipped resources but no errors is reported as "added with warning", not
        // as a failure. Any error count of 1 or more makes it a plain failure.
        if (base.getSkippedCount() > 0 && base.getErrorCount() < 1) {
          // initial index failed only due to skipped resources
          statusFailedDueToSkipped = true;
        } else {
          // initial index failed
          statusFailed = true;
        }
      } else if ("INPROGRESS".equals(base.getStatus())) { //$NON-NLS-1$
        statusInProgress = true;
      } else {
        statusSuccess = true;
      }
    } else if (deletion != null) {
      // Without base metrics, a deletion reported as anything other than failed or in progress
      // still means the initial index is running.
      if ("failed".equals(deletion.getStatus())) { //$NON-NLS-1$
        statusFailed = true;
      } else if ("INPROGRESS".equals(deletion.getStatus())) { //$NON-NLS-1$
        statusInProgress = true;
      } else {
        // monitoring the progress of prior index removal during initial index;
        // initially there will be no base metrics so deletion metrics will be the only
        // metrics present
        statusInProgress = true;
      }
    }

    if (statusFailed) {
      // ====Failed=====
      // title -- Failed to index Test Data Source
      this.content.titleAsText =
          MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.add.failed", Collections.enumeration(locales)), //$NON-NLS-1$
              getDataSourceLabel());
      // status-title -- Failed Indexing
      this.content.titleAsTextForStatus =
          Messages.getClientString("metrics.formatter.datasource.add.failed.html.status",
              Collections.enumeration(locales));

      // The feed entry text and HTML take the title just computed. This means the title must be
      // set before them.
      this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
      this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
      // The failed panel is built twice: once plain, and once with the details link when a root
      // URL is known.
      this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, base, false);
      this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, base, true);
    } else if (statusFailedDueToSkipped) {
      // ===Added with warning====
      // title -- Added Test Data Source with warning
      this.content.titleAsText =
          MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.addedWithWarn", Collections.enumeration(locales)), //$NON-NLS-1$
              getDataSourceLabel());
      // status-title -- Added with warning
      this.content.titleAsTextForStatus =
          Messages.getClientString("metrics.formatter.datasource.addedWithWarn.html.status",
              Collections.enumeration(locales));

      this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
      this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
      // The same plain and linked variants as the failure case, with the warning wording.
      this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, false);
      this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, true);
    } else if (statusInProgress) {
      // =======In Progress======
      // title -- Adding Test Data Source
      this.content.titleAsText =
          MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.adding", Collections.enumeration(locales)), //$NON-NLS-1$
              getDataSourceLabel());
      // status-title -- Adding to the server
      this.content.titleAsTextForStatus =
          Messages.getClientString("metrics.formatter.datasource.adding.html.status",
              Collections.enumeration(locales));

      this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
      this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
      // The in-progress panel has no links, so both status variants get the same text.
      this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion, base);
      this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion, base);
    } else if (statusSuccess) {
      // =====Success=========
      // title -- Added Test Data Source
      this.content.titleAsText =
          MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.added", Collections.enumeration(locales)), //$NON-NLS-1$
              getDataSourceLabel());
      // status-title -- Added to Server
      this.content.titleAsTextForStatus =
          Messages.getClientString("metrics.formatter.datasource.added.html.status",
              Collections.enumeration(locales));

      this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
      this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
      // The success panel has no links, so both status variants get the same text.
      this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
      this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
    } else {
      // unknown state
      // title -- Added Test Data Source (fall back)
      this.content.titleAsText =
          MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.added", Collections.enumeration(locales)), //$NON-NLS-1$
              getDataSourceLabel());
      // status-title -- Added to Server
      this.content.titleAsTextForStatus =
          Messages.getClientString("metrics.formatter.datasource.added.html.status",
              Collections.enumeration(locales));

      this.content.detailsAsHtml = getDetailsAsHtml(deletion, base, this.content.titleAsText);
      this.content.detailsAsText = getDetailsAsText(deletion, base, this.content.titleAsText);
      this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
      this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
    }
  }

  /**
   * Get details as HTML formatted string for status panel reporting.
   *
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @param createLinks
   *          Indicates whether detailed information links are included.
   * @return status metrics as HTML
   */
  private String getDetailsAsHtmlForStatusFailedDueToSkipped(final DeletionTaskMetrics deletion, final BaseIndexMetrics base, final boolean createLinks) {
    String lastAttemptedMsg = EMPTY;
    String processedMsg = EMPTY;
    // The duration is computed up front and may be cleared below if nothing else is shown.
    String durationMsg = getDurationMessage(deletion, base);
    String errorMsg = EMPTY;
    String warnMsg = EMPTY;

    final List<Locale> locales = getLocales();
    String actionMsg =
        Messages.getClientString("metrics.formatter.actionRequired.html.status", //$NON-NLS-1$
            Collections.enumeration(locales));

    if (base != null) {
      if (base.getEndTime() > 0) {
        lastAttemptedMsg =
            MessageFormat.format(
                Messages.getClientString(
                    "metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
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

    // With no count, error or warning to show, a lone duration would be meaningless, so it is
    // dropped. The action-required text is kept regardless.
    if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
      durationMsg = EMPTY;
    }

    if (durationMsg.length() > 0) {
      durationMsg =
          MessageFormat.format(
              Messages.getClientString(
                  "metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
              durationMsg);
    }

    if (lastAttemptedMsg.length() > 0) {
      lastAttemptedMsg = lastAttemptedMsg + " "; //$NON-NLS-1$
    }

    if (processedMsg.length() > 0) {
      processedMsg = processedMsg + " "; //$NON-NLS-1$
    }

    if (durationMsg.length() > 0) {
      durationMsg = durationMsg + " "; //$NON-NLS-1$
    }

    if (errorMsg.length() > 0) {
      errorMsg = errorMsg + " "; //$NON-NLS-1$
    }

    if (warnMsg.length() > 0) {
      warnMsg = warnMsg + " "; //$NON-NLS-1$
    }

    if (actionMsg.length() > 0) {
      actionMsg = actionMsg + " "; //$NON-NLS-1$
    }

    // Links are added only after every fragment has its trailing space, so the anchor opens before
    // the error text and is closed after the action text. The link therefore spans error, warning
    // and action, and it opens even when the error text is empty. The action must stay last in the
    // concatenation below, or the closing tag lands in the wrong place.
    if (createLinks && getRootUrl() != null) {
      errorMsg =
          "<a class='important-link' href='" + this.getRootUrl() + "/web/admin/data-source-details?url=" + this.getDataSource() //$NON-NLS-1$ //$NON-NLS-2$
              + "&nodeId=" + this.nodeId + "'>" + errorMsg; //$NON-NLS-1$ //$NON-NLS-2$
      actionMsg = actionMsg + "</a>"; //$NON-NLS-1$
    }

    final String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
    return finalMsg;
  }

  /**
   * Get details as HTML formatted string for status panel reporting.
   *
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @return status metrics as HTML
   */
  private String getDetailsAsHtmlForStatusSuccess(final DeletionTaskMetrics deletion, final BaseIndexMetrics base) {
    String lastAttemptedMsg = EMPTY;
    String processedMsg = EMPTY;
    String durationMsg = getDurationMessage(deletion, base);
    String errorMsg = EMPTY;
    String warnMsg = EMPTY;

    final List<Locale> locales = getLocales();

    if (base != null) {
      if (base.getEndTime() > 0) {
        lastAttemptedMsg =
            MessageFormat.format(
                Messages.getClientString(
                    "metrics.formatter.lastUpdated.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
      }

      // The processed count is shown even when it is 0, unlike the failure and in-progress panels.
      processedMsg = getProcessedMessage(base.getCommitted(), true, getLocales());

      if (base.getErrorCount() > 0) {
        errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
      }

      if (base.getSkippedCount() > 0) {
        warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
      }
    }

    // A duration is shown only next to some other fragment. Because the processed text is always
    // built when base metrics exist, this clears the duration only when there are no base metrics.
    if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
      durationMsg = EMPTY;
    }

    if (durationMsg.length() > 0) {
      durationMsg =
          MessageFormat.format(
              Messages.getClientString(
                  "metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
              durationMsg);
    }

    if (lastAttemptedMsg.length() > 0) {
      lastAttemptedMsg = lastAttemptedMsg + " "; //$NON-NLS-1$
    }

    if (processedMsg.length() > 0) {
      processedMsg = processedMsg + " "; //$NON-NLS-1$
    }

    if (durationMsg.length() > 0) {
      durationMsg = durationMsg + " "; //$NON-NLS-1$
    }

    if (errorMsg.length() > 0) {
      errorMsg = errorMsg + " "; //$NON-NLS-1$
    }

    if (warnMsg.length() > 0) {
      warnMsg = warnMsg + " "; //$NON-NLS-1$
    }

    final String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg;
    return finalMsg;
  }

  /**
   * Get details as HTML formatted string for status panel reporting.
   *
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @return status metrics as HTML
   */
  private String getDetailsAsHtmlForStatusInProgress(final DeletionTaskMetrics deletion, final BaseIndexMetrics base) {
    String deletionMsg = EMPTY;
    String processedMsg = EMPTY;
    String durationMsg = getDurationMessage(deletion, base);
    String warnMsg = EMPTY;

    final List<Locale> locales = getLocales();
    // we usually just have one locale
    @SuppressWarnings("static-access") final NumberFormat nf =
        locales == null || locales.size() < 1 ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

    if (base != null) {
      // Committed items take priority. The current page is reported only while nothing has been
      // committed yet.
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
        deletionMsg =
            MessageFormat.format(
                Messages.getClientString(
                    "metrics.formatter.removed.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                nf.format(deletion.getDeletedCount()));
      } else {
        deletionMsg = Messages.getClientString(
            "metrics.formatter.removingPrevious.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
      }
    }

    // The duration is cleared only when no processed, warning or deletion text exists.
    if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
      durationMsg = EMPTY;
    }

    if (durationMsg.length() > 0) {
      durationMsg =
          MessageFormat.format(
              Messages.getClientString(
                  "metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
              durationMsg);
    }

    if (processedMsg.length() > 0) {
      processedMsg = processedMsg + " "; //$NON-NLS-1$
    }

    if (durationMsg.length() > 0) {
      durationMsg = durationMsg + " "; //$NON-NLS-1$
    }

    if (deletionMsg.length() > 0) {
      deletionMsg = deletionMsg + " "; //$NON-NLS-1$
    }

    if (warnMsg.length() > 0) {
      warnMsg = warnMsg + " "; //$NON-NLS-1$
    }

    final String finalMsg = deletionMsg + processedMsg + durationMsg + warnMsg;
    return finalMsg;
  }


  /**
   * Get details as HTML formatted string for status panel reporting.
   * 
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @param createLinks
   *          Indicates whether detailed information links are included.
   * @return status metrics as HTML
   */
  private String getDetailsAsHtmlForStatusFailed(final DeletionTaskMetrics deletion, final BaseIndexMetrics base, final boolean createLinks) {
    String deletionMsg = EMPTY;
    String lastAttemptedMsg = EMPTY;
    String processedMsg = EMPTY;
    String durationMsg = getDurationMessage(deletion, base);
    String errorMsg = EMPTY;
    String warnMsg = EMPTY;

    final List<Locale> locales = getLocales();

    String actionMsg =
        Messages.getClientString("metrics.formatter.actionRequired.html.status", //$NON-NLS-1$
            Collections.enumeration(locales));

    // we usually just have one locale
    @SuppressWarnings("static-access") final NumberFormat nf =
        locales == null || locales.size() < 1 ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));

    if (base != null) {
      if (base.getEndTime() > 0) {
        lastAttemptedMsg =
            MessageFormat.format(
                Messages.getClientString(
                    "metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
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
      // Unlike the in-progress panel, a deletion that removed nothing adds no text here.
      if (deletion.getDeletedCount() > 0) {
        deletionMsg =
            MessageFormat.format(
                Messages.getClientString(
                    "metrics.formatter.removed.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
                nf.format(deletion.getDeletedCount()));
      }
    }

    // Error text also counts here, so a failure with only errors still shows its duration.
    if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
      durationMsg = EMPTY;
    }

    if (durationMsg.length() > 0) {
      durationMsg =
          MessageFormat.format(
              Messages.getClientString(
                  "metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
              durationMsg);
    }

    if (lastAttemptedMsg.length() > 0) {
      lastAttemptedMsg = lastAttemptedMsg + " "; //$NON-NLS-1$
    }

    if (processedMsg.length() > 0) {
      processedMsg = processedMsg + " "; //$NON-NLS-1$
    }

    if (durationMsg.length() > 0) {
      durationMsg = durationMsg + " "; //$NON-NLS-1$
    }

    if (errorMsg.length() > 0) {
      errorMsg = errorMsg + " "; //$NON-NLS-1$
    }

    if (warnMsg.length() > 0) {
      warnMsg = warnMsg + " "; //$NON-NLS-1$
    }

    if (deletionMsg.length() > 0) {
      deletionMsg = deletionMsg + " "; //$NON-NLS-1$
    }

    // Same anchor wrapping as the skipped-resources case: it opens in front of the error text and
    // closes after the action text. This relies on the action text being concatenated last.
    if (createLinks && getRootUrl() != null) {
      errorMsg =
          "<a class='important-link' href='" + this.getRootUrl() + "/web/admin/data-source-details?url=" + this.getDataSource() //$NON-NLS-1$ //$NON-NLS-2$
              + "&nodeId=" + this.nodeId + "'>" + errorMsg; //$NON-NLS-1$ //$NON-NLS-2$
      actionMsg = actionMsg + "</a>"; //$NON-NLS-1$
    }

    // Deletion text leads, followed by the last-attempt time and then the counts. The action text
    // must stay last so the link's closing tag follows it.
    final String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
    return finalMsg;
  }

  /**
   * Duration runs from the deletion task's start, so without deletion metrics or with a start time
   * of 0 there is no duration at all, even when base metrics exist. An empty result tells callers
   * to leave the duration out.
   */
  private String getDurationMessage(final DeletionTaskMetrics deletion, final BaseIndexMetrics base) {
    // measured from the start of the deletion task to the end of the base index,
    // or to the end of the deletion task when there are no base metrics
    long duration;
    String msg = EMPTY;
    if (deletion != null && deletion.getStartTime() > 0) {
      // When base metrics exist their end time is used even if it is still 0. Deletion's own end
      // time is used only when there is no base.
      long endTime = base == null ? deletion.getEndTime() : base.getEndTime();
      // An end time that is unset or not after the start means the work is still running, so the
      // clock is read instead. Example: start 1000, base end 0, now 61000 gives 60000 ms.
      if (endTime <= deletion.getStartTime()) {
        endTime = System.currentTimeMillis();
      }
      duration = endTime - deletion.getStartTime();
      // A zero or negative difference yields no message rather than a "0" duration.
      if (duration > 0) {
        msg = MetricsUtil.getDurationDisplay(duration, getLocales());
      }
    }
    return msg;
  }

  @Override
  public String metricTypeAsText() {
    return Messages.getClientString("feed.category.type.term.label.initialindex", Collections.enumeration(getLocales())); //$NON-NLS-1$
  }

  /**
   * Get feed entry details as text.
   *
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @param title
   *          feed entry title
   * @return feed entry content as text
   */
  private String getDetailsAsText(final DeletionTaskMetrics deletion, final BaseIndexMetrics base, final String title) {
    final StringBuffer sb = new StringBuffer();
    // The title is bracketed and followed by a blank line. The text body uses CRLF line endings
    // throughout.
    sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$

    final List<Locale> locales = getLocales();
    // we usually just have one locale
    @SuppressWarnings("static-access") final NumberFormat nf =
        locales == null || locales.size() < 1 ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));
    if (deletion != null && deletion.getDeletedCount() > 0) {
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), //$NON-NLS-1$
          nf.format(deletion.getDeletedCount())));
    }
    if (base != null) {
      // The processed count is always written when base metrics exist, even when it is 0.
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), //$NON-NLS-1$
          nf.format(base.getCommitted())));
      if (base.getSkippedCount() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), //$NON-NLS-1$
            nf.format(base.getSkippedCount())));
      }
      if (base.getFetchTimeAvg() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), //$NON-NLS-1$
            MetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
      }
      // print the page if only data was fetched and not committed
      if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)), //$NON-NLS-1$
            nf.format(base.getCurrentPage())));
      }
      sb.append("\r\n"); //$NON-NLS-1$

    }
    // Deletion errors are listed before base index errors.
    if (deletion != null) {
      addErrorInfoAsText(sb, deletion.getErrorInfo());
    }
    if (base != null) {
      addErrorInfoAsText(sb, base.getErrorInfo());
    }
    sb.append("\r\n"); //$NON-NLS-1$
    // in the case where evaluation of the base index failed it can be useful to
    // display how long the index attempt took before the failure occurred rather
    // than how long past jobs (i.e. deletion) took
    if (deletion != null && deletion.getStartTime() > 0) {
      final String durationMsg = getDurationMessage(deletion, base);
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), //$NON-NLS-1$
          durationMsg));
    }
    return sb.toString();
  }

  /**
   * Get feed entry details as HTML formatted string.
   *
   * @param deletion
   *          deletion task metrics
   * @param base
   *          base index metrics
   * @param title
   *          feed entry title
   * @return feed entry content as HTML
   */
  private String getDetailsAsHtml(final DeletionTaskMetrics deletion, final BaseIndexMetrics base, final String title) {
    final StringBuffer sb = new StringBuffer();
    sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$

    final List<Locale> locales = getLocales();
    // we usually just have one locale
    @SuppressWarnings("static-access") final NumberFormat nf =
        locales == null || locales.size() < 1 ? NumberFormat.getInstance() : NumberFormat.getInstance(locales.get(0));
    if (deletion != null && deletion.getDeletedCount() > 0) {
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), //$NON-NLS-1$
          nf.format(deletion.getDeletedCount())));
    }
    if (base != null) {
      // The processed count is always written when base metrics exist, even when it is 0.
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), //$NON-NLS-1$
          nf.format(base.getCommitted())));
      if (base.getSkippedCount() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), //$NON-NLS-1$
            nf.format(base.getSkippedCount())));
      }
      if (base.getFetchTimeAvg() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), //$NON-NLS-1$
            MetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
      }
      // print the page if only data was fetched and not committed
      if (base.getCommitted() == 0 && base.getCurrentPage() > 0) {
        sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)), //$NON-NLS-1$
            nf.format(base.getCurrentPage())));
      }
      sb.append("<br>"); //$NON-NLS-1$

    }
    // Deletion errors are listed before base index errors, matching the text form.
    if (deletion != null) {
      addErrorInfoAsHtml(sb, deletion.getErrorInfo());
    }
    if (base != null) {
      addErrorInfoAsHtml(sb, base.getErrorInfo());
    }

    sb.append("<br>"); //$NON-NLS-1$
    // in the case where evaluation of the base index failed it can be useful to
    // display how long the index attempt took before the failure occurred rather
    // than how long past jobs (i.e. deletion) took
    if (deletion != null && deletion.getStartTime() > 0) {
      final String durationMsg = getDurationMessage(deletion, base);
      sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), //$NON-NLS-1$
          durationMsg));
    }
    return sb.toString();
  }

  /**
   * This names the JSON key the base formatter reads for the task status.
   */
  @Override
  protected String getStatusKeyName() {
    return "status"; //$NON-NLS-1$
  }
}
