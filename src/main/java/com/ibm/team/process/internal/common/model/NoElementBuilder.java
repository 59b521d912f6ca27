package com.ibm.team.process.internal.common.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Takes a tag and everything inside it without building elements: the subtree is skipped.
 */
public class NoElementBuilder extends AbstractElementBuilder {

	public boolean handlesElement(String uri, String localName, String qName) {
		return true;
	}

	public void start(String uri, String localName, String qName, Attributes attributes, BuildContext context) {
		// builds nothing
	}

	public void end(String uri, String localName, BuildContext context) {
		// nothing was pushed
	}

	public void characters(char[] buf, int start, int count, BuildContext context) throws SAXParseException {
		// text of a skipped subtree is ignored
	}

	public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
		return this;
	}
}
