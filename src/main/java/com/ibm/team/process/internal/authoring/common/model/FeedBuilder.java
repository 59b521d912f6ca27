/*
 * Builds an Atom feed into a FeedElement and chooses which children become model nodes: result
 * entries, updated and link. Everything else is routed to noElementBuilder, which ignores its
 * text.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class and its subclasses are used to build {@link IQueryResult.IFeed} objects from SAX events.
 */
public class FeedBuilder extends AbstractElementBuilder {
	private final static ResultEntryBuilder resultEntryBuilder = new ResultEntryBuilder();
	
	public boolean handlesElement(String uri, String localName, String name) {
		if ("http://www.w3.org/2005/Atom".equals(uri) && localName.equals("feed")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else {
			return false;
		}
	}
	
    protected AbstractElement createElement(AbstractElement current, String uri, String localName,
            Attributes attributes) {
        return new FeedElement(current, uri, localName, attributes);
    }

	public AbstractElementBuilder childStart(String uri, String localName, String name,
			Attributes attributes, BuildContext context) throws SAXParseException {
		// Entries are checked first, so ResultEntryBuilder decides which entries it takes before
		// the Atom namespace test runs.
		if (resultEntryBuilder.handlesElement(uri, localName, name)) {
			return resultEntryBuilder;
		}
		// updated becomes a PropertyElement, so FeedElement can read its text. link becomes a
		// BasicElement whose rel and href attributes FeedElement reads. Any other child, in any
		// namespace, goes to noElementBuilder.
		if ("http://www.w3.org/2005/Atom".equals(uri)) { //$NON-NLS-1$
			if (localName.equals("updated")) { //$NON-NLS-1$
				return PropertyElementBuilder.INSTANCE;
			} else if (localName.equals("link")) { //$NON-NLS-1$
				return BasicElementBuilder.INSTANCE;
			}
		}
		return BasicElementBuilder.noElementBuilder;
	}

}
