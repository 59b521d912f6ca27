/*
 * Base class for metric formatters tied to one named data source. Subclasses fill the protected
 * FormattedContent holder, and the title and details accessors only return its fields, so content
 * must be set before any of them is called or they throw NullPointerException. Static helpers turn
 * error, skipped and processed counts into localized status strings, picking a singular or plural
 * message key. The two addErrorInfo methods parse a JSON error record and append resource, cause,
 * error and timestamp lines to the caller's buffer, one as plain text and one as HTML.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.metrics.AbstractMetricFormatter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.ErrorMessageHelper;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDataSourceMetricFormatter extends AbstractMetricFormatter {

	private static final Log logger = LogFactory.getLog(AbstractDataSourceMetricFormatter.class);
	/**
	 * Both are set once in the constructor and are never null or empty, because the constructor
	 * rejects such values.
	 */
	private final String dataSource,dataSourceLabel;

	/**
	 *	Derived classes create and populate the content to display
	 */
	protected static class FormattedContent {
		public String titleAsText;
		public String detailsAsHtml;
		public String detailsAsText;
		public String titleAsTextForStatus;
		public String detailsAsHtmlForStatus;
		/**
		 * Returned instead of detailsAsHtmlForStatus when detailsAsHtmlForStatus(true) is called.
		 */
		public String detailsAsHtmlForStatusWithLinks;
	}

	/**
	 * Counts of zero or less give an empty string and exactly 1 uses the singular key. Unlike the
	 * other two helpers, the raw long is passed to MessageFormat without a NumberFormat.
	 */
	public static String getErrorMessage(long errorCount, List<Locale> locales) {
		
		if(errorCount<1) return "";
	
		if(errorCount==1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.errors.single.html.status", locales), errorCount);
		} else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.errors.html.status", locales), errorCount);
		}

	}
	
	public static String getSkippedMessage(long skippedCount, List<Locale> locales) {

		// Uses the first locale in the list, or the JVM default when the list is null or empty;
		// under Locale.US, 1234 becomes "1,234".
		NumberFormat nf = (locales!=null && locales.size()>0)?NumberFormat.getInstance(locales.get(0)):NumberFormat.getInstance();
		
		if(skippedCount<1) return "";

		// The singular message receives the raw count, so only the plural branch uses nf.
		if(skippedCount==1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.single.html.status", locales), skippedCount);
		} else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.skipped.html.status", locales), nf.format(skippedCount));
		}
		
	}
		
	public static String getProcessedMessage(long processedCount, boolean showZeroCount, List<Locale> locales) {
		
		NumberFormat nf = (locales!=null && locales.size()>0)?NumberFormat.getInstance(locales.get(0)):NumberFormat.getInstance();

		// With showZeroCount true, a count of 0 is not skipped and falls to the plural branch,
		// which formats "0".
		if(!showZeroCount&&processedCount<1) return "";
		
		if(processedCount==1) {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.processed.single.html.status", locales), nf.format(processedCount));
		} else {
			return MessageFormat.format(Messages.getClientString("metrics.formatter.processed.html.status", locales), nf.format(processedCount));
		}
		
	} 

	/**
	 * Stays null until a subclass assigns it; every content accessor below dereferences it.
	 */
	protected FormattedContent content = null;
	
	/**
	 * Holds the last non-null locale in the list, or null if there is none. It is used only for
	 * timestamp display.
	 */
	private Locale locale = null;
	private final String rootUrl;
	
	public AbstractDataSourceMetricFormatter(final String key, final String dataSource, final String dataSourceLabel, JSONObject metricJson, final String rootUrl, final List<Locale> locales) {
		super(key, metricJson,locales);
		this.rootUrl = rootUrl;
		if(locales!=null) {
			// The loop keeps overwriting, so the last non-null entry wins: [fr, null, de] gives
			// de. This differs from the static helpers, which take the first entry.
			for(Locale locale : locales) {
				if(locale!=null) {
					this.locale = locale;
				}
			}
		}
		// Validation runs only after the superclass constructor and the locale loop have already
		// completed.
		if(dataSource==null||dataSource.isEmpty()) {
			throw new IllegalArgumentException("dataSource can not be null or empty");
		}
		if(dataSourceLabel==null||dataSourceLabel.isEmpty()) {
			throw new IllegalArgumentException("dataSourceLabel can not be null or empty");
		}
		this.dataSource = dataSource;
		this.dataSourceLabel = dataSourceLabel;
	}

	protected Locale getLocale() {
		return this.locale;
	}

	protected String getRootUrl() {
		return this.rootUrl;
	}

	/**
	 * Does nothing for a null or empty errorInfo. If parsing throws IOException, the error is
	 * logged at debug level and the buffer is left untouched.
	 */
	protected void addErrorInfoAsText(StringBuffer sb, final String errorInfo) {

		if(errorInfo==null || errorInfo.isEmpty()) {
			return;
		}

		JSONObject json = null;

		try {
			json = JSONObject.parse(new StringReader(errorInfo));
		} catch(IOException e) {
			logger.debug(e);
			return;
		}

		// The parser may return errorId as a Long or an Integer, and a Long is narrowed with
		// intValue. A missing key leaves errorId null, and any other type throws
		// ClassCastException.
		Object error =  json.get("errorId");
		Integer errorId = null;
		if(error instanceof Long) {
			Long eid = (Long)error;
			errorId = new Integer(eid.intValue());
		} else {
			errorId = (Integer) error;
		}

		// The timestamp line is appended only when this value is present and positive.
		Long ts = (Long) json.get("timestamp");

		// The cause text is built with the data source label, while the resource line uses the
		// data source itself.
		String causeMsg   = ErrorMessageHelper.getCauseMessage(errorId, this.getLocales(), this.getDataSourceLabel());
		String errorMsg   = ErrorMessageHelper.getErrorMessage(errorId, this.getLocales());

		sb.append(Messages.getClientString("metrics.formatter.errorinfo.text", this.getLocales()));
		sb.append("\r\n");
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.resource.text", this.getLocales()), this.getDataSource()));

		if(causeMsg != null && ! causeMsg.isEmpty()) {
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.cause.text", this.getLocales()), causeMsg));
		}

		if(errorMsg != null && ! errorMsg.isEmpty()) {
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.err.text", this.getLocales()), errorMsg));
		}

		if(ts != null && ts > 0) {
		  // Formatted with the single field locale, while the message templates are looked up with
		  // the whole locale list.
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.ts.text", this.getLocales()), DateUtil.getDisplayDateTime(ts, locale)));
		}

	}
	
	/**
	 * HTML counterpart of addErrorInfoAsText, with the same parsing and conditions. It uses the
	 * .html message keys and puts a <br> after the header instead of CRLF.
	 */
	protected void addErrorInfoAsHtml(StringBuffer sb, final String errorInfo) {

		if(errorInfo==null || errorInfo.isEmpty()) {
			return;
		}

		JSONObject json = null;

		try {
			json = JSONObject.parse(new StringReader(errorInfo));
		} catch(IOException e) {
			logger.debug(e);
			return;
		}

		Object error =  json.get("errorId");
		Integer errorId = null;
		if(error instanceof Long) {
			Long eid = (Long)error;
			errorId = new Integer(eid.intValue());
		} else {
			errorId = (Integer) error;
		}

		Long ts = (Long) json.get("timestamp");

		String causeMsg   = ErrorMessageHelper.getCauseMessage(errorId, this.getLocales(), this.getDataSourceLabel());
		String errorMsg   = ErrorMessageHelper.getErrorMessage(errorId, this.getLocales());

		sb.append(Messages.getClientString("metrics.formatter.errorinfo.html", this.getLocales()));
		sb.append("<br>");
		sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.resource.html", this.getLocales()), this.getDataSource()));

		if(causeMsg != null && ! causeMsg.isEmpty()) {
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.cause.html", this.getLocales()), causeMsg));
		}

		if(errorMsg != null && ! errorMsg.isEmpty()) {
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.err.html", this.getLocales()), errorMsg));
		}

		if(ts != null && ts > 0) {
		  sb.append(MessageFormat.format(Messages.getClientString("metrics.formatter.ts.html", this.getLocales()), DateUtil.getDisplayDateTime(ts, locale)));
		}

	}
	
	public final String getDataSource() {
		return this.dataSource;
	}
	
	public final String getDataSourceLabel() {
		return this.dataSourceLabel;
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
	 * Selects the linked or the plain HTML status variant; both come from content, which must
	 * already be set.
	 */
	public String detailsAsHtmlForStatus(boolean createLinks) {
		return createLinks?content.detailsAsHtmlForStatusWithLinks:content.detailsAsHtmlForStatus;
	}

	public String titleAsTextForStatus() {
		return content.titleAsTextForStatus;
	}

}
