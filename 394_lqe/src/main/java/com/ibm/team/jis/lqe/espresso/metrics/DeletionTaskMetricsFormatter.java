/*
 * Turns the metrics of one data-source removal task into localized titles and detail messages, and
 * stores them in the inherited content object. The constructor reads the task's status and picks
 * one of three branches: failed, in progress, or success. Each branch fills the same six fields:
 * two titles, a plain-text detail, an HTML detail, and two short status-page summaries. The helper
 * methods share two pieces of logic. Numbers are formatted with the first requested locale, and
 * elapsed time comes from getDurationMessage.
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
 * 
 * Format a given DeletionTaskMetrics (either json or object).
 *
 */
public final class DeletionTaskMetricsFormatter extends AbstractDataSourceMetricFormatter{

	private static final Log logger = LogFactory
			.getLog(DeletionTaskMetricsFormatter.class);

    public DeletionTaskMetricsFormatter(String dataSource, String dataSourceLabel, JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset) {
        // "remove" is the metric type handed to the base class; metricTypeAsText returns the
        // matching localized label.
        super("remove", dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset); //$NON-NLS-1$
        if (logger.isDebugEnabled()) {
			logger.debug("metrics=" + metricJson); //$NON-NLS-1$
		}
		
        // A fresh content object is made on every construction, so nothing carries over from an
        // earlier formatter.
        content = new FormattedContent();
		
        // Uses the argument as it is when it is already the metrics type; otherwise wraps the
        // plain JSON so the typed getters below can be used.
        DeletionTaskMetrics deletion = metricJson instanceof DeletionTaskMetrics ? (DeletionTaskMetrics) metricJson : new DeletionTaskMetrics(metricJson);
        
        boolean statusFailed = false;
        boolean statusInProgress = false;
        boolean statusSuccess = false;
        
        // Only the exact strings "failed" and "INPROGRESS" are matched, and case matters. Any
        // other value, including a null status, is treated as success.
        if("failed".equals(deletion.getStatus())) { //$NON-NLS-1$
        	statusFailed = true;
	    } else if("INPROGRESS".equals(deletion.getStatus())) { //$NON-NLS-1$
	    	statusInProgress = true;
	    } else {
	    	statusSuccess = true;
	    }
        
	    // The title is computed first because getDetailsAsHtml and getDetailsAsText embed it at
	    // the top of their output.
	    if(statusFailed) {
        	content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.remove.failed", getLocales()), getDataSourceLabel()); //$NON-NLS-1$
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.failed.html.status", getLocales()); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            // The failed branch is the only one where the linked and unlinked status summaries
            // differ; the other branches assign the same string to both fields.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusFailed(deletion, false);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusFailed(deletion, true);
        } else if(statusInProgress) {
        	content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.remove.inprogress", getLocales()), getDataSourceLabel()); //$NON-NLS-1$
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.inprogress.html.status", getLocales()); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress(deletion);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress(deletion);
        } else if(statusSuccess) {
        	content.titleAsText = MessageFormat.format(Messages.getClientString("metrics.formatter.datasource.remove.success", getLocales()), getDataSourceLabel()); //$NON-NLS-1$
        	content.titleAsTextForStatus = Messages.getClientString("metrics.formatter.datasource.remove.success.html.status", getLocales()); //$NON-NLS-1$
        	content.detailsAsHtml = getDetailsAsHtml(deletion, content.titleAsText);
            content.detailsAsText = getDetailsAsText(deletion, content.titleAsText);
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusSuccess(deletion);
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusSuccess(deletion);
        }
	}
    
