/*
 * Handles the presentation element in the namespace it checks, producing BasicElement nodes
 * through the inherited createElement.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class DescriptionPresentationBuilder extends BasicElementBuilder {
	private final static SectionPresentationBuilder sectionPresentationBuilder = new SectionPresentationBuilder();

	public boolean handlesElement(String uri, String localName, String name) {
		if ("presentation".equals(localName) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else {
			return false;
		}
	}

	public AbstractElementBuilder childStart(String uri, String localName, String name,
			Attributes attributes, BuildContext context) throws SAXParseException {
		// Section children go to one shared SectionPresentationBuilder. Any other child falls
		// through to the base childStart, which throws a ModelParsingException naming the tag.
		if (sectionPresentationBuilder.handlesElement(uri, localName, name)) {
			return sectionPresentationBuilder;
		} else {
			return super.childStart(uri, localName, name, attributes, context);
		}
	}
}
