package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * A wrapper representation for a list of {@link ProcessDescriptionDescriptionRepresentation}s
 * and {@link ProcessDescriptionStructureRepresentation}s, which are process description 
 * definitions as specified in the JTP namespace.
 * 
 * This representation represents a collection of physical process description resources.
 */
@Representation("RDF")
@Namespace(prefix="rdf", uri= "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class ProcessDescriptionsRepresentation extends AuthoringRepresentationBase {
	
	/**
	 * Contains a list of {@link ProcessDescriptionDescriptionRepresentation} and
	 * {@link ProcessDescriptionStructureRepresentation}
	 * objects.
	 */
	@MixedElementList({ProcessDescriptionDescriptionRepresentation.class,
	    ProcessDescriptionStructureRepresentation.class})
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public Object[] descriptions;
	
}
