/*
 * Root representation named RDF that wraps one OslcCompact. toXmlDocument builds the document
 * through the inherited method and then declares the oslc prefix on the root element. Any
 * DOMException raised there is rethrown as a TeamRepositoryException.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
@Representation("RDF")
public class OslcCoreUiPreviewRepresentation extends AuthoringRepresentationBase {
	
	@Namespace(prefix = "oslc", uri = "http://open-services.net/ns/core#")
	@Element("Compact")
	public OslcCompact compact;
	
	@Override
	public Document toXmlDocument() throws TeamRepositoryException {
		Document document = super.toXmlDocument();
		try {
			org.w3c.dom.Element root = document.getDocumentElement();
			// Adds the xmlns:oslc declaration to the root element, where it is in scope for every
			// nested oslc-prefixed element.
			root.setAttribute("xmlns:oslc", "http://open-services.net/ns/core#");
		} catch (DOMException e) {
			throw new TeamRepositoryException(e);
		}
		return document;
	}

}
