package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ContentElementBuilder extends PropertyElementBuilder {

	public ContentElementBuilder() { }

	/**
	 * Accepts whatever element it is asked about.
	 */
	public boolean handlesElement(String namespaceURI, String localName, String qName) {
		return true;
	}

	/**
	 * @return a new {@link PropertyElement} instance
	 */
	protected AbstractElement createElement(AbstractElement current, String namespaceURI, String localName, Attributes attributes) {
		return new PropertyElement(current, namespaceURI, localName, attributes);
	}

	/**
	 * @return this builder for children in the SPARQL results namespace, otherwise
	 * the builder that ignores the child.
	 */
	public AbstractElementBuilder childStart(String namespaceURI, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		// Nested SPARQL result elements reuse this builder. Any other child is skipped and its
		// text discarded.
		if ("http://www.w3.org/2005/sparql-results#".equals(namespaceURI)) //$NON-NLS-1$
			return this;
		return BasicElementBuilder.noElementBuilder;
	}
}
