package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * Represents a set of jtp:entry items found in jtp:nls field
 */

@Representation("nls")
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class NlsRepresentation extends AbstractRepresentation {

	/**
	 * Represents the parseType attribute
	 */
	@Attribute
	@Namespace(prefix="rdf",uri="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	public String parseType = "Resource";
	
	/**
	 * Represents a list of name-value pairs
	 */
	@ElementList
	@Namespace(prefix="", uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public EntryRepresentation[] entries;
	
}
