package com.ibm.team.repository.service.rdf.internal.tyto.query.model;

import org.w3c.dom.Element;

/**
 * Makes the elements of the XML document that a query result is written to.
 */
public interface IElementFactory {

	/**
	 * @return a new element of the document, with the name
	 */
	public Element createElement(String name);
}
