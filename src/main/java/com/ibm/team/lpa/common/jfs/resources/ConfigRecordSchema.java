/*
 * Declares the RDF vocabulary for config records: the class resource and the name and value
 * properties, all under one namespace URI, with rdf:type reused from Jena's RDF vocabulary.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;

public class ConfigRecordSchema {

	protected static final String uri = "http://galbenia.net/xmlns/foundation/lpa/1.0";

	//////////////////////////////////////////////////////////////////////////////
	// the java api interface

	public static String getURI() {

		return uri;
	}

	/**
	 * The namespace has no trailing separator, so the local name is appended directly:
	 * ConfigRecord becomes the namespace followed immediately by ConfigRecord.
	 */
	protected static final Resource resource(final String localName) {

		return ResourceFactory.createResource(uri + localName);
	}

	protected static final Property property(final String localName) {

		return ResourceFactory.createProperty(uri, localName);
	}

	//////////////////////////////////////////////////////////////////////////////
	// supported rdf classes

	public static final Resource ConfigRecord = resource("ConfigRecord");

	//////////////////////////////////////////////////////////////////////////////
	// supported rdf properties

	public static final Property type = RDF.type;

	public static final Property name = property("name");

	public static final Property value = property("value");
}
