/*
 * Container for association targets, holding the TargetRepresentation entries in an array declared
 * as an element list. The array stays null until it is set.
 */
package com.ibm.team.process.internal.authoring.service.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("targets")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class TargetsRepresentation extends AbstractRepresentation {

	/**
	 * Initialized here so that every new instance carries the rdf parseType value Resource without
	 * callers having to set it.
	 */
	@Attribute
	@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String parseType = "Resource";

	@ElementList
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public TargetRepresentation[] targets;

}
