/*
 * Parses HTML through the single-line handler, so inserted HTML loses line breaks and extended
 * markup before it replaces a range of the styled document.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.foundation.rcp.core.text.TextConverter;

import org.eclipse.jface.text.BadLocationException;

public class SingleLineStyledDocument extends StyledDocument {

    @Override
    public int replaceHTML(int offset, int length, XMLString content) throws BadLocationException {
        // The same offset goes to the handler and to replace, tying the featured text to its
        // insertion point.
        TextConverter.FeaturedText featuredText= fromHTML2FeaturedText(content, offset);
        return replace(offset, length, featuredText);
    }

    /**
     * Static, so callers can build single-line featured text without a document.
     */
    public static TextConverter.FeaturedText fromHTML2FeaturedText(XMLString content, int offset) {
        SingleLineFeaturedTextHandler handler= new SingleLineFeaturedTextHandler(offset);
        XMLConverter.parseHTML(content, handler);
        // The result is read only after parsing has passed every tag through the handler.
        return handler.getFeaturedText();           
    }

}
