package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compare two strings - this is designed for single word style plain text fields like title and may not perform as
 * well on more complex strings.
 */
@SuppressWarnings("restriction")
public class PlainTextDifferencer {
	
	/**
	 * Same as the four-argument form, without HTML escaping.
	 */
	public static String diff(String oldText, String newText, IProgressMonitor pm) {
		return diff(oldText, newText, pm, false);
	}

   /**
    * Output is the unchanged text, with removed text in del tags and added text in ins tags. If
    * one side is empty, the whole other side is wrapped. Example with escaping: old "" and new
    * "a<b" give "<ins>a&lt;b</ins>".
    */
   public static String diff(String oldText, String newText, IProgressMonitor pm, boolean escapeHtmlChars) {

        oldText = (oldText == null ? "" : oldText);
    	newText = (newText == null ? "" : newText);
    	
    	// An LCS run is only needed when both sides have text.
    	if (oldText.length() == 0 || newText.length() == 0)
    	{
    		if (newText.length() > 0)
    		{
    			String sanitizedString = escapeHtmlChars ? StringEscapeUtils.escapeHtml4(newText) : newText;
    			String ret = new StringBuilder("<ins>") //$NON-NLS-1$
					.append(sanitizedString)
					.append("</ins>").toString(); //$NON-NLS-1$
    			return ret;
    		}
    		else if (oldText.length() > 0)
    		{
    			String sanitizedString = escapeHtmlChars ? StringEscapeUtils.escapeHtml4(oldText) : oldText;
    			String ret = new StringBuilder("<del>") //$NON-NLS-1$
    				.append(sanitizedString)
    				.append("</del>").toString(); //$NON-NLS-1$
    			return ret;
    		}
    		else
    		{
    			// both are 0 length
    			return ""; //$NON-NLS-1$
    		}
    	}
    	
        StringBuilder result = new StringBuilder();

        TokenComparator leftTokens = new TokenComparator(oldText);
        TokenComparator rightTokens = new TokenComparator(newText);

        // Ranges come back in order, so appending them in sequence rebuilds the text.
        RangeDifference[] ranges = RangeComparatorLCS.findRanges(pm, leftTokens, rightTokens);

        for(int i=0;i<ranges.length; i++) {

            RangeDifference rangeDifference = ranges[i];
            String textDiff;
            String sanitizedString;

            switch (rangeDifference.kind()) {
                case 2:
                    // changed range: the left hand side is marked deleted, then the right hand side inserted
                    textDiff = leftTokens.getText(rangeDifference.leftStart(), rangeDifference.leftLength());
                    // An empty side is skipped, so a pure insertion or deletion yields a single
                    // tag and never an empty pair.
                    if(!textDiff.isEmpty()) {
                        sanitizedString = escapeHtmlChars ? StringEscapeUtils.escapeHtml4(textDiff) : textDiff;
                        result.append("<del>")	//$NON-NLS-1$
                        	.append(sanitizedString)
                        	.append("</del>");  //$NON-NLS-1$
                    }

                    textDiff = rightTokens.getText(rangeDifference.rightStart(), rangeDifference.rightLength());
                    if(!textDiff.isEmpty()) {
                        sanitizedString = escapeHtmlChars ? StringEscapeUtils.escapeHtml4(textDiff) : textDiff;
                        result.append("<ins>")	  //$NON-NLS-1$
                        	.append(sanitizedString)
                        	.append("</ins>");   //$NON-NLS-1$
                    }
                    break;
                case 0:
                    // unchanged range: copy the left hand side text as is
                    textDiff = leftTokens.getText(rangeDifference.leftStart(), rangeDifference.leftLength());
                    sanitizedString = escapeHtmlChars ? StringEscapeUtils.escapeHtml4(textDiff) : textDiff;
                    result.append(sanitizedString);
                    break;
                // Range kinds other than changed and unchanged add nothing to the output.
                default:
                    break;
            }
        }
        return result.toString();
    }

}
