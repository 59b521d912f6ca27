/*
 * Builder for section elements used during SAX parsing. handlesElement accepts only an element
 * named section in the authoring namespace. childStart hands each field child in that namespace to
 * the shared INSTANCE builder, and other children go to the inherited handling.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class SectionPresentationBuilder extends BasicElementBuilder {

	public SectionPresentationBuilder() {
	}

	@Override
	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("section") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes,
			BuildContext context) throws SAXParseException {
		if (localName.equals("field") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return INSTANCE;
		} else {
			return super.childStart(uri, localName, name, attributes, context);
		}
	}

}
