package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates differences between 2 texts, returning an HTML string with ins and del tags indicating differences.
 * Difference algorithm is by token, not by character.
 * The intent of the ins and del tags is to show differences between the two texts.
 */
public class PlainTextDifferencer  {
	
	/**
	 * 
	 * @param oldText       the first string compared
	 * @param newText       the second string compared
	 * @param pm            progress monitor to check for cancellation
	 * @return formatted String describing the differences between the two input Strings
	 */
	public static String diff(String oldText, String newText, IProgressMonitor pm) {
		return diff(oldText, newText, pm, false);
	}
	
	/**
	 * 
	 * @param oldText          the first string compared
	 * @param newText          the second string compared
	 * @param pm               progress monitor to check for cancellation
	 * @param escapeHtmlChars  true if HTML entities should be escaped
	 * @return formatted String describing the differences between the two input Strings
	 */
	public static String diff(String oldText, String newText, IProgressMonitor pm, boolean escapeHtmlChars) {
		// A null text is treated as empty, so one null side reads as a pure insertion or deletion.
		if (oldText == null) {
			oldText = "";
		}
		if (newText == null) {
			newText = "";
		}
		// With either side empty there is nothing to align, so the token comparison is skipped.
		// The whole non-empty text goes into a single ins or del element, and two empty texts give
		// an empty string.
		if (oldText.length()==0 || newText.length()==0) {
			if (newText.length()>0) {
				String s = escapeHtmlChars?StringEscapeUtils.escapeHtml4(newText):newText;
				return new StringBuilder("<ins>").append(StringEscapeUtils.escapeHtml4(s)).append("</ins>").toString();
			} else if (oldText.length()>0) {
				String s = escapeHtmlChars?StringEscapeUtils.escapeHtml4(oldText):oldText;
				return new StringBuilder("<del>").append(StringEscapeUtils.escapeHtml4(s)).append("</del>").toString();
			} else {
				return "";
			}
		}
		
		StringBuilder result = new StringBuilder();
		TokenComparator l = new TokenComparator(oldText);
		TokenComparator r = new TokenComparator(newText);
		RangeDifference[] ranges = RangeComparatorLCS.findRanges(pm, l, r);
		for (int i = 0; i < ranges.length; ++i) {
			RangeDifference rangeDifference = ranges[i];
			// Only CHANGE and NOCHANGE produce output; ranges of any other kind add nothing.
			switch (rangeDifference.kind()) {
				// The old text comes before the new one, so a changed range reads as deleted
				// tokens followed by inserted tokens.
				case RangeDifference.CHANGE: {
					String s = l.getText(rangeDifference.leftStart(), rangeDifference.leftLength());
					s = escapeHtmlChars?StringEscapeUtils.escapeHtml4(s):s;
					result.append("<del>").append(StringEscapeUtils.escapeHtml4(s)).append("</del>");
					s = r.getText(rangeDifference.rightStart(), rangeDifference.rightLength());
					s = escapeHtmlChars?StringEscapeUtils.escapeHtml4(s):s;
					result.append("<ins>").append(StringEscapeUtils.escapeHtml4(s)).append("</ins>");
					break;
				}
				case RangeDifference.NOCHANGE: {
					// Unchanged ranges are taken from the old text only.
					String s = l.getText(rangeDifference.leftStart(), rangeDifference.leftLength());
					s = escapeHtmlChars?StringEscapeUtils.escapeHtml4(s):s;
					result.append(StringEscapeUtils.escapeHtml4(s));
					break;
				}
			}				
		}
		return result.toString();
	}
}
