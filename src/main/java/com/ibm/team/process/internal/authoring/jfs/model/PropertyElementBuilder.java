/*
 * Builds leaf elements whose character data is kept as text. Each element it starts becomes a
 * PropertyElement, and each characters callback appends to that element's text. It accepts any
 * element name, and its shared INSTANCE is what the other builders return for text-bearing
 * children.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class PropertyElementBuilder extends AbstractElementBuilder {

	public PropertyElementBuilder() {
		super();
	}

	public static final PropertyElementBuilder INSTANCE = new PropertyElementBuilder(); 
	
	public boolean handlesElement(String uri, String localName, String name) {
		return true;
	}

	@Override
	protected AbstractElement createElement(AbstractElement current, String uri,
			String localName, Attributes attributes) {
		return new PropertyElement(current, uri, localName, attributes);
	}

	@Override
	public void characters(char[] buf, int start, int count,
			BuildContext context) throws SAXParseException {
		// Text goes to the context's current element only if that is a PropertyElement; otherwise
		// the parent class handles it.
		AbstractElement currentElement = context.getCurrentModelElement();
		if (currentElement instanceof PropertyElement) {
			PropertyElement propElement = (PropertyElement)currentElement;
			String data = new String(buf, start, count);
			if (data.length() > 0) {
				// SAX may split one text node across several callbacks, so pieces are joined: "ab"
				// then "cd" gives "abcd". Whitespace is kept, and zero-length chunks leave the
				// text null.
				String textContent = propElement.getTextContent();
				if (textContent == null) {
					textContent = data;
				} else {
					textContent = new StringBuilder(textContent).append(data).toString();
				}
				propElement.setTextContent(textContent);
			}
		} else {
			super.characters (buf, start, count, context);
		}
	}
}
