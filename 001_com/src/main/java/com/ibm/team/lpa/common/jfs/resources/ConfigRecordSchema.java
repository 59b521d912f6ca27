package com.ibm.team.lpa.common.jfs.resources;

import unnamed.Property;
import unnamed.RDF;
import unnamed.Resource;
import unnamed.ResourceFactory;

/**
 * ConfigRecord vocabulary class
 */
public class ConfigRecordSchema {

	/**
	 * The URI of this schema
	 */
	protected static final String uri = "http://galbenia.net/xmlns/foundation/lpa/1.0";

	/**
	 * Returns the URI for this schema
	 * @return The URI for this schema.
	 */
	public static String getURI() {
		return uri;
	}

	/**
	 * Resource types forming this schema
	 */
	public static Resource ConfigRecord = resource("ConfigRecord");

	/**
	 * Properties forming this schema
	 */
	public static Property type = RDF.type;
	public static Property name = property("name");
	public static Property value = property("value");

	/**
	 * A convenience method for constructing resources within this schema
	 */
	protected static final Resource resource(String local) {
		return ResourceFactory.createResource(uri + local);
	}

	/**
	 * A convenience method for constructing properties within this schema.
	 */
	protected static final Property property(String local) {
		// Properties are built from uri as the namespace and local as the local name. validate()
		// checks name and value.
		return ResourceFactory.createProperty(uri, local);
	}
}
