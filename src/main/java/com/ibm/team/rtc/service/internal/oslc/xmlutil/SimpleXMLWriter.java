package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A simple XML writer that supports outputting the XMLDocument tree of XML elements, attributes and
 * text CDATA
 */
public final class SimpleXMLWriter implements Closeable {

    /**
     * Spaces per nesting level; attributes are indented one step beyond their own element.
     */
    private static final int INDENT_AMOUNT = 3;
    private final PrintWriter writer;
    /**
     * Current depth in spaces, raised before an element's children and lowered again after them.
     */
    private int indentLevel;

    /**
     * Create a simple XMl writer to support writing an XML Document
     * 
     * @param writer the write to use (not {@code null})
     */
    public SimpleXMLWriter(Writer writer) {
        // PrintWriter does not throw on write failures; errors only show through checkError.
        this.writer = new PrintWriter(writer);
    }

    /**
     * Write an XML Document to the writer
     * 
     * @param document the document to write (not {@code null})
     */
    public void writeDocument(XMLDocument document) {

        // Prolog
        writeProlog();

        // Root element with its attributes and content
        writeElement(document.getRootElement());

        // Flushes so the whole document reaches the underlying writer even if close is never
        // called.
        writer.flush();
    }

    @Override
    public void close() throws IOException {
        // Also closes the writer passed to the constructor.
        this.writer.close();
    }

    /**
     * Write the prolog
     */
    private void writeProlog() {
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
    }

    /**
     * Write an XML element
     * @param element the element
     */
    private void writeElement(XMLElement element) {

        // Start of element
        this.writer.println();
        // Every element starts on its own line, including the root right after the prolog.
        writeIndent(this.indentLevel);
        this.writer.print('<');
        writeName(element.getElementName());

        // attributes
        for (XMLAttribute attribute : element.getAttributes()) {
            // Each attribute goes on its own line, e.g. "<oslc:Foo" then "   x=\"1\"" below it.
            this.writer.println();
            writeIndent(this.indentLevel + INDENT_AMOUNT);
            writeAttribute(attribute);
        }

        // Elements with no content become self-closing, e.g. "<oslc:Foo/>".
        if (!element.getContents().isEmpty()) {

            // close start tag
            this.writer.print('>');
            
            // process content children
            this.indentLevel += INDENT_AMOUNT;
            // Children are written at the raised depth; nested elements raise it further in turn.
            for (XMLContent content : element.getContents()) {
                writeContent(content);
            }
            // Must be restored before the end tag so it lines up with the start tag.
            this.indentLevel -= INDENT_AMOUNT;
            
            // end tag
            this.writer.println();
            writeIndent(this.indentLevel);
            this.writer.print("</"); //$NON-NLS-1$
            writeName(element.getElementName());
            this.writer.print('>');
            
        } else {

            // No children, so close entire element
            this.writer.print("/>"); //$NON-NLS-1$
        }

    }

    /**
     * Write some indent before a new line (excluding a new line)
     * @param indentLevel the number of characters to indent
     */
    private void writeIndent(int indentLevel) {
        for(int i = 0; i < indentLevel; i++) {
            this.writer.write(' ');
        }
    }

    /**
     * Write XML content
     * @param content the content to write
     */
    private void writeContent(XMLContent content) {
        if (content instanceof XMLElement) {
            writeElement((XMLElement)content);
        } else {
            // Anything that is not an XMLElement is cast to XMLCDATA; any other XMLContent type
            // throws ClassCastException.
            writeCDATA((XMLCDATA)content);
        }
    }

    /**
     * Write some XML text CDATA
     * @param cdata CDATA to write
     */
    private void writeCDATA(XMLCDATA cdata) {
        this.writer.println();
        // Text sits one space deeper than the child depth; the newline and spaces become part of
        // the written text.
        writeIndent(this.indentLevel + 1);
        writeText(cdata.getText());
    }

    /**
     * Write a string of text as text within the XML document
     * @param text the text
     */
    private void writeText(String text) {
        // All five special characters are escaped, so the same routine serves element text and
        // double-quoted attribute values, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null
        // text throws.
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
            case '&':
                this.writer.print("&amp;"); //$NON-NLS-1$
                break;
            case '<':
                this.writer.print("&lt;"); //$NON-NLS-1$
                break;
            case '>':
                this.writer.print("&gt;"); //$NON-NLS-1$
                break;
            case '"':
                this.writer.print("&quot;"); //$NON-NLS-1$
                break;
            case '\'':
                this.writer.print("&apos;"); //$NON-NLS-1$
                break;
            default:
                this.writer.print(c);
                break;
            }
        }
    }

    /**
     * Write an XML attribute with its value
     * @param attribute the attribute
     */
    private void writeAttribute(XMLAttribute attribute) {
        writeName(attribute.getAttributeName());
        this.writer.print('=');
        writeAttributeValue(attribute.getAttributeValue());
    }

    /**
     * Write XML attribute value
     * @param attributeValue the value to write (not {@code null})
     */
    private void writeAttributeValue(XMLAttributeValue attributeValue) {
        // Double quotes are safe here because writeText escapes '"' inside the value.
        this.writer.print('"');
        writeText(attributeValue.getText());
        this.writer.print('"');
    }

    /**
     * Write an XML element/attribute name
     * @param elementName the name of the element or attribute (not {@code null})
     */
    private void writeName(XMLName elementName) {
        // Printed verbatim with no escaping, so the name must already be a legal prefixed XML
        // name.
        this.writer.print(elementName.getName());
    }
}
