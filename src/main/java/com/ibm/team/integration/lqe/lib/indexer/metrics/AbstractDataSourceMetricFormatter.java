/*
 * Builds localized status and error text for one data source's metrics. Static helpers pick a
 * singular or plural message for a count. Instances keep the data source, its label, a chosen
 * locale, a timezone offset and a root URL, and append error details parsed from a JSON record in
 * text or HTML form. The title and details getters only read fields of content, which starts as
 * null, so a subclass has to assign it before any getter is called or a NullPointerException
 * follows.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.metrics.AbstractMetricFormatter;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.ErrorMessageHelper;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public abstract class AbstractDataSourceMetricFormatter extends AbstractMetricFormatter {

	/**
	 * Plain holder for the formatted strings that the public getters return; subclasses fill its
	 * fields.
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
	 * Fixed name substituted into the error-info heading of both the text and HTML forms.
	 */
	private static final String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine"; //$NON-NLS-1$
	
	/**
	 * Get the errors string
	 */
	public static String getErrorMessage(long errorCount, List<Locale> localeEnum) {
		
		// Zero or negative counts give an empty string; a count of 1 uses the singular key and
		// anything larger uses the plural key, both passing the raw long. localeEnum must be
		// non-null once a message is built, because Collections.enumeration dereferences it.
		if (errorCount < 1) {
			return ""; //$NON-NLS-1$
		}
		else if (errorCount == 1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.errors.single.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),errorCount);	
		}
		else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.errors.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),errorCount);			
		}		
	}
	
	/**
	 * Get the skipped string
	 */
	public static String getSkippedMessage(long skippedCount, List<Locale> localeEnum) {
		// Takes the number format from the first locale, or from the default locale when the list
		// is null or empty. Only the plural branch uses it: for example, 1500 under Locale.US
		// becomes "1,500", while a count of 1 is passed unformatted.
		java.text.NumberFormat nf = (localeEnum != null && localeEnum.size() > 0 ? java.text.NumberFormat.getInstance(localeEnum.get(0)) : java.text.NumberFormat.getInstance());
		
		if (skippedCount < 1) {
			return ""; //$NON-NLS-1$
		}
		else if (skippedCount == 1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.single.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),skippedCount);	
		}
		else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),nf.format(skippedCount));			
		}
	}	
	
	/**
	 * Get the processed count string
	 */
	public static String getProcessedMessage(long processedCount, boolean showZeroMessage, List<Locale> localeEnum) {
		java.text.NumberFormat nf = (localeEnum != null && localeEnum.size() > 0 ? java.text.NumberFormat.getInstance(localeEnum.get(0)) : java.text.NumberFormat.getInstance());
		
		// With showZeroMessage true, a count of zero skips this early return and falls to the
		// plural branch, so it is formatted to "0" and shown with the plural key; a negative count
		// goes the same way. With showZeroMessage false, counts below 1 give an empty string.
		if (showZeroMessage == false && processedCount < 1) {
			return ""; //$NON-NLS-1$
		}
		else if (processedCount == 1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.processed.single.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),nf.format(processedCount));	
		}
		else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),nf.format(processedCount));			
		}
	}		
	
	/**
	 * Get the processed pages string
	 */
	public static String getProcessedPagesMessage(long processedCount, boolean showZeroMessage, List<Locale> localeEnum) {
		java.text.NumberFormat nf = (localeEnum != null && localeEnum.size() > 0 ? java.text.NumberFormat.getInstance(localeEnum.get(0)) : java.text.NumberFormat.getInstance());
		
		// Follows the same rules as getProcessedMessage but with the page message keys; both
		// branches pass the locale-formatted count.
		if (showZeroMessage == false && processedCount < 1) {
			return ""; //$NON-NLS-1$
		}
		else if (processedCount == 1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.page.single.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),nf.format(processedCount));	
		}
		else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.page.html.status",  //$NON-NLS-1$
					Collections.enumeration(localeEnum)),nf.format(processedCount));			
		}
	}

	/**
	 * Null until a subclass sets it; every title and details getter reads through it.
	 */
	protected FormattedContent content = null;
	/**
	 * The first non-null entry of the constructor's locales, or null if there is none; used when
	 * displaying dates.
	 */
	private Locale locale = null;
	/**
	 * Public and mutable; passed through to DateUtil when a timestamp is shown, and may be null.
	 */
	public Integer timezoneOffset = null;
	private final String rootUrl;
	private final String dataSource;
	private final String dataSourceLabel;
	protected final String nodeId;
	private static final String EMPTY = "";


	public AbstractDataSourceMetricFormatter(String key, String dataSource,
			String dataSourceLabel, JSONObject metricJson, String rootUrl,
			List<Locale> locales, Integer timezoneOffset, String nodeId) {

		super(key, metricJson, locales);

		this.rootUrl = rootUrl;
		this.timezoneOffset = timezoneOffset;

		// use the first non-null locale
		if (locales != null) {
			// Scans in order and stops at the first non-null entry, so [null, FRENCH, GERMAN]
			// selects FRENCH; a null list leaves locale null.
			for (Locale locale : locales) {
				if (locale != null) {
					this.locale = locale;
					break;
				}
			}
		}

		// These checks run after the superclass constructor and the first assignments, and a null
		// or empty dataSource or label throws IllegalArgumentException. rootUrl and nodeId are not
		// checked and may be null.
		if (dataSource == null || dataSource.isEmpty()) {
			throw new IllegalArgumentException("dataSource can not be null or empty");
		}

		if (dataSourceLabel == null || dataSourceLabel.isEmpty()) {
			throw new IllegalArgumentException("dataSourceLabel can not be null or empty");
		}

		this.dataSource = dataSource;
		this.dataSourceLabel = dataSourceLabel;
		this.nodeId = nodeId;
		
	}
	
	protected Locale getLocale() {
		return this.locale;
	}
	
	protected String getRootUrl() {
		return this.rootUrl;
	}
	
	/**
	 * Get the error information with a text format
	 * @param sb
	 * @param err
	 */
	protected void addErrorInfoAsText(StringBuffer sb, String err) {
		
		// Null or empty input appends nothing; malformed JSON becomes an IllegalArgumentException
		// wrapping the JSONException.
		if (err == null || err.isEmpty()) {
			return;
		}
		
		JSONObject jsonErr = null;
		try {
			jsonErr = new JSONObject(err);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);			
		}
		
		// A number may arrive as a Long or an Integer. A Long is narrowed with intValue so both
		// end up as an Integer id, and any other type fails the cast with a ClassCastException.
		Object errorIdObj = jsonErr.opt("errorId"); //$NON-NLS-1$
		Integer errorId;
		if (errorIdObj instanceof Long) {
			Long l = (Long)errorIdObj;
			errorId = new Integer(l.intValue());
		}
		else {
			errorId = (Integer)errorIdObj; 
		}
		Long timestamp;
		try {
			// Read as a long; the timestamp line below is added only when this value is positive.
			timestamp = jsonErr.optLong("timestamp"); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IllegalStateException(e);			
		}

		
		List<Locale> l = getLocales();
		// Cause and error texts are looked up by errorId in the formatter's locales; either may be
		// null or empty, and then its line is skipped.
		String cause = ErrorMessageHelper.getCauseMessage(errorId, Collections.enumeration(l), getDataSourceLabel());
		String errMsg = ErrorMessageHelper.getErrorMessage(errorId, Collections.enumeration(l));
				
		// Output order is: heading, CRLF, a resource line naming the data source, then the
		// optional cause, error and timestamp lines. addErrorInfoAsHtml builds the same sequence
		// with <br> and .html keys, so keep the two methods in step.
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.errorinfo.text", //$NON-NLS-1$
				Collections.enumeration(l)), LIFECYCLE_QUERY_ENGINE));
		sb.append("\r\n");
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.resource.text", //$NON-NLS-1$
				Collections.enumeration(l)),getDataSource()));

		if (cause != null && !cause.isEmpty()) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.cause.text", //$NON-NLS-1$
					Collections.enumeration(l)),cause));
		}
		
		if (errMsg != null && !errMsg.isEmpty()) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.err.text", //$NON-NLS-1$
					Collections.enumeration(l)),errMsg));
		}
		
		// Passes getLocale() and timezoneOffset, either of which may be null, to DateUtil for
		// display.
		if (timestamp != null && timestamp > 0) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.ts.text", //$NON-NLS-1$
					Collections.enumeration(l)),DateUtil.getDisplayDateTime(timestamp, getLocale(), timezoneOffset)));		
		}
	}
	
	/**
	 * Get the error information with an HTML format
	 * @param sb
	 * @param err
	 */
	protected void addErrorInfoAsHtml(StringBuffer sb, String err) {
		
		// Same parsing and failure rules as addErrorInfoAsText; only the message keys and the <br>
		// separator differ.
		if (err == null || err.isEmpty()) {
			return;
		}
		
		JSONObject jsonErr = null;
		try {
			jsonErr = new JSONObject(err);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);			
		}
		
		Object errorIdObj = jsonErr.opt("errorId"); //$NON-NLS-1$
		Integer errorId;
		if (errorIdObj instanceof Long) {
			Long l = (Long)errorIdObj;
			errorId = new Integer(l.intValue());
		}
		else {
			errorId = (Integer)errorIdObj; 
		}
		Long timestamp;
		try {
			timestamp = jsonErr.optLong("timestamp"); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new IllegalStateException(e);			
		}

		
		List<Locale> l = getLocales();
		String cause = ErrorMessageHelper.getCauseMessage(errorId, Collections.enumeration(l), getDataSourceLabel());
		String errMsg = ErrorMessageHelper.getErrorMessage(errorId, Collections.enumeration(l));
				
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.errorinfo.html", //$NON-NLS-1$
				Collections.enumeration(l)), LIFECYCLE_QUERY_ENGINE));
		sb.append("<br>");
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.resource.html", //$NON-NLS-1$
				Collections.enumeration(l)),getDataSource()));

		if (cause != null && !cause.isEmpty()) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.cause.html", //$NON-NLS-1$
					Collections.enumeration(l)),cause));
		}
		
		if (errMsg != null && !errMsg.isEmpty()) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.err.html", //$NON-NLS-1$
					Collections.enumeration(l)),errMsg));
		}
		
		if (timestamp != null && timestamp > 0) {
			sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.ts.html", //$NON-NLS-1$
					Collections.enumeration(l)),DateUtil.getDisplayDateTime(timestamp, getLocale(), timezoneOffset)));		
	    }
	}	

	public final String getDataSource() {
		return this.dataSource;
	}

	public final String getDataSourceLabel() {
		return this.dataSourceLabel;
	}
	
	/**
	 * Get the text title string
	 */
	public String titleAsText() {		
		return this.content.titleAsText;
	}
	
	/**
	 * Get the html details string
	 */
	public String detailsAsHtml() {		
		return this.content.detailsAsHtml;
	}	
	
	/**
	 * Get the text details string
	 */	
	public String detailsAsText() {
		return this.content.detailsAsText;
	}
	
	
	/**
	 * Get the html details string for the status, with or without links
	 */	
	public String detailsAsHtmlForStatus(boolean includeLinks) {
		// Chooses between the two status variants stored in content; neither variant is built
		// here.
		if (includeLinks) {
			return this.content.detailsAsHtmlForStatusWithLinks;
		}
		else {
			return this.content.detailsAsHtmlForStatus;
		}
	}
	
	/**
	 * Get the text title string for the status
	 */	
	public String titleAsTextForStatus() {
		return this.content.titleAsTextForStatus;
	}
}
