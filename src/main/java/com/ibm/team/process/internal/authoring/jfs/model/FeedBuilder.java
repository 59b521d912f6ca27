/*
 * Builds the root of an Atom query result. A feed element in the Atom namespace becomes a
 * FeedElement. Entry children go to the shared ResultEntryBuilder, updated children to the
 * property builder so their text is kept, and link children to the basic builder. All other
 * children go to the no-element builder.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class FeedBuilder extends AbstractElementBuilder {

	private static final ResultEntryBuilder resultEntryBuilder = new ResultEntryBuilder();

	public boolean handlesElement(String uri, String localName, String name) {
		if ("http://www.w3.org/2005/Atom".equals(uri) && localName.equals("feed")) {
			return true;
		}
		return false;
	}

	protected AbstractElement createElement(AbstractElement current, String uri, String localName, Attributes attributes) {
		return new FeedElement(current, uri, localName, attributes);
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName,
			String name, Attributes attributes, BuildContext context)
			throws SAXParseException {
		// Checked before the Atom name tests, so an Atom entry is never mistaken for some other
		// child.
		if (resultEntryBuilder.handlesElement(uri, localName, name)) {
			return resultEntryBuilder;
		}
		if ("http://www.w3.org/2005/Atom".equals(uri)) {
			if (localName.equals("updated")) {
				// FeedElement casts the updated child to PropertyElement, which holds only because
				// this builder creates it.
				return PropertyElementBuilder.INSTANCE;
			}
			if (localName.equals("link")) {
				return BasicElementBuilder.INSTANCE;
			}
		}
		return BasicElementBuilder.noElementBuilder;
	}
}
