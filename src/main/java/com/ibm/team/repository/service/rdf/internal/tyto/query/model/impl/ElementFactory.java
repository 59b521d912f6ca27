/*
 * Creates DOM elements inside one wrapped Document. Namespace prefixes are recorded as xmlns
 * attributes on that document's root element, and hasPrefix checks whether such an attribute
 * exists.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.impl;

import com.ibm.team.repository.service.rdf.internal.tyto.query.model.IElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElementFactory implements IElementFactory {

	private Document doc;

    public ElementFactory(Document doc) 
    {
    	this.doc = doc;
    }

	public Element createElement(String name) 
	{
		return doc.createElement(name);
	}

	public Element createElementNS(String nameSpace, String name) 
	{
		return doc.createElementNS(nameSpace, name);
	}

	public void addPrefix(String prefix, String URI){
		// The document must already have a root element; for example, the prefix rdf becomes the
		// attribute xmlns:rdf on the root.
		doc.getDocumentElement().setAttribute("xmlns:"+prefix, URI);
	}
	
	public boolean hasPrefix(String prefix) {
		if (doc.getDocumentElement().getAttributeNode("xmlns:"+prefix) == null)
			return false;
		return true;
	}
}
