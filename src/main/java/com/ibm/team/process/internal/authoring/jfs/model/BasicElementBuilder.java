package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class BasicElementBuilder extends AbstractElementBuilder {

	/**
	 * Shared instance that accepts every element.
	 */
	public static final BasicElementBuilder INSTANCE = new BasicElementBuilder();
	/** No-operation builder that does not keep character data */
	public static final NoElementBuilder noElementBuilder = new NoElementBuilder() {
		// Text inside skipped elements is dropped here instead of raising a parsing error.
		public void characters(char ch[], int start, int length, BuildContext context) throws SAXParseException {
			// noop: we don't want to preserve character data for unknown elements
		}
	};

	public BasicElementBuilder() {
		super();
	}

	protected AbstractElement createElement(AbstractElement current, String namespaceURI, String localName, Attributes attributes) {
		return new BasicElement(current, namespaceURI, localName, attributes);
	}

	/**
	 * @return <code>true</code> in all cases.
	 */
	public boolean handlesElement(String namespaceURI, String localName, String qName) {
		return true;
	}
}
