/*
 * Builds localized text and HTML summaries of a retry task's health metrics for one data source.
 * The constructor checks the type, wraps the JSON in RetryTaskHealthMetrics when needed, and fills
 * every content field from the private builders. Each builder appends the fetched count, skipped
 * count, average fetch time and duration only when that value is positive. Message bundles come
 * from the superclass's locale list, and number grouping comes from its first locale.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.util.HealthMetricsUtil;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONObject;

public final class ReplayTaskHealthMetricsFormatter extends AbstractDataSourceHealthMetricFormatter {
	
	private static final Log logger = LogFactory.getLog(ReplayTaskHealthMetricsFormatter.class);
	
	private static final String EMPTY = "";	//$NON-NLS-1$
	
	public ReplayTaskHealthMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset, String nodeId) {
		super(HealthMetricType.retrytask, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);
		
		if (logger.isDebugEnabled()) {
			logger.debug("metrics=" + metricJson); //$NON-NLS-1$
		}
		
		// getType comes from the superclass, so this rejects construction if it reports anything
		// other than the type passed to super.
		if (! getType().equals(HealthMetricType.retrytask)) {
			throw new IllegalArgumentException("type must be " + HealthMetricType.retrytask); //$NON-NLS-1$
		}

		this.content = new FormattedContent();
		RetryTaskHealthMetrics replayMetrics = null;
		
		// An object that is already a RetryTaskHealthMetrics is used as is rather than wrapped a
		// second time.
		if (metricJson instanceof RetryTaskHealthMetrics) {
			replayMetrics = (RetryTaskHealthMetrics) metricJson;
		} else {
			replayMetrics = new RetryTaskHealthMetrics(metricJson);
		}
		
		boolean statusInProgress = true;
			
		if (statusInProgress) {
			this.content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.replaySkip.inprogress", Collections.enumeration(locales)), getDataSourceLabel());  //$NON-NLS-1$
			
			this.content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.replaySkip.inprogress.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
			this.content.detailsAsHtml = getDetailsAsHtml(replayMetrics, this.content.titleAsText);
			this.content.detailsAsText = getDetailsAsText(replayMetrics, this.content.titleAsText);
			this.content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(replayMetrics);
			// Both status fields get the same string; the "with links" variant adds no links here.
			this.content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(replayMetrics);
		} 
		
	}

	
	/**
	 * Joins processed, duration and skipped pieces, each followed by a space. With 5 of 10 fetched
	 * and none skipped, the result is the processed message plus the status-wrapped duration. With
	 * nothing fetched or skipped, it is empty.
	 */
	private String getDetailsAsHtmlForStatusInProgress(RetryTaskHealthMetrics replayMetrics) {
		String processedMsg = EMPTY;
		String durationMsg = getDurationMessage(replayMetrics);
		String warnMsg = EMPTY;
		
		if (replayMetrics != null) {
			if (replayMetrics.getFetchCount() > 0) {
				processedMsg = getProcessedMessage(replayMetrics.getFetchCount(), replayMetrics.getTotalResources(), false, getLocales());
			}
			if (replayMetrics.getSkippedCount() > 0) {
				warnMsg = getSkippedMessage(replayMetrics.getSkippedCount(), getLocales());
			}

		}
		
		// Duration is shown only alongside a count; on its own it is dropped, so an idle task
		// yields an empty status.
		if (processedMsg.length() < 1 && warnMsg.length() < 1)
			durationMsg = EMPTY;
		
		if (durationMsg.length() > 0)
			durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(getLocales())), durationMsg);		 //$NON-NLS-1$
		
		if (processedMsg.length() > 0)
			processedMsg = processedMsg + " ";		 //$NON-NLS-1$
		
		if (durationMsg.length() > 0)
			durationMsg = durationMsg + " ";		 //$NON-NLS-1$
		
		if (warnMsg.length() > 0)
			warnMsg = warnMsg + " ";		 //$NON-NLS-1$
					
		String finalMsg = processedMsg + durationMsg + warnMsg;
		
		return finalMsg;
	}
	
	private String getDetailsAsText(RetryTaskHealthMetrics replayMetrics,
			String title) {
		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$

		List<Locale> locales = getLocales();
		// The first locale sets digit grouping for counts; with no locales the JVM default format
		// is used.
		NumberFormat nf = (locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance());


		if (replayMetrics != null) {
			if (replayMetrics.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), nf.format(replayMetrics.getFetchCount()))); //$NON-NLS-1$
			}

			if (replayMetrics.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), nf.format(replayMetrics.getSkippedCount()))); //$NON-NLS-1$
			}

			if (replayMetrics.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()))); //$NON-NLS-1$
			}
		}

		// The separator is appended even when no counts were written, so the duration line always
		// starts on its own line.
		sb.append("\r\n"); //$NON-NLS-1$
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			String durationMsg = getDurationMessage(replayMetrics);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), durationMsg)); //$NON-NLS-1$
		}

		return sb.toString();
	}

	private String getDetailsAsHtml(RetryTaskHealthMetrics replayMetrics, String title) {
		StringBuffer sb = new StringBuffer();
		sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$
		
		List<Locale> locales = getLocales();
		NumberFormat nf = (locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance());
		
		if (replayMetrics != null) {
			if (replayMetrics.getFetchCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), nf.format(replayMetrics.getFetchCount()))); //$NON-NLS-1$
			}
			
			if (replayMetrics.getSkippedCount() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), nf.format(replayMetrics.getSkippedCount()))); //$NON-NLS-1$
			}

			if (replayMetrics.getFetchTimeAvg() > 0) {
				sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), HealthMetricsUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()))); //$NON-NLS-1$
			}
		}
		
		sb.append("<br>");	//$NON-NLS-1$
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			String durationMsg = getDurationMessage(replayMetrics);
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), durationMsg)); //$NON-NLS-1$
		}
		
		
		
		return sb.toString();
	}

	
	/**
	 * Returns empty when the start time is not positive or the elapsed time is not positive. The
	 * stored end time is used only if it is later than the start.
	 */
	private String getDurationMessage(RetryTaskHealthMetrics replayMetrics) {
		String msg = EMPTY;
		if (replayMetrics != null && replayMetrics.getStartTime() > 0) {
			// With start 1000 and end 0, end is not after start, so the current time is used and
			// the message shows time elapsed so far.
			long endTime = (replayMetrics.getEndTime() > replayMetrics.getStartTime()) ? replayMetrics.getEndTime() : System.currentTimeMillis();
			long duration = endTime - replayMetrics.getStartTime();
			if (duration > 0) {
				msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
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
