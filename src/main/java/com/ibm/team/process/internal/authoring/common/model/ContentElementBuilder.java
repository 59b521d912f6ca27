/*
 * Builds PropertyElement nodes for any element and keeps nesting. Children in the SPARQL results
 * namespace are handled by this same builder; all others go to noElementBuilder, which ignores
 * their text.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ContentElementBuilder extends PropertyElementBuilder {

	public boolean handlesElement(String uri, String localName, String name) {
		return true;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName,
            Attributes attributes) {
        return new PropertyElement(current, uri, localName, attributes);
    }

	public AbstractElementBuilder childStart(String uri, String localName, String name,
			Attributes attributes, BuildContext context) throws SAXParseException {
		if ("http://www.w3.org/2005/sparql-results#".equals(uri)) { //$NON-NLS-1$
			return this;
		}
		return BasicElementBuilder.noElementBuilder;
	}

}
