/*
 * Builds the localized title and detail strings for a replay task's metrics in three forms: plain
 * text, HTML and short status HTML. All of them are stored in the inherited content object during
 * construction. The constructor wraps the incoming JSON as RetryTaskMetrics and hands it to each
 * detail builder. The builders read the fetched and skipped counts, the average fetch time and the
 * elapsed time from it. getDurationMessage is shared by all three builders; it measures from the
 * start time to the end time, or to the current time while no later end time is recorded.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Formats the metrics of a replay (retry) task.
 */
public final class ReplayTaskMetricsFormatter
    extends AbstractDataSourceMetricFormatter
{

    private static final Log logger = LogFactory
        .getLog(ReplayTaskMetricsFormatter.class);

    /**
     * Every formatting step runs here, so the content is complete once the constructor returns; an
     * unsupported type fails with IllegalArgumentException before any content is built.
     */
    public ReplayTaskMetricsFormatter( String dataSource,
                                       String dataSourceLabel,
                                       JSONObject metricJson,
                                       String rootUrl,
                                       List<Locale> locales,
                                       Integer timezoneOffset )
    {
        super( "retrytask", dataSource, dataSourceLabel, metricJson, rootUrl, locales, timezoneOffset );
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "metrics=" + metricJson );
        }
        // getType comes from the base class; any construction whose type does not read back as
        // "retrytask" is rejected.
        if ( getType()
                .equals( "retrytask" ) )
        {
            // ok
        }
        else
        {
            throw new IllegalArgumentException( "type must be retrytask" );
        }
        content = new FormattedContent();
        // Fixed to true, so the in-progress messages below are the ones produced.
        boolean statusInProgress = true;
        // An argument that is already RetryTaskMetrics is used directly; any other JSONObject is
        // copied into one, keeping only the nine metric keys, so the typed getters can read them.
        RetryTaskMetrics replayMetrics = (metricJson instanceof RetryTaskMetrics ) ? (RetryTaskMetrics)metricJson : new RetryTaskMetrics( metricJson );
        if ( statusInProgress )
        {
            content.titleAsText = MessageFormat.format( Messages.getClientString( "metrics.formatter.datasource.replaySkip.inprogress", getLocales() ), getDataSourceLabel() );
            content.titleAsTextForStatus = Messages.getClientString( "metrics.formatter.datasource.replaySkip.inprogress.html.status", getLocales() );
            content.detailsAsHtml = getDetailsAsHtml( replayMetrics, content.titleAsText );
            content.detailsAsText = getDetailsAsText( replayMetrics, content.titleAsText );
            // The same in-progress status text fills both the plain status field and the
            // with-links status field.
            content.detailsAsHtmlForStatus = getDetailsAsHtmlForStatusInProgress( replayMetrics );
            content.detailsAsHtmlForStatusWithLinks = getDetailsAsHtmlForStatusInProgress( replayMetrics );
        }
    }

    /**
     * Builds a summary of up to three sentences in the order processed, duration, skipped, each
     * followed by ". ". For example, 5 fetched, 2 skipped and a non-empty duration give "P. D. S.
     * ". A zero count leaves its part out, and null metrics give an empty string.
     */
    private String getDetailsAsHtmlForStatusInProgress( RetryTaskMetrics replayMetrics )
    {
        String processedMsg = "";
        String durationMsg = getDurationMessage(replayMetrics);
        String warnMsg = "";
        if ( replayMetrics != null )
        {
            if ( replayMetrics.getFetchCount() > 0 )
            {
                processedMsg = getProcessedMessage( replayMetrics.getFetchCount(), false, getLocales() );
            }
            if ( replayMetrics.getSkippedCount() > 0 )
            {
                warnMsg = getSkippedMessage( replayMetrics.getSkippedCount(), getLocales() );
            }
        }
        if ( processedMsg.length() < 1 && warnMsg.length() < 1 )
        {
            // nothing processed or skipped, so the duration is not shown either
            durationMsg = "";
        }
        if ( durationMsg.length() > 0 )
        {
            // The duration is wrapped in its status template only after the emptiness checks, so
            // an empty duration never fills the template with a blank value.
            durationMsg = MessageFormat.format( Messages.getClientString( "metrics.formatter.duration.html.status", getLocales() ), durationMsg );
        }
        if ( processedMsg.length() > 0 )
        {
            processedMsg = processedMsg + ". ";
        }
        if ( durationMsg.length() > 0 )
        {
            durationMsg = durationMsg + ". ";
        }
        if ( warnMsg.length() > 0 )
        {
            warnMsg = warnMsg + ". ";
        }
        String finalMsg = processedMsg + durationMsg + warnMsg;
        return finalMsg;
    }

    /**
     * Produces the bracketed title, then one entry each for a positive fetch count, skipped count
     * and average fetch time, then a CRLF and the duration entry. Counts use the number format of
     * the first client locale, or the JVM default when the list is null or empty; 12345 becomes
     * "12,345" under an English locale.
     */
    private String getDetailsAsText( RetryTaskMetrics replayMetrics,
                                      String title )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( MessageFormat.format( "[{0}]\r\n\r\n",title ) );
        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0
            ? NumberFormat.getInstance( locales.get( 0 ) )
            : NumberFormat.getInstance();

        if ( replayMetrics != null )
        {
            if ( replayMetrics.getFetchCount() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.processed.text", getLocales() ), nf.format(replayMetrics.getFetchCount()))  );
            }
            if ( replayMetrics.getSkippedCount() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.skipped.text", getLocales() ), nf.format(replayMetrics.getSkippedCount()))  );
            }
            if ( replayMetrics.getFetchTimeAvg() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.averageFetchTime.text", getLocales() ), StringUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()))  );
            }
        }
        sb.append("\r\n");
        // The duration entry needs only a positive start time; if getDurationMessage returns empty
        // because the span is not positive, the template is filled with an empty value.
        if ( replayMetrics != null && replayMetrics.getStartTime() > 0 )
        {
            String durationMsg = getDurationMessage(replayMetrics) ;
            sb.append( MessageFormat.format( Messages.getClientString( "metrics.formatter.duration.text", getLocales() ), durationMsg )  );
        }
        return sb.toString();
    }

    /**
     * Mirrors getDetailsAsText with the HTML message keys, a div around the title and a br tag in
     * place of the CRLF, so the two must be changed together.
     */
    private String getDetailsAsHtml( RetryTaskMetrics replayMetrics,
                                      String title )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( MessageFormat.format( "<div class=\"title\">{0}</div>",title ) );
        List<Locale> locales = getLocales();
        NumberFormat nf = locales != null && locales.size() > 0
            ? NumberFormat.getInstance( locales.get( 0 ) )
            : NumberFormat.getInstance();
        
        if ( replayMetrics != null )
        {
            if ( replayMetrics.getFetchCount() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.processed.html", getLocales() ), nf.format(replayMetrics.getFetchCount()))  );
            }
            if ( replayMetrics.getSkippedCount() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.skipped.html", getLocales() ), nf.format(replayMetrics.getSkippedCount()))  );
            }
            if ( replayMetrics.getFetchTimeAvg() > 0 )
            {
                sb.append( MessageFormat.format( Messages.getClientString("metrics.formatter.averageFetchTime.html", getLocales() ), StringUtil.getDurationDisplay(replayMetrics.getFetchTimeAvg(), getLocales()))  );
            }
        }
        sb.append("<br>");
        if ( replayMetrics != null && replayMetrics.getStartTime() > 0 )
        {
            String durationMsg = getDurationMessage(replayMetrics) ;
            sb.append( MessageFormat.format( Messages.getClientString( "metrics.formatter.duration.html", getLocales() ), durationMsg )  );
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for null metrics or a start time that is not positive. Times are
     * milliseconds, since they are compared with System.currentTimeMillis. An end time not later
     * than the start, such as 0 while the task runs, is replaced by the current time. Start 1000
     * and end 4000 give 3000 ms; start 1000 and end 0 give the time elapsed until now. A span of
     * zero or less also yields an empty string.
     */
    private String getDurationMessage( RetryTaskMetrics replayMetrics )
    {
        String msg = "";
        if ( replayMetrics != null && replayMetrics.getStartTime() > 0 )
        {
            long endTime = replayMetrics.getEndTime() > replayMetrics.getStartTime()
                ? replayMetrics.getEndTime()
                : System.currentTimeMillis();
            long duration = endTime - replayMetrics.getStartTime();
            if ( duration > 0 )
            {
                msg = StringUtil.getDurationDisplay( duration, getLocales() );
            }
        }
        return msg;
    }

    /**
     * Localized label for this metric type, looked up with the client locales.
     */
    @Override
    public String metricTypeAsText()
    {
        return Messages.getClientString( "feed.category.type.term.label.changelog", getLocales() );
    }

    @Override
    protected String getStatusKeyName()
    {
        return "status";
    }

    
}
