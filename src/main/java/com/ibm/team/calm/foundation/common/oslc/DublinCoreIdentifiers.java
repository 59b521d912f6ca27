/*
 * Holds Dublin Core terms as Property constants, each built from the shared terms namespace and a
 * local name; the class has only static final fields.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class DublinCoreIdentifiers {

	/**
	 * TITLE here and ATOMIdentifiers.TITLE share the local name title but not the namespace, so
	 * callers must pick the constant that matches the vocabulary they read.
	 */
	public static final Property TITLE = new Property("http://purl.org/dc/terms/", "title");
	public static final Property IDENTIFIER = new Property("http://purl.org/dc/terms/", "identifier");
	public static final Property DESCRIPTION = new Property("http://purl.org/dc/terms/", "description");
	public static final Property TYPE = new Property("http://purl.org/dc/terms/", "type");
	public static final Property CONTRIBUTOR = new Property("http://purl.org/dc/terms/", "contributor");
	public static final Property CREATED = new Property("http://purl.org/dc/terms/", "created");
	public static final Property CREATOR = new Property("http://purl.org/dc/terms/", "creator");
	public static final Property MODIFIED = new Property("http://purl.org/dc/terms/", "modified");
	public static final Property PUBLISHER = new Property("http://purl.org/dc/terms/", "publisher");
	
}
