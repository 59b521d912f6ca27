/*
 * Adds name and type attributes, with no namespace annotation, to the id and label inherited from
 * LabelRepresentation.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;

public abstract class AbstractFieldRepresentation extends LabelRepresentation {

	@Attribute
	public String name;
	
	@Attribute
	public String type;
	
}
