/*
 * Handles nls elements in the jtp namespace: entry children go to the shared
 * PropertyElementBuilder so their text is collected, and every other child gets
 * BasicElementBuilder's choice.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A dedicated builder whose entry children in the jtp namespace are built as property elements
 */
public class NlsElementBuilder extends BasicElementBuilder {

	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("nls") &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			return true;
		}
		return false;
	}

	public AbstractElementBuilder childStart(String uri, String localName,
			String name, Attributes attributes, BuildContext context)
			throws SAXParseException {
		// The namespace check matters: an entry element in another namespace, such as Atom, is not
		// made a property here.
		if (localName.equals("entry") &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			return PropertyElementBuilder.INSTANCE;
		}
		return super.childStart(uri, localName, name, attributes, context);
	}
}
