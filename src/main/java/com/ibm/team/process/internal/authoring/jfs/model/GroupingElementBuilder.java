/*
 * Handles a grouping element and its children during the SAX walk driven by ModelHandler. Element
 * or practice children with a valid reference get the shared basic builder. Nested groupings reuse
 * this builder, and any other child falls back to the parent class.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * A dedicated builder for grouping elements whose element and practice
 * children must carry an rdf:resource attribute.
 */
public class GroupingElementBuilder extends BasicElementBuilder {

	public boolean handlesElement(String uri, String localName, String name) {
		if (localName.equals("grouping") &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			return true;
		}
		return false;
	}

	public AbstractElementBuilder childStart(String uri, String localName,
			String name, Attributes attributes, BuildContext context)
			throws SAXParseException {
		if ((localName.equals("element") || localName.equals("practice")) &&
			"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
			// Looked up by the RDF namespace and local name, so a resource attribute without the
			// rdf namespace does not count.
			String resourceURI = attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
			// Whitespace-only values count as missing; for example, rdf:resource="  " trims to
			// length zero and fails.
			if (resourceURI != null && resourceURI.trim().length() != 0) {
				return BasicElementBuilder.INSTANCE;
			}
			// Thrown from childStart, this leaves ModelHandler.startElement and ends the parse;
			// ModelGenerator.generate then passes it to the model as an error.
			throw new ModelParsingException(Messages.getServerString("GroupingElementBuilder_0"), context);
		}
		// A grouping nested in a grouping gets this same builder, so the reference check applies
		// at every depth.
		if (handlesElement(uri, localName, name)) {
			return this;
		}
		return super.childStart(uri, localName, name, attributes, context);
	}
}
