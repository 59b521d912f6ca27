/*
 * Turns an initial-index health metric, held as JSON with an optional base indexing record and an
 * optional deletion record, into localized titles and detail texts for one data source. The
 * constructor wraps each record, picks one outcome from the base status (or from the deletion
 * status when there is no base), then fills the title, status title and four detail fields of the
 * inherited content object. The status-line builders join short fragments with spaces and share
 * getDurationMessage; the full text and HTML builders list counts, error info and duration. Counts
 * are formatted with the first requested locale, or the default locale when none is given.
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
 * All formatting happens in the constructor, which stores every result in content, so an instance
 * carries no per-call work after it is built.
 */
public final class InitialIndexHealthMetricsFormatter extends
        AbstractDataSourceHealthMetricFormatter {

	private static final Log logger = LogFactory.getLog(InitialIndexHealthMetricsFormatter.class);
	
	private static final String EMPTY = ""; //$NON-NLS-1$
    
    public InitialIndexHealthMetricsFormatter(String dataSource, String dataSourceLabel,
            JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset, String nodeId, Long retryTimeOffset) {
        super(HealthMetricType.initialindex, dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset, nodeId);

        // The guard skips building the concatenated JSON string when debug logging is off.
        if (logger.isDebugEnabled()) logger.debug("metrics="+metricJson); //$NON-NLS-1$
        
        // content must exist before the branches below, because each branch writes its six fields
        // straight into it.
        this.content = new FormattedContent();
        
        // optJSONObject leaves either record null when its key is absent, and both null is handled
        // by the final else branch below.
        JSONObject baseObject = metricJson.optJSONObject("basemetric"); //$NON-NLS-1$
        JSONObject deletionObject = metricJson.optJSONObject("deletionmetric"); //$NON-NLS-1$
        
        BaseIndexHealthMetrics base = null;
        // A parsed record may already be the metrics subclass, in which case it is reused; any
        // other JSONObject is wrapped so its getters can be called.
        if (baseObject instanceof BaseIndexHealthMetrics) {
        	base = (BaseIndexHealthMetrics)baseObject;
        }
        else if (baseObject != null) {
        	base = new BaseIndexHealthMetrics(baseObject);
        }
        
        DeletionTaskHealthMetrics deletion = null;
        if (deletionObject instanceof DeletionTaskHealthMetrics) {
        	deletion = (DeletionTaskHealthMetrics)deletionObject;
        }
        else if (deletionObject != null) {
        	deletion = new DeletionTaskHealthMetrics(deletionObject);
        }
        
        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        boolean statusFailedDueToSkipped = false;
        // When both records exist, only the base decides the outcome and the deletion status is
        // ignored. A failed base with skipped items but no errors is only a warning: skipped 3 and
        // errors 0 gives statusFailedDueToSkipped, while skipped 3 and errors 1, or skipped 0 and
        // errors 0, gives statusFailed. Any base status other than failed or INPROGRESS counts as
        // success.
        if (base != null) {
            if ("failed".equals(base.getStatus())) { // $NON-NLS-1$
            	if (base.getSkippedCount() > 0 && base.getErrorCount() < 1) {
            		statusFailedDueToSkipped = true;
            	}
            	else {
            		statusFailed = true;
            	}
            } else if ("INPROGRESS".equals(base.getStatus())) { // $NON-NLS-1$
            	statusInProgress = true;
            } else {
            	statusSuccess = true;
            }
        } else if (deletion != null) {
            if ("failed".equals(deletion.getStatus())) { // $NON-NLS-1$
            	statusFailed = true;
            } else if ("INPROGRESS".equals(deletion.getStatus())) { // $NON-NLS-1$
            	statusInProgress = true;
            } else {
            	statusInProgress = true;
            }
        }
        
        // At most one flag is true. In every branch titleAsText is set first because the HTML and
        // text details take it as their title.
        if (statusFailed) {
        	content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.add.failed", Collections.enumeration(locales)), //$NON-NLS-1$ 
                    getDataSourceLabel());
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.add.failed.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
        	content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
        	content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, base, false, retryTimeOffset);
        	content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, base, true, retryTimeOffset);
        }
        else if (statusFailedDueToSkipped) {
        	content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.addedWithWarn", Collections.enumeration(locales)), //$NON-NLS-1$ 
                    getDataSourceLabel());
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.addedWithWarn.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
        	content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
        	content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, false);
        	content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailedDueToSkipped(deletion, base, true);
        }
        else if (statusInProgress) {
        	content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.adding", Collections.enumeration(locales)), //$NON-NLS-1$ 
                    getDataSourceLabel());
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.adding.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
        	content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
        	// The in-progress status line has no link, so the same string fills both the plain and
        	// the linked status fields.
        	content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion, base);
        	content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion, base);
        }
        else if (statusSuccess) {
        	content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.added", Collections.enumeration(locales)), //$NON-NLS-1$ 
                    getDataSourceLabel());
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.added.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
        	content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
        	content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
        	content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        }
        else {
        	content.titleAsText = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.datasource.added", Collections.enumeration(locales)), //$NON-NLS-1$ 
                    getDataSourceLabel());
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.added.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, base, content.titleAsText);
        	content.detailsAsText = getDetailsAsText(deletion, base, content.titleAsText);
        	content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion, base);
        	content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion, base);
        }
    }

    /**
     * Builds the status line for a run that failed only through skipped items: last attempt time,
     * processed count, duration, errors, skipped warning, then an action prompt that is always
     * present. When called from the constructor the error count is below one, so errorMsg stays
     * empty and the link begins at the skipped warning.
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
    		
    		// An end time of zero or less means the run has not ended, so no last-attempted time
    		// is shown.
    		if (base.getEndTime() > 0) {
    			lastAttemptedMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), //$NON-NLS-1$ 
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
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
    	
    	// A duration on its own says nothing useful, so it is dropped unless a processed, skipped
    	// or error fragment is also shown.
    	if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
    		durationMsg = EMPTY;
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg = MessageFormat.format(
	                Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
	                durationMsg);
    	}
    	
    	// Each non-empty fragment gets a trailing space so plain concatenation below separates
    	// them; empty fragments add nothing, so no double spaces appear.
    	if (lastAttemptedMsg.length() > 0) {
    		lastAttemptedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (processedMsg.length() > 0) {
    		processedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (errorMsg.length() > 0) {
    		errorMsg += " "; //$NON-NLS-1$
    	}

    	if (warnMsg.length() > 0) {
    		warnMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (actionMsg.length() > 0) {
    		actionMsg += " "; //$NON-NLS-1$
    	}
    	
    	// The anchor opens before the error text and closes after the action text, so the error,
    	// the skipped warning and the action prompt all fall inside one link. The whole URL is
    	// escaped so its '&' becomes "&amp;" inside the attribute. No link is emitted when the
    	// root URL is null.
    	if (createLinks && this.getRootUrl() != null) {
    		errorMsg = "<a class='important-link' href='" + escapeHtml(getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "&nodeId=" + this.nodeId) + "'>" + errorMsg; //$NON-NLS-1$ //$NON-NLS-2$
    		actionMsg += "</a>"; //$NON-NLS-1$
    	}

    	String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg;
    	return finalMsg;
    }


    /**
     * Builds the success status line: last updated time, processed count, duration, errors and
     * skipped warning, with no action prompt and no link. Unlike the other builders, the processed
     * message is built even when nothing was committed, and true is passed where the other
     * builders pass false.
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
    			lastAttemptedMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.lastUpdated.html.status", Collections.enumeration(locales)), //$NON-NLS-1$ 
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
    		}

			processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), true, getLocales());
    		
    		if (base.getErrorCount() > 0) {
				errorMsg = getErrorMessage(base.getErrorCount(), getLocales());
    		}
    		
    		if (base.getSkippedCount() > 0) {
    			warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
    		}       		
    	}
    	
    	// With processedMsg always set from the base, this check removes the duration only when
    	// there is no base or the processed message itself came back empty.
    	if (processedMsg.length() < 1 && warnMsg.length() < 1 && errorMsg.length() < 1) {
    		durationMsg = EMPTY;
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg = MessageFormat.format(
	                Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
	                durationMsg);
    	}
    	
    	if (lastAttemptedMsg.length() > 0) {
    		lastAttemptedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (processedMsg.length() > 0) {
    		processedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (errorMsg.length() > 0) {
    		errorMsg += " "; //$NON-NLS-1$
    	}

    	if (warnMsg.length() > 0) {
    		warnMsg += " "; //$NON-NLS-1$
    	}
    	
    	String finalMsg = lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg;
    	return finalMsg;
    }


    /**
     * Builds the in-progress status line. With a base, progress is reported from the most advanced
     * stage reached: committed resources, else the current page, else the TRS fetch count; for
     * example committed 0 and current page 4 gives the pages message. Without a base, only the
     * deletion progress is reported, as a removed count or a removing-previous notice.
     */
    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base) {
    	String deletionMsg = EMPTY;
    	String processedMsg = EMPTY;
    	String durationMsg = getDurationMessage(deletion, base);
    	String warnMsg = EMPTY;
    	List<Locale> locales = getLocales();
       	// Uses the first requested locale for digit grouping so counts match the language of the
       	// messages; an empty or null list falls back to the default locale.
       	NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

    	if (base != null) {
    		
    		if (base.getCommitted() > 0) {
    			processedMsg = getProcessedMessage(base.getCommitted(), base.getTotalResources(), false, getLocales());
    		}
    		else if (base.getCurrentPage() > 0) {
    			processedMsg = getProcessedPagesMessage(base.getCurrentPage(), false, getLocales());
    		}
    		else {
    			processedMsg = getTrsFetchingMessage(base.getTrsFetchCount(), getLocales());
    		}   		
    		
    		if (base.getSkippedCount() > 0) {
    			warnMsg = getSkippedMessage(base.getSkippedCount(), getLocales());
    		}       		
    	}
    	else if (deletion != null) {
    		if (deletion.getDeletedCount() > 0) {
    			deletionMsg = MessageFormat.format(
	                Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
	                nf.format(deletion.getDeletedCount()));
    		}
    		else {
    			deletionMsg = Messages.getClientString("metrics.formatter.removingPrevious.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
    		}
    	}
    	// The duration is kept only when some progress fragment exists; errors are never shown in
    	// this state, so they are not part of the check.
    	if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1) {
    		durationMsg = EMPTY;
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg = MessageFormat.format(
	                Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
	                durationMsg);
    	}
    	
    	if (processedMsg.length() > 0) {
    		processedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (deletionMsg.length() > 0) {
    		deletionMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (warnMsg.length() > 0) {
    		warnMsg += " "; //$NON-NLS-1$
    	}
    	
    	// The deletion fragment leads, but it and processedMsg are never both set, because the
    	// deletion branch runs only when base is null.
    	String finalMsg = deletionMsg + processedMsg + durationMsg + warnMsg;
    	return finalMsg;
	}


	/**
	 * Builds the failed status line: removed count, last attempt time, processed count, duration,
	 * errors, skipped warning, the always-present action prompt and a retry time. The removed
	 * count appears only when there is no base and something was deleted.
	 */
	private String getDetailsAsHtmlForStatusFailed(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, boolean createLinks, Long retryTimeOffset) {
    	String deletionMsg = EMPTY;
    	String lastAttemptedMsg = EMPTY;
    	String processedMsg = EMPTY;
    	String durationMsg = getDurationMessage(deletion, base);
    	String errorMsg = EMPTY;
    	String warnMsg = EMPTY;
    	String retryMsg = EMPTY;
    	List<Locale> locales = getLocales();
    	String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", Collections.enumeration(locales)); //$NON-NLS-1$
       	NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
    	
    	if (base != null) {
    		
    		if (base.getEndTime() > 0) {
    			lastAttemptedMsg = MessageFormat.format(
                        Messages.getClientString("metrics.formatter.lastAttemped.html.status", Collections.enumeration(locales)), //$NON-NLS-1$ 
                        DateUtil.getDisplayDateTime(base.getEndTime(), getLocale(), this.timezoneOffset));
    			
    			// The retry time is the end time plus the offset, in the same units as the end
    			// time: end 1,000,000 with offset 60,000 is shown as a moment 60,000 later. It is
    			// shown only when the run has ended and an offset was passed in.
    			if (retryTimeOffset != null) {
    				retryMsg = MessageFormat.format(
                            Messages.getClientString("metrics.formatter.retrySeconds.html.status", Collections.enumeration(locales)), //$NON-NLS-1$ 
                            DateUtil.getDisplayDateTime(base.getEndTime() + retryTimeOffset.longValue(), getLocale(), this.timezoneOffset));
    			}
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
    	else if (deletion != null && deletion.getDeletedCount() > 0) {
			deletionMsg = MessageFormat.format(
			                Messages.getClientString("metrics.formatter.removed.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
			                nf.format(deletion.getDeletedCount()));
		}
    	
    	// Unlike the other builders, a removed count alone is also enough to keep the duration.
    	if (processedMsg.length() < 1 && warnMsg.length() < 1 && deletionMsg.length() < 1 && errorMsg.length() < 1) {
    		durationMsg = EMPTY;
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg = MessageFormat.format(
	                Messages.getClientString("metrics.formatter.duration.html.status", Collections.enumeration(locales)), //$NON-NLS-1$
	                durationMsg);
    	}
    	
    	if (lastAttemptedMsg.length() > 0) {
    		lastAttemptedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (processedMsg.length() > 0) {
    		processedMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (durationMsg.length() > 0) {
    		durationMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (errorMsg.length() > 0) {
    		errorMsg += " "; //$NON-NLS-1$
    	}

    	if (warnMsg.length() > 0) {
    		warnMsg += " "; //$NON-NLS-1$
    	}
    	
    	if (deletionMsg.length() > 0) {
    		deletionMsg += " "; //$NON-NLS-1$
    	}
    	
    	// The anchor wraps the error, skipped and action fragments, as in the skipped-only
    	// builder; deletion, last attempt, processed and duration stay before it, outside the
    	// link.
    	if (createLinks && this.getRootUrl() != null) {
    		errorMsg = "<a class='important-link' href='" + escapeHtml(getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "&nodeId=" + this.nodeId) + "'>" + errorMsg; //$NON-NLS-1$ //$NON-NLS-2$
    		actionMsg += "</a>"; //$NON-NLS-1$
    	}
    	
    	// The retry fragment takes a leading space instead of a trailing one so it follows the
    	// closing anchor tag and stays outside the link.
    	if (retryMsg.length() > 0) {
    		retryMsg = " " + retryMsg; //$NON-NLS-1$
    	}

    	String finalMsg = deletionMsg + lastAttemptedMsg + processedMsg + durationMsg + errorMsg + warnMsg + actionMsg + retryMsg;
    	return finalMsg;
    }


	/**
	 * Measures elapsed time from the deletion start, so nothing is shown unless a deletion record
	 * with a start time above zero exists. The end comes from the base when present, else from the
	 * deletion; an end not after the start means still running, so the current time is used: start
	 * 5,000 with end 0 measures up to now. A result of zero or less yields an empty message.
	 */
	private String getDurationMessage(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base) {
		String msg = EMPTY;
		
		if (deletion != null && deletion.getStartTime() > 0) {
    		long endTime = (base == null) ? deletion.getEndTime() : base.getEndTime();
			if (endTime <= deletion.getStartTime()) endTime = System.currentTimeMillis();
			long duration = endTime - deletion.getStartTime();
			if (duration > 0) msg = HealthMetricsUtil.getDurationDisplay(duration, getLocales());
    	}
		
		return msg;
	}

	/**
	 * Returns the localized label of the initialindex metric type for the requested locales.
	 */
	@Override
    public String metricTypeAsText() {
        return Messages.getClientString(
                "feed.category.type.term.label.initialindex", Collections.enumeration(getLocales())); //$NON-NLS-1$
    }

    /**
     * The status value is read from the key named status.
     */
    @Override
    protected String getStatusKeyName() {
    	return "status"; //$NON-NLS-1$
    }

    /**
     * Escapes the five characters that are special in HTML text and quoted attributes, so "a&b"
     * becomes "a&amp;b" and a single quote cannot close the href attribute it is placed in.
     * String.valueOf turns a null argument into the text "null" rather than failing.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
	 * Builds the plain-text details: the bracketed title, removed count, processed count, skipped
	 * count, average fetch time, page or TRS progress, error info and duration, using CRLF line
	 * breaks.
	 */
	private String getDetailsAsText(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();
    	NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        
    	if (deletion != null && deletion.getDeletedCount() > 0) {
    		sb.append(MessageFormat.format(
		        Messages.getClientString("metrics.formatter.removed.text", Collections.enumeration(locales)), //$NON-NLS-1$
		        nf.format(deletion.getDeletedCount())));
    	}
        // The processed count is written for any base, including a count of zero; the page or TRS
        // line is added only while nothing is committed, with the page preferred when it is above
        // zero.
        if (base != null) {
    		sb.append(MessageFormat.format(
		        Messages.getClientString("metrics.formatter.processed.text", Collections.enumeration(locales)), //$NON-NLS-1$
		        nf.format(base.getCommitted())));
    		if (base.getSkippedCount() > 0) {
    			sb.append(MessageFormat.format(
	    		        Messages.getClientString("metrics.formatter.skipped.text", Collections.enumeration(locales)), //$NON-NLS-1$
	    		        nf.format(base.getSkippedCount())));
    		}
    		if (base.getFetchTimeAvg() > 0) {
    			sb.append(MessageFormat.format(
	    		        Messages.getClientString("metrics.formatter.averageFetchTime.text", Collections.enumeration(locales)), //$NON-NLS-1$
	    		        HealthMetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
    		}
    		if (base.getCommitted() == 0) {
    			if (base.getCurrentPage() > 0) {
		    		sb.append(MessageFormat.format(
			        Messages.getClientString("metrics.formatter.page.text", Collections.enumeration(locales)), //$NON-NLS-1$
			        nf.format(base.getCurrentPage())));
    			}
    			else {
    				sb.append(getTrsFetchingMessage(base.getTrsFetchCount(), locales));
    			}
    		}
    		sb.append("\r\n"); //$NON-NLS-1$
        }
        
        // Deletion error info is written before base error info, matching the order of the summary
        // lines above.
        if (deletion != null) {
        	addErrorInfoAsText(sb, deletion.getErrorInfo());
        }
        if (base != null) {
        	addErrorInfoAsText(sb, base.getErrorInfo());
        }
        
        sb.append("\r\n"); //$NON-NLS-1$
        
    	// The outer check matches the one inside getDurationMessage, so the duration line is
    	// written only when that method has a start time to measure from.
    	if (deletion != null && deletion.getStartTime() > 0) {
    			String durationMsg = getDurationMessage(deletion, base);
    		sb.append(MessageFormat.format(
			        Messages.getClientString("metrics.formatter.duration.text", Collections.enumeration(locales)), //$NON-NLS-1$
			        durationMsg));
    	}

        return sb.toString();
    }    

    /**
     * Same layout as getDetailsAsText in HTML: the title is escaped inside a title div, line
     * breaks become br tags, and the TRS progress is wrapped in its own HTML message rather than
     * appended directly.
     */
    private String getDetailsAsHtml(DeletionTaskHealthMetrics deletion, BaseIndexHealthMetrics base, String title) {
        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", escapeHtml(title))); //$NON-NLS-1$
        List<Locale> locales = getLocales();
    	NumberFormat nf = (locales != null && locales.size() > 0) ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        
    	if (deletion != null && deletion.getDeletedCount() > 0) {
    		sb.append(MessageFormat.format(
		        Messages.getClientString("metrics.formatter.removed.html", Collections.enumeration(locales)), //$NON-NLS-1$
		        nf.format(deletion.getDeletedCount())));
    	}
        if (base != null) {
    		sb.append(MessageFormat.format(
		        Messages.getClientString("metrics.formatter.processed.html", Collections.enumeration(locales)), //$NON-NLS-1$
		        nf.format(base.getCommitted())));
    		if (base.getSkippedCount() > 0) {
    			sb.append(MessageFormat.format(
	    		        Messages.getClientString("metrics.formatter.skipped.html", Collections.enumeration(locales)), //$NON-NLS-1$
	    		        nf.format(base.getSkippedCount())));
    		}
    		if (base.getFetchTimeAvg() > 0) {
    			sb.append(MessageFormat.format(
	    		        Messages.getClientString("metrics.formatter.averageFetchTime.html", Collections.enumeration(locales)), //$NON-NLS-1$
	    		        HealthMetricsUtil.getDurationDisplay(base.getFetchTimeAvg(), getLocales())));
    		}
    		if (base.getCommitted() == 0) {
    			if (base.getCurrentPage() > 0) {
		    		sb.append(MessageFormat.format(
			        Messages.getClientString("metrics.formatter.page.html", Collections.enumeration(locales)), //$NON-NLS-1$
			        nf.format(base.getCurrentPage())));
    			}
    			else {
    				sb.append(MessageFormat.format(
                            Messages.getClientString("metrics.formatter.trs.html", Collections.enumeration(locales)), //$NON-NLS-1$
                            getTrsFetchingMessage(base.getTrsFetchCount(), locales)));
    			}
    		}
    		sb.append("<br>"); //$NON-NLS-1$
        }
        
        // Deletion error info is added before base error info, as in the text details.
        if (deletion != null) {
        	addErrorInfoAsHtml(sb, deletion.getErrorInfo());
        }
        if (base != null) {
        	addErrorInfoAsHtml(sb, base.getErrorInfo());
        }
        
        sb.append("<br>"); //$NON-NLS-1$
    	
        // As in the text details, the duration is shown only when the deletion record has a
        // positive start time.
        if (deletion != null && deletion.getStartTime() > 0) {
    		String durationMsg = getDurationMessage(deletion, base);
    		sb.append(MessageFormat.format(
			        Messages.getClientString("metrics.formatter.duration.html", Collections.enumeration(locales)), //$NON-NLS-1$
			        durationMsg));
    	}

        return sb.toString();
    }
}
