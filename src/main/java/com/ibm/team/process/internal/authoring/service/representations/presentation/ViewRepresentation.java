/*
 * Shared base for presentation views that gives each view an rdf:parseType attribute, which starts
 * as Literal.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

/**
 * Abstract, so only concrete views such as StructureViewRepresentation are created.
 */
public abstract class ViewRepresentation extends AbstractRepresentation {
	
	/**
	 * Represents the parseType attribute
	 */
	@Namespace(prefix="rdf",uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	@Attribute
	public String parseType = "Literal";

}
