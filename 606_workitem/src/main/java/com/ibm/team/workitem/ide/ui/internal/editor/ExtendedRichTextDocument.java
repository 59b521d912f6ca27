/*
 * Wraps a styled document so that HTML is encoded on the way in and decoded on the way out.
 * replaceHTML and both getHTML overloads call the superclass. Markup is changed before it is
 * stored and after it is read back, so callers work with decoded HTML while the stored form stays
 * encoded.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.workitem.common.internal.util.ExtendedRichTextHandlers;

import org.eclipse.jface.text.BadLocationException;

public class ExtendedRichTextDocument extends StyledDocument {

    public int replaceHTML(int offset, int length, XMLString content) throws BadLocationException {

        return super.replaceHTML(offset, length, encodeRawHtml(content));
    }

    public XMLString getHTML() {

        return decodeRawHtml(super.getHTML());
    }

    public XMLString getHTML(int offset, int length) throws BadLocationException {

        return decodeRawHtml(super.getHTML(offset, length));
    }

    /**
     * Re-parses the markup with an encoding output handler and returns the HTML that handler
     * collects; decodeRawHtml does the same with the decoding handler.
     */
    private XMLString encodeRawHtml(XMLString value) {

        ExtendedRichTextHandlers.EncodingHtmlOutputHandler handler = new ExtendedRichTextHandlers.EncodingHtmlOutputHandler();
        XMLConverter.parseHTML(value, handler);
        return handler.getHTML();
    }

    private XMLString decodeRawHtml(XMLString value) {

        ExtendedRichTextHandlers.DecodingHtmlOutputHandler handler = new ExtendedRichTextHandlers.DecodingHtmlOutputHandler();
        XMLConverter.parseHTML(value, handler);
        return handler.getHTML();
    }
}
