package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Represents a presentations element in the model, which breaks down into a description and a structure view
 */

@Representation("presentations")
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PresentationsModelRepresentation extends AbstractRepresentation {

	/**
	 * Represents the parseType attribute
	 */
	@Attribute
	@Namespace(prefix="rdf",uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String parseType = "Literal";
	
	/**
	 * The description and structure views of the model
	 */
	@MixedElementList({
		// DescriptionViewModelRepresentation matches only presentation elements whose type
		// attribute is "description". parseType defaults to "Literal", so these views are carried
		// as an RDF XML literal.
		DescriptionViewModelRepresentation.class, 
		StructureViewModelRepresentation.class
	})
	public Object[] presentations;
	
}
