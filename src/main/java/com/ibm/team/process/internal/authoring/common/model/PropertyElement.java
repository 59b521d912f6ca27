/*
 * Basic element that also holds the text found between its tags and serializes itself as a single
 * name-and-text line.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;

public class PropertyElement extends BasicElement {

    /**
     * This stays null until text arrives; the property builder appends each chunk of character
     * data to it.
     */
    private String textContent;

    protected PropertyElement(AbstractElement parent, String namespaceURI,
            String name, Attributes attributes) {
        super(parent, namespaceURI, name, attributes);
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    protected void toXML(String prefix, String lineDelimiter,
            String idAttribute, StringBuilder sb, boolean appendPrefix) {
        // TODO take into account the attributes, XML namespaces...
        // also beware of XML quoted values
        if (appendPrefix)
            sb.append(prefix);
        // Writes only the name and the text; for example, name title with text Plan gives
        // <title>Plan</title> followed by a newline.
        sb.append('<').append(getName()).append('>').append(getTextContent()).append("</").append(getName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
