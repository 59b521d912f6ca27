/*
 * Marks formatted dates in HTML with comment markers that carry the RFC 3339 universal time, so
 * the dates can later be re-rendered or stripped. formatDate builds the wrapper
 * <!--EmbeddedDateStart_{time}-->{text}<!--EmbeddedDateEnd-->. resolveEmbeddedDates replaces each
 * whole wrapper with the time formatted for the JVM's defaults. removeEmbeddedDates drops only the
 * two markers. Both readers return the input unchanged when a wrapper is incomplete.
 */
package com.ibm.team.workitem.common.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public class EmbeddedDateUtils { 
	private static final String EMBEDDED_DATE_START="EmbeddedDateStart_"; //$NON-NLS-1$
	private static final String EMBEDDED_DATE_END="EmbeddedDateEnd"; //$NON-NLS-1$
	
	private static final String COMMENT_START = "<!--"; //$NON-NLS-1$
	private static final String COMMENT_END = "-->"; //$NON-NLS-1$
	
	private static final String DATE_PREFIX = COMMENT_START + EMBEDDED_DATE_START;
	private static final String DATE_SUFFIX = COMMENT_START + EMBEDDED_DATE_END + COMMENT_END;
	
	/**
	 * Converts embedded dates in the HTML to the local native format respecting the JVM's time zone setting.
	 */
	public static String resolveEmbeddedDates(String html) {
		if (html == null) {
			return html;
		}
		int startOfEmbeddedDate = 0;
		int endOfEmbeddedDate = 0;
		// Medium date with short time, created once per call and reused for every wrapper.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		StringBuffer sb = new StringBuffer();
		do {
		    // endOfEmbeddedDate holds where the previous closing marker starts (0 before the first
		    // match), so the search resumes there and the copied text skips DATE_SUFFIX.
		    startOfEmbeddedDate = html.indexOf(DATE_PREFIX, endOfEmbeddedDate);
		    if (startOfEmbeddedDate < 0) {
		    	// no more embedded dates found
		    	if (endOfEmbeddedDate > 0) {
		    		sb.append(html.substring(endOfEmbeddedDate + DATE_SUFFIX.length()));
		    	} else {
		    		sb.append(html.substring(endOfEmbeddedDate));
		    	}
		    	break;
		    } else {
		    	if (endOfEmbeddedDate > 0) {
		    		sb.append(html.substring(endOfEmbeddedDate + DATE_SUFFIX.length(), startOfEmbeddedDate));
		    	} else {
		    		sb.append(html.substring(endOfEmbeddedDate, startOfEmbeddedDate));
		    	}
		    }
		    		    
		    // The first "-->" after the prefix closes the opening marker, so the timestamp lies
		    // between them; a missing marker discards any output built so far.
		    int endOfUniversalDate = html.indexOf(COMMENT_END, startOfEmbeddedDate);
		    endOfEmbeddedDate = html.indexOf(DATE_SUFFIX, startOfEmbeddedDate);
		    if (endOfUniversalDate < 0 || endOfEmbeddedDate < 0) {
		    	// invalid date embedding syntax -> stop processing return original html
		    	return html;
		    }
		    
		    int startOfUniversalDate = startOfEmbeddedDate + DATE_PREFIX.length();
		    // For <!--EmbeddedDateStart_T-->x<!--EmbeddedDateEnd--> this is T, and the old text x
		    // is replaced by the newly formatted date.
		    String universalTime = html.substring(startOfUniversalDate, endOfUniversalDate);
			Timestamp date;
			try {
				date = DateUtils.parseTimeRFC3339(universalTime);
			} catch (ParseException e) {
				// An unparsable timestamp also yields the original html, not a partial result.
				e.printStackTrace();
				return html;
			}
			String localDate = dateFormat.format(date);
			String formattedDate = htmlEscape(localDate);
		    sb.append(formattedDate);
		} while (true);
		
		return sb.toString();
	}
	
	/**
	 * Removes the embedded date markers from the html, keeping the formatted date text.
	 */
	public static String removeEmbeddedDates(String html) {
		if (html == null) {
			return html;
		}
		
		while (true) {
			// Searching from the start works because each pass removes one wrapper's markers,
			// which also makes the loop end.
			int startOfFirstComment = html.indexOf(DATE_PREFIX);
			if (startOfFirstComment < 0) {
				// no more embedded dates found
				return html;
			}
			
			int endOfFirstComment = html.indexOf(COMMENT_END, startOfFirstComment);
			if (endOfFirstComment < 0) {
				// ill formed 
				return html;
			}
			
			int startOfSecondComment = html.indexOf(DATE_SUFFIX, endOfFirstComment);
			if (startOfSecondComment < 0) {
				// ill formed 
				return html;
			}
			
			int endOfSecondComment = html.indexOf(COMMENT_END, startOfSecondComment);
			if (endOfSecondComment < 0) {
				// ill formed 
				return html;
			}
			// Keeps the text between the markers, e.g.
			// a<!--EmbeddedDateStart_T-->D<!--EmbeddedDateEnd-->b becomes aDb.
			html = html.substring(0, startOfFirstComment) + html.substring(endOfFirstComment + COMMENT_END.length(), startOfSecondComment) + html.substring(endOfSecondComment + COMMENT_END.length());
		}
	}
	
	/**
	 * A null date gives an empty string; otherwise the shown text is escaped before wrapping.
	 */
	public static String formatDate(Date date, DateFormat formatter, LocalizationContext lc) {
		if (date != null) {
			String formattedDate = htmlEscape(formatter.format(date));
			String universalTime = DateUtils.formatTimeRFC3339(date);
			String wrappedDate = (new StringBuilder()).append(COMMENT_START).append(EMBEDDED_DATE_START).append(universalTime).append(COMMENT_END).append(formattedDate).append(COMMENT_START).append(EMBEDDED_DATE_END).append(COMMENT_END).toString();
			return wrappedDate;
		} else {
			return "";
		}
	}

	private static String htmlEscape(String localDate) {
		XMLString xmlString = XMLString.createFromPlainText(localDate);
		return xmlString.getXMLText(); 
	}
}
