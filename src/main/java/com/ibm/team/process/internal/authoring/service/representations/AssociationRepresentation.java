/*
 * Represents an association as an element named Association. It has an rdf about attribute, one
 * source reference and a targets container, all under a shared element namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("Association")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class AssociationRepresentation extends AuthoringRepresentationBase {

	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String about;
	
	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public SourceRepresentation source;
	
	/**
	 * A single TargetsRepresentation wraps the array of targets, so the target fields are not
	 * repeated here.
	 */
	@Element
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public TargetsRepresentation targets;

}
