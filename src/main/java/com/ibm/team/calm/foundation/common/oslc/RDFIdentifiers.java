package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

/**
 * Names of the RDF syntax vocabulary (RDF/XML), all in the W3C RDF namespace ending in '#'.
 */
public class RDFIdentifiers {

	public static final Property RDF = new Property("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "RDF");
	public static final Property DESCRIPTION = new Property("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");
	public static final Property ABOUT = new Property("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");
	public static final Property RESOURCE = new Property("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
	public static final Property TYPE = new Property("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type");
}
