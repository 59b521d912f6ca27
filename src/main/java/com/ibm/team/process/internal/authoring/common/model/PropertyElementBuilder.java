package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Fallback builder that accepts any element and stores it as a PropertyElement holding text.
 */
public class PropertyElementBuilder extends AbstractElementBuilder {

    public static final PropertyElementBuilder INSTANCE = new PropertyElementBuilder();

    @Override
    public boolean handlesElement(String uri, String localName, String name) {
        return true;
    }

    @Override
    protected AbstractElement createElement(AbstractElement current, String uri,
            String localName, Attributes attributes) {
		return new PropertyElement(current, uri, localName, attributes);
    }

    /**
     * Handles the characters of an element by appending them to the text
     * content of the current property element.
     *
     * @param buf The characters as char array
     * @param start The start position in the character array
     * @param count The number of characters to use from the character array
     */
    @Override
    public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
        AbstractElement currentElement = context.getCurrentModelElement();
        if (currentElement instanceof PropertyElement) {
            PropertyElement propElement = (PropertyElement)currentElement;
            // SAX may split one text run across several calls, so the pieces are joined; e.g. "ab"
            // then "cd" gives "abcd". Empty pieces leave the content unchanged, so an element with
            // no text keeps null.
            String data = new String(buf, start, count);
            if (data.length() > 0) {
                String textContent = propElement.getTextContent();
                if (textContent == null)
                    textContent = data;
                else
                    textContent = textContent + data;
                propElement.setTextContent(textContent);
            }
        } else
            super.characters(buf, start, count, context);
    }

}
