/*
 * Builds the root of a model resource whose tag name, given at construction, must lie in the jtp
 * namespace. A presentations child gets the shared PresentationsBuilder. Any other child with an
 * rdf:resource attribute gets the basic builder, and the rest become property elements.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class ModelBuilder extends BasicElementBuilder {

	private static final PresentationsBuilder presentationsBuilder = new PresentationsBuilder();
	private String rootTag;

	public ModelBuilder (String rootTag) {
		this.rootTag = rootTag;
	}

	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals(rootTag) && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElementBuilder childStart(String uri, String localName,
			String name, Attributes attributes, BuildContext context)
			throws SAXParseException {
		if (presentationsBuilder.handlesElement(uri, localName, name)) {
			return presentationsBuilder;
		}
		// Only an absent attribute falls through; unlike GroupingElementBuilder, an empty value
		// still counts as a reference here.
		String resource = attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
		if (resource != null) {
			return BasicElementBuilder.INSTANCE;
		}
		// By default the rest of the model is just text content
		return PropertyElementBuilder.INSTANCE;
	}
}
