/*
 * Marks the differences between two texts with HTML-like tags. Both texts are split into tokens
 * and aligned by an LCS range search. Unchanged ranges are copied as they are, and changed ranges
 * become "<del>old</del><ins>new</ins>". Escaping applies only to the text pieces, never to the
 * tags. A null text is treated as empty.
 */
package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class PlainTextDifferencer {
	
	/**
	 * This overload delegates without escaping, so characters such as "<" in either text pass
	 * through raw.
	 */
	public static String diff(String oldText, String newText, IProgressMonitor pm) {
		return diff(oldText, newText, pm, false); 
	}
	
	public static String diff(String oldText, String newText, 
			IProgressMonitor pm, boolean escapeHtmlChars) {
		if(oldText == null) {
			oldText = ""; //$NON-NLS-1$ 
		}
		if(newText == null) {
			newText = ""; //$NON-NLS-1$
		}
		// When either side is empty, no tokenizing happens. For example, old "" and new "abc"
		// gives "<ins>abc</ins>", and two empty texts give "".
		if (oldText.length() == 0 || newText.length() == 0) {
			if (newText.length() > 0) {
				if (escapeHtmlChars)
					newText = escapeHtml(newText);
				return new StringBuilder("<ins>")
						.append(newText)
						.append("</ins>").toString();
			}
			if (oldText.length() > 0) {
				if (escapeHtmlChars)
					oldText = escapeHtml(oldText);
				return new StringBuilder("<del>")
						.append(oldText)
						.append("</del>").toString();
			}
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		final TokenComparator l = new TokenComparator(oldText);
		final TokenComparator r = new TokenComparator(newText);

		// The progress monitor is passed straight to the range search.
		RangeDifference[] ranges = RangeComparatorLCS.findRanges(pm, l, r);
		for (int i = 0; i < ranges.length; i++) {
			final RangeDifference rangeDifference = ranges[i];
			// Ranges of any kind other than 0 or 2 add nothing to the output.
			switch (rangeDifference.kind()) {
				// unchanged range
				case 0:
					String leftText = l.getText(rangeDifference.leftStart(),
							rangeDifference.leftLength());
					if (escapeHtmlChars)
						leftText = escapeHtml(leftText);
					buffer.append(leftText);
					break;

				// changed range
				case 2:
					// The deletion of the left tokens is always written before the insertion of
					// the right tokens for the same range.
					leftText = l.getText(rangeDifference.leftStart(),
							rangeDifference.leftLength());
					if (escapeHtmlChars)
						leftText = escapeHtml(leftText);
					buffer.append("<del>").append(leftText).append("</del>");
					
					String rightText = r.getText(rangeDifference.rightStart(),
							rangeDifference.rightLength());
					if (escapeHtmlChars)
						rightText = escapeHtml(rightText);
					buffer.append("<ins>").append(rightText).append("</ins>");					
					break;

				default:
					break;
			}
		}
		return buffer.toString();
	}

	/**
	 * escapeHtml4 turns, for example, "<" into "&lt;" and "&" into "&amp;".
	 */
	private static String escapeHtml(String str) {
		return StringEscapeUtils.escapeHtml4(str);
	}
}
