package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.util.MetricsUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

/**
 * Formatter for retryTasks metrics.
 * Metrics for the retryTasks are distinguished from other metrics by type="retrytask"
 *
 */
public final class ReplayTaskMetricsFormatter extends AbstractDataSourceMetricFormatter {
	
	private static final Log logger = LogFactory.getLog(ReplayTaskMetricsFormatter.class);
	private static final String EMPTY = ""; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * @param dataSource		The name of the retryTask that the metrics are for
	 * @param dataSourceLabel	The localized label for the retryTask that the metrics are for
	 * @param metricJson		The JSONObject that contains the RetryTaskMetrics fields.
	 * @param lqeRootUrl		The LQE root url
	 * @param locales			The list of locales for any formatted messages (in order of preference)
	 * @param timezoneOffset	The client's timezone offset
	 * @param nodeId			The node ID
	 */
	public ReplayTaskMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String lqeRootUrl,
			List<Locale> locales, Integer timezoneOffset, String nodeId) {
		super("retrytask", dataSource, dataSourceLabel, metricJson, lqeRootUrl, locales, timezoneOffset, nodeId); //$NON-NLS-1$
		
		if (logger.isDebugEnabled()) {
			logger.debug("metrics=" + metricJson); //$NON-NLS-1$
		}

		// Rejects the object unless the type stored by the base constructor reads back as
		// retrytask, so this formatter never produces content under another metric type.
		if (!getType().equals("retrytask")) { //$NON-NLS-1$
			throw new IllegalArgumentException("type must be retrytask"); //$NON-NLS-1$
		}
		
		content = new FormattedContent();
		// An argument that already is a RetryTaskMetrics is used as is. Any other JSONObject is
		// copied into a new one that holds only the nine metric fields.
		RetryTaskMetrics replayMetrics = (metricJson instanceof RetryTaskMetrics)
				? (RetryTaskMetrics) metricJson : new RetryTaskMetrics(metricJson);
		int dataSourceStatus = 1;
		if (dataSourceStatus == 1) {

			content.titleAsText = MessageFormat.format(Messages.getClientString(
					"metrics.formatter.datasource.replaySkip.inprogress", Collections.enumeration(locales)), //$NON-NLS-1$
					getDataSourceLabel());

			content.titleAsTextForStatus = Messages.getClientString(
					"metrics.formatter.datasource.replaySkip.inprogress.html.status", //$NON-NLS-1$
					Collections.enumeration(locales));

			// The title built above is passed in so the text and HTML details open with the same
			// heading as the title text.
			content.detailsAsHtml = getDetailsAsHtml(replayMetrics, content.titleAsText);

			content.detailsAsText = getDetailsAsText(replayMetrics, content.titleAsText);

			content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(replayMetrics);

			content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(replayMetrics);
		}
	}

	/**
	 * Builds the one-line status summary in a fixed order: processed count, then duration, then
	 * the skipped warning. Each part is followed by one space when present, and a part whose count
	 * is zero is left out.
	 */
	private String getDetailsAsHtmlForStatusInProgress(RetryTaskMetrics replayMetrics) {
		String processedMsg = EMPTY;
		String durationMsg = getDurationMessage(replayMetrics);
		String warnMsg = EMPTY;

		if (replayMetrics != null) {
			if (replayMetrics.getFetchCount() > 0) {
				processedMsg = getProcessedMessage(replayMetrics.getFetchCount(), false, getLocales());
			}

			if (replayMetrics.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(replayMetrics.getSkippedCount(), getLocales());
			}
		}
		// A duration alone says nothing, so it is dropped unless a processed or skipped count is
		// shown. The average fetch time plays no part in this summary.
		if (processedMsg.length() < 1 && warnMsg.length() < 1) {
			// Display duration only if anything was processed or skipped
			durationMsg = EMPTY;
		}
		if (durationMsg.length() > 0) {
			durationMsg = MessageFormat.format(Messages.getClientString(
					"metrics.formatter.duration.html.status", Collections.enumeration(getLocales())), durationMsg); //$NON-NLS-1$
		}

		if (processedMsg.length() > 0) {
			processedMsg += " "; //$NON-NLS-1$
		}
		if (durationMsg.length() > 0) {
			durationMsg += " "; //$NON-NLS-1$
		}
		if (warnMsg.length() > 0) {
			warnMsg += " "; //$NON-NLS-1$
		}
		
		// Example: 12 processed, none skipped and a known start time give the processed part and
		// the duration part, each ending in a space. The skipped part is absent.
		String finalMsg = processedMsg + durationMsg + warnMsg;

		return finalMsg;
	}

	/**
	 * Get the detail section for text
	 * @param replayMetrics
	 * @param title
	 * @return the detail text
	 */
	private String getDetailsAsText(RetryTaskMetrics replayMetrics, String title) {
		// Same layout as the HTML variant, with CRLF line breaks in place of markup. Counts and
		// the average fetch time appear only when above zero, and the duration line needs a start
		// time above zero.
		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$
		List<Locale> locales = getLocales();
		// use primary locale for formatting the number
		NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
		// count
		if (replayMetrics != null) {
			
			if (replayMetrics.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", //$NON-NLS-1$
						Collections.enumeration(locales)), nf.format(replayMetrics.getFetchCount())));
			}
			
			if (replayMetrics.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", //$NON-NLS-1$
						Collections.enumeration(locales)), nf.format(replayMetrics.getSkippedCount())));
			}

			// average fetch time
			if (replayMetrics.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(
						Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), //$NON-NLS-1$
						MetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales())));
			}
		}
		// Always added, even without metrics, to separate the counts from the duration line.
		sb.append("\r\n"); //$NON-NLS-1$

		// duration
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			String durationMsg = getDurationMessage(replayMetrics);

			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), //$NON-NLS-1$
					durationMsg));
		}
		return sb.toString();
	}

	/**
	 * Get the detail section for HTML
	 * @param replayMetrics
	 * @param title
	 * @return the detail HTML
	 */
	private String getDetailsAsHtml(RetryTaskMetrics replayMetrics, String title) {
		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$
		List<Locale> locales = getLocales();
		// use primary locale for formatting the number
		NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
		// count
		if (replayMetrics != null) {
			
			if (replayMetrics.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", //$NON-NLS-1$
						Collections.enumeration(locales)), nf.format(replayMetrics.getFetchCount())));
			}
			
			if (replayMetrics.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", //$NON-NLS-1$
						Collections.enumeration(locales)), nf.format(replayMetrics.getSkippedCount())));
			}

			// average fetch time
			if (replayMetrics.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(
						Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), //$NON-NLS-1$
						MetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales())));
			}
		}
		sb.append("<br>"); //$NON-NLS-1$

		// duration
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			String durationMsg = getDurationMessage(replayMetrics);

			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), //$NON-NLS-1$
					durationMsg));
		}
		
		return sb.toString();
	}

	/**
	 * Elapsed time of the task. An end time not later than the start means the task is still
	 * running, so the current clock is used instead. Example: start 1000 and end 4000 give 3000
	 * ms; start 1000 and end 0 give now minus 1000. A zero start time or a result of zero or less
	 * yields no message.
	 */
	private String getDurationMessage(RetryTaskMetrics replayMetrics) {
		
		String msg = EMPTY;
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			long endTime = (replayMetrics.getEndTime() > replayMetrics.getStartTime()) ? replayMetrics
					.getEndTime() : System.currentTimeMillis();
			long duration = endTime - replayMetrics.getStartTime();
			if (duration > 0) {
				msg = MetricsUtil.getDurationDisplay(duration, getLocales());
			}
		}
		return msg;
	}

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.changelog", Collections.enumeration(getLocales())); //$NON-NLS-1$
	}

	@Override
	protected String getStatusKeyName() {
		return "status";
	}
}