    /**
     * Reports the removed count even when it is zero, as long as deletion is non-null. For
     * example, 1200 removed in an English locale gives the count message with "1,200", then ". ",
     * then the duration sentence and ". ". The result is empty only when deletion is null.
     */
    private String getDetailsAsHtmlForStatusSuccess(DeletionTaskMetrics deletion){
    	String durationMsg = getDurationMessage(deletion);
        String deletionMsg = ""; //$NON-NLS-1$
        List<Locale> locales = getLocales();  
        // Uses the first locale in the list, or the JVM default when the list is null or empty.
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        
        if (deletion != null) {
        	deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()), nf.format(deletion.getDeletedCount())); //$NON-NLS-1$
        }
              
        // The duration is only shown next to a count; without a count it is dropped.
        if(deletionMsg.length() < 1) {
        	durationMsg = ""; //$NON-NLS-1$
        }
        
        if(durationMsg.length() > 0) {
        	durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg); //$NON-NLS-1$
        }
               
        if(deletionMsg.length() > 0) {
        	deletionMsg = deletionMsg + ". ";  //$NON-NLS-1$
        }

        if(durationMsg.length() > 0) {
        	durationMsg = durationMsg + ". " ;  //$NON-NLS-1$
        }
        
        String finalMsg = deletionMsg + durationMsg;
        
        return finalMsg;
    }
    
    /**
     * Same layout as the success summary, except that a count of zero produces no count message.
     * The duration is then dropped too, so an in-progress task that has removed nothing yet yields
     * an empty string.
     */
    private String getDetailsAsHtmlForStatusInProgress(DeletionTaskMetrics deletion){
    	String deletionMsg = ""; //$NON-NLS-1$
    	String durationMsg = getDurationMessage(deletion);
    	List<Locale> locales = getLocales();  
    	NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        
        if (deletion != null && deletion.getDeletedCount() > 0) {
        	deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()), nf.format(deletion.getDeletedCount())); //$NON-NLS-1$
        }
              
        if(deletionMsg.length() < 1) {
        	durationMsg = ""; //$NON-NLS-1$
        }
        
        if(durationMsg.length() > 0) {
        	durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg); //$NON-NLS-1$
        }
               
        if(deletionMsg.length() > 0) {
        	deletionMsg = deletionMsg + ". ";  //$NON-NLS-1$
        }

        if(durationMsg.length() > 0) {
        	durationMsg = durationMsg + ". " ;  //$NON-NLS-1$
        }
        
        String finalMsg = deletionMsg + durationMsg;
        
        return finalMsg;
    }
    
    /**
     * Builds the summary in a fixed order: count, last attempt time, duration, error text, and the
     * required-action text. Each non-empty part ends in ". ". With createLinks set and a root URL
     * present, the error and action parts are wrapped in one link.
     */
    private String getDetailsAsHtmlForStatusFailed(DeletionTaskMetrics deletion, boolean createLinks) {
    	List<Locale> locales = getLocales();  
    	NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
        String deletionMsg = ""; //$NON-NLS-1$
        String lastAttemptedMsg = ""; //$NON-NLS-1$
        String durationMsg = getDurationMessage(deletion);
        String errorMsg = ""; //$NON-NLS-1$
        String actionMsg = Messages.getClientString("metrics.formatter.actionRequired.html.status", getLocales()); //$NON-NLS-1$
        
        if (deletion != null) {
        	
        	// The last attempt time is shown only when an end time has been recorded, meaning a
        	// value greater than zero.
        	if (deletion.getEndTime() > 0) { // Last attempted date/time (EndTime)
    			lastAttemptedMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.lastAttemped.html.status", getLocales()), DateUtil.getDisplayDateTime(deletion.getEndTime(), getLocale(), timezoneOffset)); //$NON-NLS-1$
    		}

            // When deletion is non-null, errorMsg always comes from this call, so whether the
            // duration survives below depends on the count and on what this call returns.
            errorMsg = getErrorMessage(1L, getLocales());
                             
            if (deletion.getDeletedCount() > 0) {  //remove: x removed
            	deletionMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html.status", getLocales()), nf.format(deletion.getDeletedCount())); //$NON-NLS-1$
            }
        }
              
        // Unlike the other summaries, the duration is kept when either a count or an error message
        // exists.
        if(deletionMsg.length() < 1 && errorMsg.length() < 1) {
        	durationMsg = ""; //$NON-NLS-1$
        }
        
        if(durationMsg.length() > 0) {
        	durationMsg = MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html.status", getLocales()), durationMsg); //$NON-NLS-1$
        }
               
        if(lastAttemptedMsg.length() > 0) {
        	lastAttemptedMsg = lastAttemptedMsg + ". ";  //$NON-NLS-1$
        }

        if(durationMsg.length() > 0) {
        	durationMsg = durationMsg + ". " ;  //$NON-NLS-1$
        }

        if(errorMsg.length() > 0) {
        	errorMsg = errorMsg + ". ";  //$NON-NLS-1$
        }

        if(deletionMsg.length() > 0) {
        	deletionMsg = deletionMsg + ". " ;  //$NON-NLS-1$
        }

        if(actionMsg.length() > 0) {
        	actionMsg = actionMsg + ". " ;  //$NON-NLS-1$
        }
              
        if(createLinks && getRootUrl() != null ) {
            // The anchor opens before errorMsg and closes after actionMsg, so the error text and
            // the required-action text both fall inside one link. The link points to the admin
            // page for this data source.
            errorMsg = "<a class='important-link' href='" + getRootUrl() + "/web/admin/data-source-details?url=" + getDataSource() + "'>" + errorMsg; //$NON-NLS-1$ $NON-NLS-2$
            actionMsg = actionMsg + "</a>"; //$NON-NLS-1$
        }
        
        String finalMsg = deletionMsg + lastAttemptedMsg + durationMsg + errorMsg + actionMsg;
        
        return finalMsg;
    }
    
    /**
     * Plain-text detail: the bracketed title, a blank line, the removed-count line, the error
     * information added by addErrorInfoAsText, and a line break. A duration line follows when a
     * start time exists. Line ends are CRLF.
     */
    private String getDetailsAsText(DeletionTaskMetrics deletion, String title) {
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(MessageFormat.format("[{0}]\r\n\r\n", title)); //$NON-NLS-1$
        List<Locale> locales = getLocales();  
        NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();

        if (deletion != null) {
        	sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.text", getLocales()), nf.format(deletion.getDeletedCount()))); //$NON-NLS-1$  
        	sb.append("\r\n"); //$NON-NLS-1$
        	addErrorInfoAsText(sb, deletion.getErrorInfo());
        }

        sb.append("\r\n"); //$NON-NLS-1$
        
        // The duration line is appended whenever the start time is positive, even if
        // getDurationMessage returns an empty string because the computed duration is not
        // positive.
        if(deletion != null && (deletion.getStartTime() > 0) ) {		
    		String durationMsg = getDurationMessage(deletion);

    		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.text", getLocales()), durationMsg)); //$NON-NLS-1$
    	}

        return sb.toString();
    }


    /**
     * HTML version of getDetailsAsText: the title goes in a div, line breaks are <br>, and error
     * information is added by addErrorInfoAsHtml.
     */
    private String getDetailsAsHtml(DeletionTaskMetrics deletion ,String title) {
    	StringBuffer sb = new StringBuffer();
    	sb.append(MessageFormat.format("<div class=\"title\">{0}</div>", title)); //$NON-NLS-1$
 
	    List<Locale> locales = getLocales();  
	    NumberFormat nf = locales != null && locales.size() > 0 ? NumberFormat.getInstance(locales.get(0)) : NumberFormat.getInstance();
	    
	    if (deletion != null) {
	    	sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.removed.html", getLocales()), nf.format(deletion.getDeletedCount()))); //$NON-NLS-1$  
	    	sb.append("<br>"); //$NON-NLS-1$
	    	addErrorInfoAsHtml(sb, deletion.getErrorInfo());
	    }
	    
	    sb.append("<br>"); //$NON-NLS-1$
	    
	    if(deletion != null && (deletion.getStartTime() > 0) ) {		
	    		String durationMsg = getDurationMessage(deletion);
        		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.duration.html", getLocales()), durationMsg)); //$NON-NLS-1$
	    }
	    
        return sb.toString();
    }
    
    /**
     * Returns an empty string when there is no start time. If the end time is not after the start,
     * the task is timed against the current clock. For example, start 1000 and end 5000 gives 4000
     * ms, while start 1000 and end 0 gives now minus 1000.
     */
    private String getDurationMessage(DeletionTaskMetrics deletion) {
    	String msg = ""; //$NON-NLS-1$
    	if(deletion != null && (deletion.getStartTime() > 0) ) {		
    		long endTime = deletion.getEndTime() > deletion.getStartTime() ? deletion.getEndTime() : (System.currentTimeMillis());
    		long duration =  endTime - deletion.getStartTime();
    		// A zero or negative span, such as clock skew, gives an empty message rather than a
    		// formatted duration.
    		if (duration > 0) {
    			msg = StringUtil.getDurationDisplay(duration, getLocales());
    		}
    	}
    	
    	return msg;
    }

	@Override
	public String metricTypeAsText() {
		return Messages.getClientString("feed.category.type.term.label.remove", getLocales()); //$NON-NLS-1$
	}
	
	/**
	 * Supplies the JSON key name "status" to the inherited code that calls this hook.
	 */
	@Override
	protected String getStatusKeyName() {
		return "status"; //$NON-NLS-1$
	}
}
