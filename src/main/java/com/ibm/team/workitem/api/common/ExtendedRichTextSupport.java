package com.ibm.team.workitem.api.common;

/**
 * Shared allow-lists for rich-text markup. Interface arrays are implicitly public static final,
 * but their elements can still be written, so no caller should assign into them.
 */
public interface ExtendedRichTextSupport {

	/**
	 * Holds one element rather than none, so a length check on it gives 1, not 0.
	 */
	String[] NO_HTML_TYPES = { "" };

    /**
     * An array containing HTML types representing the HTML attribute "type".
     */
    String[] TYPES = { "html" }; //$NON-NLS-1$
    
    
    /**
     * An array containing tags that are allowed
     */
    String[] TAGS = { "caption", //$NON-NLS-1$
                      "del", //$NON-NLS-1$
                      "li", //$NON-NLS-1$
                      "ol", //$NON-NLS-1$
                      "ul", //$NON-NLS-1$
                      "s", //$NON-NLS-1$
                      "strike", //$NON-NLS-1$
                      "u", //$NON-NLS-1$
                      "span", //$NON-NLS-1$
                      "p", //$NON-NLS-1$
                      "div", //$NON-NLS-1$
                      "hr",  //$NON-NLS-1$
                      "img", //$NON-NLS-1$
                      "table", //$NON-NLS-1$
                      "tbody", //$NON-NLS-1$
                      "td", //$NON-NLS-1$
                      "th", //$NON-NLS-1$
                      "thead", //$NON-NLS-1$
                      "tr" //$NON-NLS-1$
                    }; //$NON-NLS-1$
    
    /**
     * An array containing non-extended-rich-text tags that are allowed
     */
    String[] NON_ERT_TAGS = { "b", //$NON-NLS-1$
                              "strong", //$NON-NLS-1$
                              "i", //$NON-NLS-1$
                              "em", //$NON-NLS-1$
                              "a", //$NON-NLS-1$
                              "br"  //$NON-NLS-1$
                            }; //$NON-NLS-1$
    
    /** An array on attributes that can be in HTML **/
    String[] ATTRIBUTES = {
        "style", //$NON-NLS-1$
        "src", //$NON-NLS-1$
        "alt", //$NON-NLS-1$
    }; //$NON-NLS-1$

}
