package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

/**
 * Represents an entry/field item in a jtp:nls/jtp:fields list.
 */

public abstract class NameValuePairRepresentation extends
		AbstractRepresentation {

	/**
	 * Represents the parseType attribute
	 */
	@Attribute
	@Namespace(prefix="rdf",uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String parseType = "Resource";
	
	/**
	 * Represents the entry identifier
	 */
	@Element
	@Namespace(prefix="dc",uri="http://purl.org/dc/terms/")
	public String identifier;
	
	/**
	 * Represents the entry description
	 */
	@Element
	@Namespace(prefix="dc",uri="http://purl.org/dc/terms/")
	public String description;
	
}
