/*
 * Builder for the TextContent root element that picks a builder for each child element.
 * handlesElement matches TextContent only in the authoring namespace, and childStart tests each
 * child against its builders in a fixed order.
 */
package com.ibm.team.process.internal.authoring.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class TextContentBuilder extends BasicElementBuilder {
	/**
	 * Static, so the same two builders are reused for every TextContentBuilder and every document
	 * rather than created per element.
	 */
	private static final NlsElementBuilder nlsElementBuilder = new NlsElementBuilder();
	private static final FieldsBuilder fieldsBuilder = new FieldsBuilder();

	public TextContentBuilder() {
	}

	@Override
	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("TextContent") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes,
			BuildContext context) throws SAXParseException {
		// Any child carrying an RDF resource attribute takes this branch before any name matching,
		// even one the NLS or fields builder would also accept.
		if (attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			// Relationships to other resources are kept as plain elements
			return INSTANCE;
		} else {
			if (nlsElementBuilder.handlesElement(uri, localName, name)) {
				return nlsElementBuilder;
			} else if (fieldsBuilder.handlesElement(uri, localName, name)) {
				return fieldsBuilder;
			}
			// Children matched by neither builder are treated as properties.
			return PropertyElementBuilder.INSTANCE;
		}
	}

}
