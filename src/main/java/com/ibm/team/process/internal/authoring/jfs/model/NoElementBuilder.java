/*
 * Accepts every element and returns itself for every child, so once ModelHandler switches to it,
 * the whole subtree is walked without this builder creating any elements.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A null builder that does not validate any thing.
 */
public class NoElementBuilder extends AbstractElementBuilder {

	public boolean handlesElement(String uri, String localName, String qName) {
		return true;
	}

	public void start(String uri, String localName, String qName,
			Attributes attributes, BuildContext context) {
	}

	public void end(String uri, String localName, BuildContext context) {
	}

	public AbstractElementBuilder childStart(String uri, String localName,
			String qName, Attributes attributes, BuildContext context)
			throws SAXParseException {
		// Returning this keeps ModelHandler's stack balanced: each nested start still pushes, and
		// each end pops back to this builder.
		return this;
	}

	public void childEnd(String uri, String localNameName, String qName,
			BuildContext parsingContext) {
	}
}
