/*
 * Finds each match of a subclass-supplied regular expression in a text and turns it into a
 * DetectedLink with the match offset, its length, a subclass-built URL and a resource-link flag.
 * detectLinks gets the compiled regex from getRegex, which first lets spaces in getPattern also
 * match non-breaking spaces, then calls exec repeatedly to collect links in text order.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

public abstract class RegexTextLinkDetector extends DojoObject implements ITextLinkDetector {

    public DetectedLink[] detectLinks(String text) {
        DetectedLink[] links = JSArrays.create();
        
        JSRegExp regex = getRegex();
        // Global mode makes each exec resume after the previous match; without it exec would keep
        // returning the first match and the loop would never end.
        regex.global = true;
        String[] match;
        while ((match = regex.exec(text)) != null) {
            int index = (Integer) Properties.getProperty(match, "index"); //$NON-NLS-1$
            JSArrays.push(links, _getLink(index, match), new DetectedLink[0]);
        }
        
        return links;
    }

    protected DetectedLink _getLink(int index, String[] match) {
        return new DetectedLink().index(index).length(match[0].length()).url(getUrl(match)).isResourceLink(isResourceLink(match));
    }

    protected boolean isResourceLink(String[] match) {
        return true;
    }

    protected String getPreviewUrl(String[] match) {
        return getUrl(match);
    }

    public JSRegExp getRegex() {
        return new JSRegExp(_getWhiteSpaceAwarePattern(), "gi"); //$NON-NLS-1$
    }
    
    /*
     * Lets each space in the pattern match a normal or a non-breaking space.
     */    
    protected String _getWhiteSpaceAwarePattern() {
    	return JSStrings.replace(getPattern(), new JSRegExp(" ", "gi"), "[ \u00a0]"); //$NON-NLS-1$
    }

    public abstract String getPattern();

    public abstract String getUrl(String[] match);
    
    
}
