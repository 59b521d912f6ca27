/*
 * Base for representations that only point at another resource. Its one field is declared as an
 * rdf resource attribute. Subclasses mostly differ only in the element name and namespace they
 * declare.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class AbstractReferenceRepresentation extends AbstractRepresentation {

	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String resource;
	
}
