/*
 * Builds localized status and error text for the health metrics of one data source. Static helpers
 * turn counts of errors, skipped items, processed resources, processed pages and fetched TRS pages
 * into messages, picking a singular or plural message key from a count. Instances keep the data
 * source, its label, a node id, a root URL and a chosen locale, and append error details parsed
 * from a JSON string as text or HTML. Subclasses fill the shared FormattedContent, and the title
 * and detail accessors only read its fields.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.health.AbstractHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.error.ErrorMessageHelper;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public abstract class AbstractDataSourceHealthMetricFormatter extends
        AbstractHealthMetricFormatter {
    
    /**
     * Fixed name inserted into the error-info header; it is not looked up in the message bundle,
     * so it is never translated.
     */
    private static final String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";

    /**
     * Holds each rendered form of the metric. The accessors at the end of the class return these
     * fields as they are, so a subclass must set every field it expects to be read.
     */
    protected static class FormattedContent {
        public String titleAsText;
        public String detailsAsHtml;
        public String detailsAsText;
        public String titleAsTextForStatus;
        public String detailsAsHtmlForStatus;
        public String detailsAsHtmlForStatusWithLinks;
    }

    /**
     * Zero or negative counts give an empty string. The count is passed as a raw long, so
     * MessageFormat formats its digits rather than a locale-chosen NumberFormat. Any count of one
     * or more wraps locales in Collections.enumeration, which requires a non-null list.
     */
    public static String getErrorMessage(long errorCount,
            List<Locale> locales) {
        String errorMessage = "";
        if (errorCount < 1) {
            errorMessage = "";
        } else if (errorCount == 1) {
            errorMessage = MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.errors.single.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), errorCount);
        } else {
            errorMessage = MessageFormat.format(Messages.getClientString(
                    "metrics.formatter.errors.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales)), errorCount);
        }

        return errorMessage;
    }
    
    public static String getSkippedMessage(long skippedCount,
            List<Locale> locales) {
        NumberFormat nf = null;
        // The NumberFormat comes from the first list entry, or from the default locale when the
        // list is null or empty. For example, 12345 gives "12,345" under English and "12.345"
        // under German.
        if (locales != null && locales.size() > 0) {
            nf = NumberFormat
                    .getInstance((Locale) locales.get(0));
        } else {
            nf = NumberFormat.getInstance();
        }
        String skippedMessage = "";
        if (skippedCount < 1) {
            skippedMessage = "";
        } else if (skippedCount == 1) {
            // Only the plural branch uses nf; the single case passes the raw count of 1.
            skippedMessage = MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.skipped.single.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), skippedCount);
        } else {
            skippedMessage = MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.skipped.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), nf.format(skippedCount));
        }
        return skippedMessage;
    }


    public static String getProcessedMessage(long processedCount, long totalCount, boolean showZeroCount,
            List<Locale> locales) {
        NumberFormat nf = null;
        if (locales != null && locales.size() > 0) {
            nf = NumberFormat
                    .getInstance((Locale) locales.get(0));
        } else {
            nf = NumberFormat.getInstance();
        }
        String processedMessage = "";
        // With showZeroCount false, zero processed gives an empty string. With it true, zero is
        // rendered, for example "0" of "40".
        if (!showZeroCount && processedCount < 1) {
            processedMessage = ""; //$NON-NLS-1$
        } else if (totalCount == 1) {
            processedMessage = MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.processed.single.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), nf.format(processedCount),
                    nf.format(totalCount));
        } else {
            processedMessage = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.processed.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)),
                    nf.format(processedCount), nf.format(totalCount));
        }
        return processedMessage;
    }

    public static String getProcessedPagesMessage(long processedCount, boolean showZeroCount,
            List<Locale> locales) {
        NumberFormat nf = null;
        if (locales != null && locales.size() > 0) {
            nf = NumberFormat.getInstance(locales.get(0));
        } else {
            nf = NumberFormat.getInstance();
        }
        String processedPageMessage = "";
        if (!showZeroCount && processedCount < 1) {
            processedPageMessage = ""; //$NON-NLS-1$
        } else if (processedCount == 1) {
            processedPageMessage = MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.page.single.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), nf.format(processedCount));
        } else {
            processedPageMessage = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.page.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), nf.format(processedCount));
        }
        return processedPageMessage;
    }

    /**
     * Returns a message describing the TRS page currently being fetched.
     * 
     * @param processedCount the number of processed TRS pages; less than 1 means fetching has finished
     * @param locales the locales used for the message
     * @return the localized message
     */
    public static String getTrsFetchingMessage(long processedCount,
            List<Locale> locales) {
        String processedPageMessage = "";  //$NON-NLS-1$
        // Counts below 1 and exactly 1 use fixed messages with no arguments, so no NumberFormat is
        // built for them.
        if (processedCount < 1) {
            
            processedPageMessage = Messages.getClientString(
                    "metrics.formatter.trs.wait.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales));
            
        } else if (processedCount == 1) {
            
            processedPageMessage = Messages.getClientString(
                    "metrics.formatter.trs.fetch.html.status", //$NON-NLS-1$
                    Collections.enumeration(locales));
            
        } else {
            
            NumberFormat nf = null;
            if (locales != null && locales.size() > 0) {
                nf = NumberFormat.getInstance(locales.get(0));
            } else {
                nf = NumberFormat.getInstance();
            }
            
            // The displayed number is one less than processedCount: a count of 5 shows 4, and a
            // count of 2 shows 1.
            processedPageMessage = MessageFormat.format(
                    Messages.getClientString("metrics.formatter.trs.base.html.status", //$NON-NLS-1$
                            Collections.enumeration(locales)), nf.format(processedCount-1));
            
        }
        return processedPageMessage;
    }
    
    private final String dataSource;
    private final String dataSourceLabel;
    protected final String nodeId;

    /**
     * Left null here. A subclass must assign it before any title or details accessor runs, because
     * those accessors dereference it directly.
     */
    protected FormattedContent content = null;
    /**
     * Holds the first non-null entry of the constructor's locale list, or null if there is none.
     * It is passed to DateUtil when formatting the timestamp.
     */
    private Locale locale = null;
    
    private static final String EMPTY = ""; //$NON-NLS-1$
    
    /**
     * Public and mutable. Both addErrorInfo methods read its current value, null included, when
     * formatting the timestamp.
     */
    public Integer timezoneOffset = null;

	private final String rootUrl;
    
    public AbstractDataSourceHealthMetricFormatter(HealthMetricType key,
            String dataSource, String dataSourceLabel,
            JSONObject metricJson, String rootUrl, List<Locale> locales, Integer timezoneOffset, String nodeId) {
        // The super call must come first, so the base class receives the locales before the data
        // source arguments are checked; an invalid dataSource still throws afterwards.
        super(key, metricJson, locales);
        this.rootUrl = rootUrl;
        this.timezoneOffset = timezoneOffset;
        
        // Use the first non-null locale of the list
        if(locales != null){
            for(Locale l : locales){
                if(l != null){
                    locale = l;
                    break;
                }
            }
        }
        
        // dataSource and dataSourceLabel must be non-null and non-empty. rootUrl and nodeId are
        // stored without checks and may be null.
        if (dataSource == null || dataSource.isEmpty()) {
            throw new IllegalArgumentException(
                    "dataSource can not be null or empty"); //$NON-NLS-1$
        }
        if (dataSourceLabel == null || dataSourceLabel.isEmpty()) {
            throw new IllegalArgumentException(
                    "dataSourceLabel can not be null or empty"); //$NON-NLS-1$
        }
        this.dataSource = dataSource;
        this.dataSourceLabel = dataSourceLabel;
        this.nodeId = nodeId;
    }

    protected Locale getLocale() {
        return locale;
    }

    protected String getRootUrl() {
        return rootUrl;
    }
    
    /**
     * Appends nothing for null or empty input. Otherwise errorInfo must be JSON object text, and a
     * parse failure becomes an IllegalArgumentException with the JSONException as its cause.
     */
    protected void addErrorInfoAsText(StringBuffer sb, String errorInfo) {
        if (errorInfo == null || errorInfo.isEmpty()) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(errorInfo);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        // A numeric errorId may come back as Long or Integer. A Long is narrowed with intValue, so
        // values outside the int range wrap. A missing key leaves errorId null, which is passed on
        // as is.
        Object error = json.opt("errorId"); //$NON-NLS-1$
        Integer errorId = null;
        if (error instanceof Long) {
            Long eid = (Long) error;
            errorId = Integer.valueOf(eid.intValue());
        } else {
            errorId = (Integer) error;
        }
        Long ts = null;
        try {
            ts = json.optLong("timestamp"); //$NON-NLS-1$
        } catch (JSONException e1) {
            throw new IllegalStateException(e1);
        }
        // The cause text uses the data source label, while the resource line below uses the data
        // source itself.
        List<Locale> locales = getLocales();
        String causeMsg = ErrorMessageHelper.getCauseMessage(errorId,
                Collections.enumeration(locales), getDataSourceLabel());
        String errorMsg = ErrorMessageHelper.getErrorMessage(errorId,
                Collections.enumeration(locales));
        // The order is fixed: header, CRLF, resource line, then cause, error and timestamp, each
        // added only when present. A timestamp of zero or below is left out.
        sb.append(MessageFormat.format(
                Messages.getClientString(
                        "metrics.formatter.errorinfo.text", Collections.enumeration(locales)), //$NON-NLS-1$
                LIFECYCLE_QUERY_ENGINE)); 
        sb.append("\r\n"); //$NON-NLS-1$
        sb.append(MessageFormat.format(
                Messages.getClientString(
                        "metrics.formatter.resource.text", Collections.enumeration(locales)), //$NON-NLS-1$
                getDataSource()));

        if (causeMsg != null && !causeMsg.isEmpty()) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                        "metrics.formatter.cause.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    causeMsg));
        }

        if (errorMsg != null && !errorMsg.isEmpty()) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.err.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    errorMsg));
        }
        
        if (ts != null && ts > 0) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.ts.text", Collections.enumeration(locales)), //$NON-NLS-1$
                    DateUtil.getDisplayDateTime(ts, locale, timezoneOffset)));
        }
    }
    
    /**
     * Follows the same steps as addErrorInfoAsText, using the .html message keys and <br> after
     * the header instead of CRLF; keep the two methods in step when changing either.
     */
    protected void addErrorInfoAsHtml(StringBuffer sb, String errorInfo) {
        if (errorInfo == null || errorInfo.isEmpty()) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(errorInfo);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        Object error = json.opt("errorId"); //$NON-NLS-1$
        Integer errorId = null;
        if (error instanceof Long) {
            Long eid = (Long) error;
            errorId = Integer.valueOf(eid.intValue());
        } else {
            errorId = (Integer) error;
        }
        Long ts = null;
        try {
            ts = json.optLong("timestamp"); //$NON-NLS-1$
        } catch (JSONException e1) {
            throw new IllegalStateException(e1);
        }
        List<Locale> locales = getLocales();
        String causeMsg = ErrorMessageHelper.getCauseMessage(errorId,
                Collections.enumeration(locales), getDataSourceLabel());
        String errorMsg = ErrorMessageHelper.getErrorMessage(errorId,
                Collections.enumeration(locales));
        sb.append(MessageFormat.format(
                Messages.getClientString(
                        "metrics.formatter.errorinfo.html", Collections.enumeration(locales)), //$NON-NLS-1$
                LIFECYCLE_QUERY_ENGINE)); 
        sb.append("<br>"); //$NON-NLS-1$
        sb.append(MessageFormat.format(
                Messages.getClientString(
                        "metrics.formatter.resource.html", Collections.enumeration(locales)), //$NON-NLS-1$
                getDataSource()));

        if (causeMsg != null && !causeMsg.isEmpty()) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                        "metrics.formatter.cause.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    causeMsg));
        }

        if (errorMsg != null && !errorMsg.isEmpty()) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.err.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    errorMsg));
        }
        
        if (ts != null && ts > 0) {
            sb.append(MessageFormat.format(
                    Messages.getClientString(
                            "metrics.formatter.ts.html", Collections.enumeration(locales)), //$NON-NLS-1$
                    DateUtil.getDisplayDateTime(ts, locale, timezoneOffset)));
        }
    }
    
    public final String getDataSource() {
        return dataSource;
    }

    public final String getDataSourceLabel() {
        return dataSourceLabel;
    }

    @Override
    public String titleAsText() {
        return content.titleAsText;
    }

    @Override
    public String detailsAsHtml() {
        return content.detailsAsHtml;
    }

    @Override
    public String detailsAsText() {
        return content.detailsAsText;
    }

    /**
     * createLinks chooses between the two stored HTML status forms; neither form is built here.
     */
    public String detailsAsHtmlForStatus(boolean createLinks) {
        if (createLinks) {
            return content.detailsAsHtmlForStatusWithLinks;
        }
        return content.detailsAsHtmlForStatus;
    }

    public String titleAsTextForStatus() {
        return content.titleAsTextForStatus;
    }
}
