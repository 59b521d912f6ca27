/*
 * Builds the title and detail strings shown for a change log task's metrics in three forms: plain
 * text, HTML, and a short HTML status line. The constructor does all the work. It wraps the
 * metrics JSON in ChangeLogTaskMetrics if needed and picks one of three branches from the status
 * string. It then fills the inherited content object with a localized title and with details from
 * the private helpers. Each helper reads counters from the metrics, leaves out counters that are
 * zero, formats numbers for the first preferred locale, and joins the parts in a fixed order. The
 * initial-index flag changes only the action message appended to failed status details.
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
 * Formats change log task metrics; see AbstractDataSourceMetricFormatter.
 */
public final class ChangeLogTaskMetricsFormatter extends AbstractDataSourceMetricFormatter {

	private final static Log logger = LogFactory.getLog(ChangeLogTaskMetricsFormatter.class);

	/**
	 * Set once in the constructor; it selects which of the two action texts
	 * getActionRequiredMessage returns.
	 */
	private final boolean initialIndexRequired;
	
	/**
	 * 
	 * @param dsid
	 * @param dsLabel
	 * @param metricJson
	 * @param rootUrl
	 * @param initialIndexRequired
	 * @param locales preferred locales of the user
	 * @param timezoneOffset
	 */
	public ChangeLogTaskMetricsFormatter(String dsid, String dsLabel, JSONObject metricJson, String rootUrl, boolean initialIndexRequired, List<Locale> locales, Integer timezoneOffset) {
		super("changelog", dsid, dsLabel, metricJson, rootUrl, locales, timezoneOffset);
		if (logger.isDebugEnabled()) {
			logger.debug("initialIndexRequired?" + initialIndexRequired + ", metrics=" + metricJson);
		}
		this.initialIndexRequired = initialIndexRequired;
		// The content object must exist before the status branches below write into its fields.
		this.content = new FormattedContent();
		// the metrics may be a plain JSONObject; wrap it if so
		ChangeLogTaskMetrics changeLog;
		// An instance that is already typed is used as is; any other JSONObject is wrapped so that
		// the typed getters can be called on it.
		if (metricJson instanceof ChangeLogTaskMetrics) {
			changeLog = (ChangeLogTaskMetrics) metricJson;
		} else {
			changeLog = new ChangeLogTaskMetrics(metricJson);
		}
		boolean statusFailed = false;
		boolean statusInProgress = false;
		boolean statusSuccess = false;
		// Matching is case sensitive and the keys differ in case: "failed" is lower case and
		// "INPROGRESS" is upper case. Any other status value, including null, counts as success.
		// Exactly one flag ends up true, so exactly one of the branches below runs.
		if ("failed".equals(changeLog.getStatus())) {
			statusFailed = true;
		} else if ("INPROGRESS".equals(changeLog.getStatus())) {
			statusInProgress = true;
		} else {
			statusSuccess = true;
		}

		if (statusFailed) {
			// Only the main title is formatted with the data source label; the short status title
			// is used without arguments.
			this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.failed", getLocales()), getDataSourceLabel());
			this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.failed.html.status", getLocales());
			this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);		
			this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);		
			// This is the only state whose two status forms can differ: the WithLinks variant
			// wraps the error and action text in a link. The in-progress and success branches
			// build the same string twice.
			this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(changeLog, false);
			this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(changeLog, true);
		} else if (statusInProgress) {
			this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.inprogress", getLocales()), getDataSourceLabel());
			this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.inprogress.html.status", getLocales());
			this.content.detailsAsHtml= getDetailsAsHtml(changeLog, this.content.titleAsText);		
			this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);		
			this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(changeLog);
			this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(changeLog);
		} else if (statusSuccess) {
			this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.changelog.success", getLocales()), getDataSourceLabel());
			this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.changelog.success.html.status", getLocales());
			this.content.detailsAsHtml = getDetailsAsHtml(changeLog, this.content.titleAsText);		
			this.content.detailsAsText = getDetailsAsText(changeLog, this.content.titleAsText);		
			this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(changeLog);
			this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(changeLog);
		}
	}

	/**
	 * Status details for a failed change log task: deleted items, last attempt,
	 * processed items, duration, errors, skipped items and the action message.
	 * 
	 * @param changelog
	 * @param createLinks
	 * @return
	 */
	private String getDetailsAsHtmlForStatusFailed(final ChangeLogTaskMetrics changelog, final boolean createLinks) {
		// success
		String deletionMsg = "";		// type deleted message
		String lastAttemptedMsg = "";	// last updated message
		String processedMsg = "";		// successfully indexed message
		// duration			// took X minutes/hours to index message
		String durationMsg = getDurationMessage(changelog);
		
		// failed
		String errorMsg = "";			// errorInfo with link to data source details page
		String warnMsg = "";			// items skipped
		String actionMsg = getActionRequiredMessage();
		
		List<Locale> locales = getLocales();
		// Uses the first preferred locale for digit grouping, or the JVM default locale when the
		// list is null or empty. For example, a count of 12345 may render as 12,345 in an English
		// locale.
		NumberFormat nf = (locales == null || locales.size() < 1)? NumberFormat.getInstance(): NumberFormat.getInstance(locales.get(0)); 

		// With null metrics every part stays empty, so the result is just the action message,
		// still wrapped in the link when links are requested.
		if (changelog != null) {
			// last attempted time
			if (changelog.getEndTime() > 0) {
				lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()), DateUtil.getDisplayDateTime(changelog.getEndTime(), getLocale(), timezoneOffset));
			}
			
			// processed message
			if (changelog.getFetchCount() > 0) {
				processedMsg = getProcessedMessage(changelog.getFetchCount(), false, getLocales());
			}
			
			// error
			if (changelog.getErrorCount() > 0) {
				errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
			}
			// warnings
			if (changelog.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
			// delete message
			if (changelog.getDeleteCount() > 0) {
				deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()), nf.format(changelog.getDeleteCount()));
			}
		}
		
		// nothing was processed, so leave out the duration
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
			durationMsg = "";
		}

		// format messages and add on punctuation
		if (durationMsg.length() > 0) {
			// The bare duration text is placed into its localized sentence before the separator is
			// added.
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
		}
		
		// Each non-empty part gets a ". " separator and empty parts add nothing, so no stray
		// separators appear. The action message gets no separator and always ends the string.
		if (deletionMsg.length() > 0) {
			deletionMsg = deletionMsg + ". ";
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

		// create link to details page around the error and action messages
		if (createLinks && getRootUrl() != null) {
			errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "'>" + errorMsg;
			actionMsg = actionMsg + "</a>";
		}
		
		// The order is deleted, last attempt, processed, duration, error, skipped, action. For
		// example, 5 fetched items, 2 errors and no deletions give "lastAttempt. processed.
		// duration. error. action".
		String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg +actionMsg;
		return finalMsg;
	}	

	/**
	 * Status details for a change log task in progress: deleted items,
	 * processed items or pages, duration and skipped items.
	 * 
	 * @param changelog
	 * @return
	 */
	private String getDetailsAsHtmlForStatusInProgress(final ChangeLogTaskMetrics changelog) {
		// success
		String deletionMsg = "";		// type deleted message
		String processedMsg = "";		// successfully indexed message
		// duration			// took X minutes/hours to index message
		String durationMsg = getDurationMessage(changelog);
		
		// warnings
		String warnMsg = "";
		
		List<Locale> locales = getLocales();
		NumberFormat nf = (locales == null || locales.size() < 1)? NumberFormat.getInstance(): NumberFormat.getInstance(locales.get(0)); 

		if (changelog != null) {			
			// processed message
			if (changelog.getFetchCount() > 0) {
				// The fetch count takes priority; the page count is shown only while no items have
				// been fetched. For example, fetch 0 with current page 3 gives the pages message
				// for 3.
				processedMsg = getProcessedMessage(changelog.getFetchCount(), false, getLocales());
			} else if (changelog.getCurrentPage() > 0) {
				processedMsg = getProcessedPagesMessage(changelog.getCurrentPage(), false, getLocales());
			}
						
			// warnings
			if (changelog.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
			// delete message
			if (changelog.getDeleteCount() > 0) {
				deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()), nf.format(changelog.getDeleteCount()));
			}
		}
		
		// nothing was processed, so leave out the duration
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
			durationMsg = "";
		}

		// format messages and add on punctuation
		if (durationMsg.length() > 0) {
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg);
		}
		
		if (deletionMsg.length() > 0) {
			deletionMsg = deletionMsg + ". ";
		}
		if (processedMsg.length() > 0) { 
			processedMsg = processedMsg + ". ";
		}
		if (durationMsg.length() > 0) {
			durationMsg = durationMsg + ". ";
		}
		if (warnMsg.length() > 0) {
			warnMsg = warnMsg + ". ";
		}
		
		// There is no last-attempt time and no action message here, so the order is deleted,
		// processed, duration, skipped.
		String finalMsg = deletionMsg + processedMsg + durationMsg + warnMsg;
		return finalMsg;
	}	

	
	/**
	 * Status details for a successful change log task: last update,
	 * processed items, duration, errors and skipped items.
	 * 
	 * @param changelog
	 * @return
	 */
	private String getDetailsAsHtmlForStatusSuccess(final ChangeLogTaskMetrics changelog) {
		// success
		String lastAttemptedMsg = "";	// last updated message
		String processedMsg = "";		// successfully indexed message
		// duration			// took X minutes/hours to index message
		String durationMsg = getDurationMessage(changelog);
		
		// errors and warnings
		String errorMsg = "";
		String warnMsg = "";
		
		if (changelog != null) {
			// last updated time
			if (changelog.getEndTime() > 0) {
				// Uses the last-updated wording, where the failed case uses last-attempted.
				lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastUpdated.html.status", getLocales()), DateUtil.getDisplayDateTime(changelog.getEndTime(), getLocale(), timezoneOffset));
			}
			
			// processed message
			if (changelog.getFetchCount() > 0) {
				processedMsg = getProcessedMessage(changelog.getFetchCount(), false, getLocales());
			}
			
			// error
			if (changelog.getErrorCount() > 0) {
				errorMsg = getErrorMessage(changelog.getErrorCount(), getLocales());
			}
			// warnings
			if (changelog.getSkippedCount() > 0) {
				// Deleted items are not reported for a successful task and play no part in keeping
				// the duration.
				warnMsg = getSkippedMessage(changelog.getSkippedCount(), getLocales());
			}
		}
		
		// nothing was processed, so leave out the duration
		if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
			durationMsg = "";
		}

		// format messages and add on punctuation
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
		
		// The order is last update, processed, duration, error, skipped, with no action message.
		String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg;
		return finalMsg;
	}	
		

	@Override
	public String metricTypeAsText() {
		// Localized label naming this metric type as change log.
		return Messages.getClientString("feed.category.type.term.label.changelog", getLocales());
	}

	/**
	 * Get details as formatted text string.
	 * 
	 * @param changelog
	 * @param title
	 * @return
	 */
	private String getDetailsAsText(ChangeLogTaskMetrics changelog, String title) {
		List<Locale> locales = getLocales();
		NumberFormat nf = (locales == null || locales.size() < 1)? NumberFormat.getInstance(): NumberFormat.getInstance(locales.get(0));
			
		StringBuffer sb = new StringBuffer();
		// The title is enclosed in brackets and followed by a blank line. CRLF line endings are
		// used throughout this text form.
		sb.append(MessageFormat.format("[{0}]\r\n\r\n", title));
		if (changelog != null) {
			if (changelog.getDeleteCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", getLocales()), nf.format(changelog.getDeleteCount())));
			}
			if (changelog.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", getLocales()), nf.format(changelog.getFetchCount())));
			}
			if (changelog.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", getLocales()), nf.format(changelog.getSkippedCount())));
			}
			// The average fetch time is shown as a localized duration, not passed through the
			// number format.
			if (changelog.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", getLocales()), StringUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales())));
			}
			// The page line is a fallback, shown only when every other counter is zero and a
			// current page is set.
			if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg()==0 && changelog.getCurrentPage() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.text", getLocales()), nf.format(changelog.getCurrentPage())));
			}
			// Closes the counter block with a line break only if one of the counters or the page
			// number is positive.
			if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getSkippedCount() > 0 || changelog.getFetchTimeAvg()>0 || changelog.getCurrentPage() > 0) {
				sb.append("\r\n");
			}
			// Error details are appended by the inherited helper after the counters.
			addErrorInfoAsText(sb, changelog.getErrorInfo());
		}
		// This second line break is always added, even with null metrics. The duration sentence
		// follows only when a start time is known.
		sb.append("\r\n");
		if (changelog != null && changelog.getStartTime() > 0) {
			// The text can still be empty here when the start time lies after the current clock.
			// In that case the sentence is formatted with an empty value.
			String durationMsg = getDurationMessage(changelog);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", getLocales()), durationMsg));
		}
		return sb.toString();
	}

	/**
	 * Get details as HTML string.
	 * 
	 * @param changelog
	 * @param title
	 * @return
	 */
	private String getDetailsAsHtml(ChangeLogTaskMetrics changelog, String title) {
		List<Locale> locales = getLocales();
		NumberFormat nf = (locales == null || locales.size() < 1)? NumberFormat.getInstance(): NumberFormat.getInstance(locales.get(0));
			
		StringBuffer sb = new StringBuffer();
		// Mirrors getDetailsAsText, using HTML message keys and a title div, with <br> in place of
		// CRLF. Keep the two methods in step when changing either.
		sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title));
		if (changelog != null) {
			if (changelog.getDeleteCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", getLocales()), nf.format(changelog.getDeleteCount())));
			}
			if (changelog.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", getLocales()), nf.format(changelog.getFetchCount())));
			}
			if (changelog.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", getLocales()), nf.format(changelog.getSkippedCount())));
			}
			if (changelog.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", getLocales()), StringUtil.getDurationDisplay(changelog.getFetchTimeAvg(), getLocales())));
			}
			// The page number is shown only when all other counters are zero, the same fallback as
			// in the text form.
			if (changelog.getDeleteCount() == 0 && changelog.getFetchCount() == 0 && changelog.getSkippedCount() == 0 && changelog.getFetchTimeAvg()==0 && changelog.getCurrentPage() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.page.html", getLocales()), nf.format(changelog.getCurrentPage())));
			}
			if (changelog.getDeleteCount() > 0 || changelog.getFetchCount() > 0 || changelog.getSkippedCount() > 0 || changelog.getFetchTimeAvg()>0 || changelog.getCurrentPage() > 0) {
				sb.append("<br>");
			}
			addErrorInfoAsHtml(sb, changelog.getErrorInfo());
		}
		// This break is always added, matching the final CRLF of the text form.
		sb.append("<br>");
		if (changelog != null && changelog.getStartTime() > 0) {
			String durationMsg = getDurationMessage(changelog);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", getLocales()), durationMsg));
		}
		return sb.toString();
	}
	
	private String getDurationMessage(ChangeLogTaskMetrics changelog) {
		String msg = "";
		// A start time of zero or less is treated as unknown and gives empty text. Every caller
		// reads empty text as "no duration".
		if (changelog != null && changelog.getStartTime() > 0) {
			// if end time is invalid (ie, occurs before start time), then use current time, ie, assume task has been running a long time
			long endTime = (changelog.getEndTime() > changelog.getStartTime()) ? changelog.getEndTime() : System.currentTimeMillis(); 
			// The duration is in milliseconds. For example, start 1,000,000 and end 1,600,000 give
			// 600,000 ms. If the end were 900,000, not after the start, the current clock would be
			// used as the end instead.
			long duration = endTime - changelog.getStartTime();
			// A start time later than the clock gives a duration of zero or less, and the message
			// stays empty.
			if (duration > 0) {
				msg = StringUtil.getDurationDisplay(duration, getLocales());
			}
		}
		return msg;
	}
	
	// Support Methods ////////////////////////////////////////////////////////

	/**
	 * Action message, depending on whether this change log requires an
	 * initial index.
	 * 
	 * @return
	 */
	public String getActionRequiredMessage() {
		// true selects the action-required text and false the action-may-be-required text. Both
		// come from HTML status message keys.
		if (initialIndexRequired) {
			return Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales());
		} else {
			return Messages.getClientString("metrics.formatter.actionMaybeRequired.html.status", getLocales());
		} 
	}

	@Override
	protected String getStatusKeyName() {
		// Reports "status" to the base formatter as the name of the status key.
		return "status";
	}

}
