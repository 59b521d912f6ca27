package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Represents a list of fields to be found in the representation
 */
@Representation("fields")
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class FieldsRepresentation extends AbstractRepresentation {

	/**
	 * Represents the parseType attribute
	 */
	@Attribute
	@Namespace(prefix="rdf",uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String parseType = "Resource";
	
	/**
	 * Represents a list of fields in storage view
	 */
	@ElementList
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public FieldStorageRepresentation[] fields;
	
}
