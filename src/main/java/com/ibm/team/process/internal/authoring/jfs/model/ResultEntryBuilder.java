/*
 * Builds each Atom entry of a query result as a ResultEntryElement, then picks builders for its
 * children. Content goes to a shared ContentElementBuilder, link goes to the basic builder, and
 * everything else goes to BasicElementBuilder.noElementBuilder.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ResultEntryBuilder extends AbstractElementBuilder {

	private static final ContentElementBuilder contentElementBuilder = new ContentElementBuilder();

	public boolean handlesElement(String uri, String localName, String name) {
		if ("http://www.w3.org/2005/Atom".equals(uri) && localName.equals("entry")) {
			return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes) {
		return new ResultEntryElement(current, uri, localName, attributes);
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName,
			String name, Attributes attributes, BuildContext context)
			throws SAXParseException {
		if ("http://www.w3.org/2005/Atom".equals(uri)) {
			if (localName.equals("content")) {
				return contentElementBuilder;
			} else if (localName.equals("link")) {
				return BasicElementBuilder.INSTANCE;
			}
		}
		// Non-Atom children and Atom children other than content and link, such as an Atom title,
		// all end here.
		return BasicElementBuilder.noElementBuilder;
	}
}
