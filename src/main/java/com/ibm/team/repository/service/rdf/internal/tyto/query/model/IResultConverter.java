/*
 * Adds DOM nodes for one result of type T under a parent element.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model;

import org.w3c.dom.Element;

public interface IResultConverter<T> {

	public void updateNode(T res, Element parent, IElementFactory factory);
	
}
