/*
 * Turns HTML tags into featured text for a single line. Line breaks and tags the rich text helper
 * flags as extended become nothing, and other tags go to the base handler.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;
import com.ibm.team.foundation.rcp.core.internal.text.FeaturedTextHandler;
import com.ibm.team.workitem.common.internal.util.RichTextHelper;

/**
 * Featured text handler that drops line breaks and extended rich text markup.
 */
public class SingleLineFeaturedTextHandler extends FeaturedTextHandler {

    private static final String EMPTY_STRING= ""; //$NON-NLS-1$
    
    public SingleLineFeaturedTextHandler(int offset) {
        super(offset);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.foundation.rcp.core.internal.text.FeaturedTextHandler#substituteHtml(java.lang.String)
     */
    @Override
    public String substituteHtml(String htmlTag) {
        // The bare tag name feeds both tests below, while the extended check also sees the whole
        // tag.
        String htmlTagName= HTML2TextReader.tagName(htmlTag);
        if (RichTextHelper.isExtendedRichText(htmlTagName, htmlTag) || "br".equals(htmlTagName)) {//$NON-NLS-1$
            // An empty substitution drops the tag, so no line break reaches the text.
            return EMPTY_STRING;
        }
        return super.substituteHtml(htmlTag);
    }
    
}
