package com.ibm.team.repository.service.rdf.internal.tyto.query.model;

import org.w3c.dom.Element;

/**
 * Makes the elements of the XML document that a query result is written to, and declares the
 * namespace prefixes it uses.
 */
public interface IElementFactory {

	/**
	 * @return a new element of the document, with the name
	 */
	public Element createElement(String name);

	/**
	 * @return a new element of the document, with the name in the namespace
	 */
	public Element createElementNS(String nameSpace, String name);

	/**
	 * Declares the prefix for the namespace URI on the document.
	 */
	public void addPrefix(String prefix, String URI);

	/**
	 * @return whether the prefix is declared on the document
	 */
	public boolean hasPrefix(String prefix);
}
