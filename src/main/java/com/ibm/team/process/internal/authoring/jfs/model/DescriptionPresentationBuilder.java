/*
 * Accepts only "presentation" elements in the jtp 0.6 namespace. Child elements that the section
 * builder handles are sent to it, and any other child reaches the base childStart, which throws a
 * ModelParsingException.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class DescriptionPresentationBuilder extends BasicElementBuilder {

	/**
	 * One static instance is shared by every instance of this builder.
	 */
	static final private SectionPresentationBuilder sectionPresentationBuilder = new SectionPresentationBuilder();

	public boolean handlesElement(String namespaceURI, String localName, String qName) {
		if ("presentation".equals(localName) && ("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(namespaceURI))) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else {
			return false;
		}
	}

	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		if (sectionPresentationBuilder.handlesElement(namespaceURI, localName, qName)) {
			return sectionPresentationBuilder;
		}
		return super.childStart(namespaceURI, localName, qName, attributes, context);
	}
}
