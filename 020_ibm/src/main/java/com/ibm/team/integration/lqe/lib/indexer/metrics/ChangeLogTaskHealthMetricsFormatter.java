/*
 * Builds the localized title and detail strings that describe one changelog indexing run for a
 * data source: a plain-text report, an HTML report, and a short status HTML with and without a
 * link. The constructor wraps the metric JSON as ChangeLogTaskHealthMetrics, picks one of three
 * status branches, and fills each field of the inherited content object once, so the output is
 * fixed at construction. The private builders only read the metrics plus inherited locale,
 * timezone, root URL and node state. Each builder makes a fragment only when its counter is
 * positive, then joins the fragments with single trailing spaces, so the order of concatenation
 * sets the order shown.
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

public final class ChangeLogTaskHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {
	@SuppressWarnings("unused")
	private static final String EMPTY = "";
	private static final Log logger = LogFactory.getLog(ChangeLogTaskHealthMetricsFormatter.class);

	/**
	 * Chooses between the two action wordings in getActionRequiredMessage; set once in the
	 * constructor and never changed.
	 */
	private final boolean initialIndexRequired;

	/**
	 * All formatting runs here, eagerly; the superclass receives the changelog metric type
	 * together with the shared display settings (locales, timezone offset, root URL, node id).
	 */
	public ChangeLogTaskHealthMetricsFormatter(final String dataSource, final String dataSourceLabel, final JSONObject metricJson, final String rootUrl, boolean initialIndexRequired,
			List<Locale> locales, Integer timezoneOffset, final String nodeId) {
		super(HealthMetricType.changelog, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);
		if (logger.isDebugEnabled()) {
			// The message is only built when debug logging is on, so the metrics JSON is not
			// turned into a string otherwise.
			logger.debug(new StringBuilder("initialIndexRequired?").append(initialIndexRequired).append(", metrics=").append(metricJson).toString());
		}
		// Must be assigned before the block below: the failed branch calls
		// getActionRequiredMessage, which reads this field, and an earlier call would see the
		// default false and give the weaker wording.
		this.initialIndexRequired = initialIndexRequired;
		{
			// The inherited content field gets a fresh object, and exactly one branch below fills
			// its six fields.
			this.content = new FormattedContent();
			ChangeLogTaskHealthMetrics changeLog;
			// Reuses the object when the metric JSON already is a ChangeLogTaskHealthMetrics;
			// otherwise it wraps it, and either way the getters below read from this view.
			if (metricJson instanceof ChangeLogTaskHealthMetrics) {
				changeLog = (ChangeLogTaskHealthMetrics) metricJson;
			} else {
				changeLog = new ChangeLogTaskHealthMetrics(metricJson);
			}

			// set the status
			boolean statusFailed = false, statusInProgress = false, statusSuccess = false;
			// Matching is exact and case-sensitive: only "failed" and "INPROGRESS" are recognized,
			// and any other value, including null or "FAILED", falls through to success.
			if ("failed".equals(changeLog.getStatus())) {
				statusFailed = true;
			} else if ("INPROGRESS".equals(changeLog.getStatus())) {
				statusInProgress = true;
			} else {
				statusSuccess = true;
			}

			if (statusFailed) {
				// The title template takes the data source label as its only argument, while the
				// status title below takes none.
				this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.failed", Collections.enumeration(locales)), // $NON-NLS$
						getDataSourceLabel());
				this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", Collections.enumeration(locales)); // $NON-NLS$

				// The title is passed in so both full reports start with it.
				this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);
				this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);

				// Failed is the only status whose linked and unlinked status HTML differ; the
				// other two branches compute the same string twice.
				this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(changeLog, false);
				this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(changeLog, true);

			} else if (statusInProgress) {
				this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.inprogress", Collections.enumeration(locales)), // $NON-NLS$
						getDataSourceLabel());
				this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.inprogress.html.status", Collections.enumeration(locales)); // $NON-NLS$

				this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);
				this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);

				this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(changeLog);
				this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(changeLog);
			} else if (statusSuccess) {
				this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.success", Collections.enumeration(locales)), // $NON-NLS$
						getDataSourceLabel());
				this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", Collections.enumeration(locales)); // $NON-NLS$

				this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);
				this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);

				this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(changeLog);
				this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(changeLog);
			}
		}
	}

	/**
	 * Short status HTML for a failed run, with optional fragments in the fixed order removed, last
	 * attempted, processed, duration, average fetch time, error, skipped, rejected, followed by
	 * the action message, which is always present. With createLinks and a root URL, an anchor
	 * opens before the error fragment and closes after the action message, so the link spans
	 * errors, warnings and action.
	 */
	private String getDetailsAsHtmlForStatusFailed(ChangeLogTaskHealthMetrics changelog, boolean createLinks) {

		// The raw duration is computed up front but may be blanked below when nothing else is
		// reported.
		String deletionMsg = "", // $NON-NLS$
				lastAttemptedMsg = "", // $NON-NLS$
				processedMsg = "", // $NON-NLS$
				durationMsg = getDurationMessage(changelog), // $NON-NLS$
				errorMsg = "", // $NON-NLS$
				warnMsg = "", // $NON-NLS$
				warnMsg2 = "", // $NON-NLS$
				fetchMsg = "", // $NON-NLS$
				actionMsg = getActionRequiredMessage();

		final List<Locale> locales = getLocales();
		// Counts are formatted with the first locale's digit grouping, falling back to the JVM
		// default locale when the list is null or empty; for example 12345 becomes "12,345" under
		// US English.
		NumberFormat nf = ((locales != null) && (locales.size() > 0)) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

		if (changelog != null) {
			// last attempted
			if (changelog.getEndTime() > 0) {
				// The end time is shown in this formatter's single locale and timezone offset, and
				// only when it is positive.
				lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(changelog.getEndTime(), this.getLocale(), timezoneOffset));// $NON-NLS-1$
			}
			// processed
			if (changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0) {
				// The fragment appears only when fetches or patches happened, yet its count adds
				// deletions too: fetch 10, patch 5, delete 3 reports 18 of getTotalEntries().
				processedMsg = getProcessedMessage((changelog.getFetchCount() + changelog.getPatchCount() + changelog.getDeleteCount()), changelog.getTotalEntries(), false, locales);// $NON-NLS-1$
			}

			// error
			if (changelog.getErrorCount() > 0) {
				errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
			}

			// skipped items
			if (changelog.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
			// rejected items
			if (changelog.getRejectedCount() > 0) {
				warnMsg2 = getRejectedMessage(changelog.getRejectedCount(), getLocales());
			}
			if (changelog.getDeleteCount() > 0) {
				deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()));// $NON-NLS-1$
			}

			if (changelog.getFetchTimeAvg() > 0) {
				fetchMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), // $NON-NLS-1$
						HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales()));// $NON-NLS-1$
			}
		}

		// Format Duration appropriately
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
			durationMsg = ""; // $NON-NLS-1$
		}
		if (durationMsg.length() > 0) {
			// Wraps the raw duration text in its status template, which is why the emptiness check
			// must come first.
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg);// $NON-NLS-1$
		}

		// add separators
		if (deletionMsg.length() > 0) {
			deletionMsg = deletionMsg + " "; // $NON-NLS$
		}
		if (lastAttemptedMsg.length() > 0) {
			lastAttemptedMsg = lastAttemptedMsg + " "; // $NON-NLS$
		}
		if (processedMsg.length() > 0) {
			processedMsg = processedMsg + " "; // $NON-NLS$
		}
		if (durationMsg.length() > 0) {
			durationMsg = durationMsg + " "; // $NON-NLS$
		}
		if (errorMsg.length() > 0) {
			errorMsg = errorMsg + " "; // $NON-NLS$
		}
		if (warnMsg.length() > 0) {
			warnMsg = warnMsg + " "; // $NON-NLS$
		}
		if (warnMsg2.length() > 0) {
			warnMsg2 = warnMsg2 + " "; // $NON-NLS$
		}
		if (fetchMsg.length() > 0) {
			fetchMsg = fetchMsg + " "; // $NON-NLS$
		}

		if (createLinks && getRootUrl() != null) {
			// The href leads to the admin data source details page for this data source and node,
			// and the text of every fragment from the error message through the action message
			// sits inside the anchor.
			errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "&nodeId=" + nodeId + "'>" + errorMsg; // $NON-NLS$
			actionMsg = actionMsg + "</a>";
		}

		// The action message is last and has no trailing space, so the result ends without one.
		String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + fetchMsg + errorMsg + warnMsg + warnMsg2 + actionMsg;

		return finalMsg;
	}

	/**
	 * Status HTML for a running task, with no last-attempted, error or action fragments. When
	 * nothing has been fetched or patched yet, progress falls back to pages: fetch 0, patch 0,
	 * current page 4 gives the pages message for 4.
	 */
	private String getDetailsAsHtmlForStatusInProgress(ChangeLogTaskHealthMetrics changelog) {

		String deletionMsg = "", // $NON-NLS$
				processedMsg = "", // $NON-NLS$
				durationMsg = getDurationMessage(changelog), // $NON-NLS$
				warnMsg = "", // $NON-NLS$
				warnMsg2 = "", // $NON-NLS$
				fetchMsg = ""; // $NON-NLS$

		final List<Locale> locales = getLocales();
		NumberFormat nf = ((locales != null) && (locales.size() > 0)) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

		if (changelog != null) {
			if (changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0) {
				processedMsg = getProcessedMessage((changelog.getFetchCount() + changelog.getPatchCount() + changelog.getDeleteCount()), changelog.getTotalEntries(), false, locales);
			} else if (changelog.getCurrentPage() > 0) {
				// Only reached when both fetch and patch counts are zero, so counts and pages
				// never both appear.
				processedMsg = getProcessedPagesMessage(changelog.getCurrentPage(), false, getLocales());
			}
			if (changelog.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
			// rejected items
			if (changelog.getRejectedCount() > 0) {
				warnMsg2 = getRejectedMessage(changelog.getRejectedCount(), getLocales());
			}
			if (changelog.getDeleteCount() > 0) {
				deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()));// $NON-NLS-1$
			}

			if (changelog.getFetchTimeAvg() > 0) {
				fetchMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), // $NON-NLS-1$
						HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales()));// $NON-NLS-1$
			}
		}
		// Format Duration appropriately
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
			durationMsg = ""; // $NON-NLS$
		}
		if (durationMsg.length() > 0) {
			// For a running task getDurationMessage measures up to the current clock, so this
			// shows elapsed time so far.
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), durationMsg);// $NON-NLS-1$
		}

		// add separators
		if (deletionMsg.length() > 0) {
			deletionMsg = deletionMsg + " "; // $NON-NLS$
		}
		if (processedMsg.length() > 0) {
			processedMsg = processedMsg + " "; // $NON-NLS$
		}
		if (durationMsg.length() > 0) {
			durationMsg = durationMsg + " "; // $NON-NLS$
		}
		if (warnMsg.length() > 0) {
			warnMsg = warnMsg + " "; // $NON-NLS$
		}
		if (warnMsg2.length() > 0) {
			warnMsg2 = warnMsg2 + " "; // $NON-NLS$
		}
		if (fetchMsg.length() > 0) {
			fetchMsg = fetchMsg + " "; // $NON-NLS$
		}
		// Unlike the failed variant, the result keeps the trailing space of its last non-empty
		// fragment.
		String finalMsg = deletionMsg + processedMsg + durationMsg + fetchMsg + warnMsg + warnMsg2;
		return finalMsg;
	}

	/**
	 * Status HTML for a completed run: it uses the last-updated wording instead of last attempted,
	 * and has no removed fragment and no action message.
	 */
	private String getDetailsAsHtmlForStatusSuccess(ChangeLogTaskHealthMetrics changelog) {

		String lastAttemptedMsg = "", // $NON-NLS$
				processedMsg = "", // $NON-NLS$
				durationMsg = getDurationMessage(changelog), // $NON-NLS$
				errorMsg = "", // $NON-NLS$
				warnMsg = "", // $NON-NLS$
				warnMsg2 = "", // $NON-NLS$
				fetchMsg = "";// $NON-NLS$

		if (changelog != null) {
			// last attempted
			if (changelog.getEndTime() > 0) {
				lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status", Collections.enumeration(getLocales())), DateUtil.getDisplayDateTime(changelog.getEndTime(), this.getLocale(), timezoneOffset));//$NON-NLS-1$
			}
			// processed
			if (changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0) {
				// As in the failed case, the processed total includes deletions even though
				// deletions alone never trigger it.
				processedMsg = getProcessedMessage((changelog.getFetchCount() + changelog.getPatchCount() + changelog.getDeleteCount()), changelog.getTotalEntries(), false, getLocales());//$NON-NLS-1$
			}

			// error
			if (changelog.getErrorCount() > 0) {
				errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
			}

			// skipped items
			if (changelog.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
			if (changelog.getRejectedCount() > 0) {
				warnMsg2 = getRejectedMessage(changelog.getRejectedCount(), getLocales());
			}

			if (changelog.getFetchTimeAvg() > 0) {
				fetchMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(getLocales())), // $NON-NLS-1$
						HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales()));// $NON-NLS-1$
			}
		}
		// Format Duration appropriately
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
			durationMsg = ""; // $NON-NLS$
		}
		if (durationMsg.length() > 0) {
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(getLocales())), durationMsg);// $NON-NLS-1$
		}

		// add separators
		if (lastAttemptedMsg.length() > 0) {
			lastAttemptedMsg = lastAttemptedMsg + " "; // $NON-NLS$
		}
		if (processedMsg.length() > 0) {
			processedMsg = processedMsg + " "; // $NON-NLS$
		}
		if (durationMsg.length() > 0) {
			durationMsg = durationMsg + " "; // $NON-NLS$
		}
		if (errorMsg.length() > 0) {
			errorMsg = errorMsg + " "; // $NON-NLS$
		}
		if (warnMsg.length() > 0) {
			warnMsg = warnMsg + " "; // $NON-NLS$
		}
		if (warnMsg2.length() > 0) {
			warnMsg2 = warnMsg2 + " "; // $NON-NLS$
		}
		if (fetchMsg.length() > 0) {
			fetchMsg = fetchMsg + " "; // $NON-NLS$
		}
		// The same fixed order as the failed variant minus the removed and action parts; it keeps
		// the trailing space of its last non-empty fragment.
		String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + fetchMsg + errorMsg + warnMsg + warnMsg2;
		return finalMsg;
	}

	/**
	 * Localized label for the changelog category, looked up for the formatter's locales.
	 */
	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.changelog", Collections.enumeration(getLocales())); // $NON-NLS$ $NON-NLS-1$

	}

	/**
	 * Plain-text report: the bracketed title and a blank line, one line per positive counter, a
	 * page line only when nothing else was counted, a break, error info, another break and the
	 * duration. Here processed is fetch plus patch without deletions: fetch 10, patch 5, delete 3
	 * prints removed 3 and processed 15.
	 */
	private String getDetailsAsText(final ChangeLogTaskHealthMetrics changelog, final String title) {
		final List<Locale> locales = getLocales();
		NumberFormat nf = ((locales != null) && (locales.size() > 0)) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); // $NON-NLS$
		if (changelog != null) {
			if (changelog.getDeleteCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), nf.format(changelog.getFetchCount() + changelog.getPatchCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), nf.format(changelog.getSkippedCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getRejectedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.rejected.text", Collections.enumeration(locales)), nf.format(changelog.getRejectedCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales()))); // $NON-NLS$ $NON-NLS-1$
			}
			// The page line shows only while every other counter is zero, so it reports progress
			// before any item was handled.
			if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getPatchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg() == 0
					&& changelog.getRejectedCount() == 0 && changelog.getCurrentPage() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)), nf.format(changelog.getCurrentPage()))); // $NON-NLS$ $NON-NLS-1$
			}
			// True exactly when at least one counter line or the page line was appended above, so
			// the break separates those lines from the error info.
			if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0 || changelog.getRejectedCount() > 0 || changelog.getSkippedCount() > 0
					|| changelog.getFetchTimeAvg() > 0 || changelog.getCurrentPage() > 0) {
				sb.append("\r\n"); // $NON-NLS-1$
			}
			// The inherited helper appends error details after the counters.
			addErrorInfoAsText(sb, changelog.getErrorInfo());
		}
		// Appended even when the metrics are null, so the text always ends its title block with
		// this break.
		sb.append("\r\n"); // $NON-NLS-1$

		// The duration line needs a positive start time; the message from getDurationMessage can
		// still be empty when the computed span is not positive.
		if (changelog != null && changelog.getStartTime() > 0) {
			final String durationMsg = getDurationMessage(changelog);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), durationMsg)); // $NON-NLS$ $NON-NLS-1$
		}

		return sb.toString();
	}

	/**
	 * HTML twin of getDetailsAsText with the same conditions and order, using HTML message keys, a
	 * title div and <br> breaks instead of CRLF.
	 */
	private String getDetailsAsHtml(final ChangeLogTaskHealthMetrics changelog, final String title) {
		final List<Locale> locales = getLocales();
		NumberFormat nf = ((locales != null) && (locales.size() > 0)) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); // $NON-NLS$ $NON-NLS-1$
		if (changelog != null) {
			if (changelog.getDeleteCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), nf.format(changelog.getDeleteCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), nf.format(changelog.getFetchCount() + changelog.getPatchCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), nf.format(changelog.getSkippedCount()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getRejectedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.rejected.html", Collections.enumeration(locales)), nf.format(changelog.getRejectedCount()))); // $NON-NLS$ $NON-NLS-1$
			}

			if (changelog.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay( // $NON-NLS$ $NON-NLS-1$
						changelog.getFetchTimeAvg(),
						getLocales())));
			}
			if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getPatchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg() == 0
					&& changelog.getRejectedCount() == 0 && changelog.getCurrentPage() > 0) {
				// Same rule as the text report: pages are shown only when no other counter is
				// positive.
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)), nf.format(changelog.getCurrentPage()))); // $NON-NLS$ $NON-NLS-1$
			}
			if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getPatchCount() > 0 || changelog.getRejectedCount() > 0 || changelog.getSkippedCount() > 0
					|| changelog.getFetchTimeAvg() > 0 || changelog.getCurrentPage() > 0) {
				sb.append("<br>"); //$NON-NLS$ $NON-NLS-1$
			}

			addErrorInfoAsHtml(sb, changelog.getErrorInfo());
		}
		sb.append("<br>"); //$NON-NLS$ $NON-NLS-1$
		// Mirrors the text report: the duration needs a positive start time, and the break above
		// is added even for null metrics.
		if (changelog != null && changelog.getStartTime() > 0) {
			final String durationMsg = getDurationMessage(changelog);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), durationMsg)); // $NON-NLS$ $NON-NLS-1$
		}

		return sb.toString();
	}

	/**
	 * Needs a positive start time, and uses the end time only when it lies after the start,
	 * otherwise the current clock, so an unfinished run shows elapsed time so far: start 1000, end
	 * 0, now 61000 gives 60000 ms. Returns "" for null metrics, a non-positive start or a
	 * non-positive span.
	 */
	private String getDurationMessage(ChangeLogTaskHealthMetrics changelog) {
		String msg = ""; // $NON-NLS$
		if (changelog != null && changelog.getStartTime() > 0) {
			long endTime = changelog.getEndTime() > changelog.getStartTime() ? changelog.getEndTime() : System.currentTimeMillis();
			long duration = endTime - changelog.getStartTime();
			if (duration > 0L) {
				msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
			}
		}
		return msg;
	}

	/**
	 * Called during construction by the failed-status builder, so it depends on
	 * initialIndexRequired having been set first; true selects the stronger action-required
	 * wording.
	 */
	public String getActionRequiredMessage() {
		if (this.initialIndexRequired) { 
			return Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(getLocales())); // $NON-NLS$
		} else {
			return Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", Collections.enumeration(getLocales())); // $NON-NLS$
		}
	}

	/**
	 * Supplies the superclass with "status" as the status key name.
	 */
	@Override
	protected String getStatusKeyName() {
		return "status";
	}
}
