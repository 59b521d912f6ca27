/*
 * Base that carries an rdf ID attribute and a label attribute. The Java field id is annotated with
 * the explicit attribute name ID, while label has no explicit name or namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class LabelRepresentation extends AbstractRepresentation {

	@Attribute("ID")
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String id;
	
	@Attribute
	public String label;
	
}
