/*
 * Defines the RDF vocabulary that `RestRoutingService` uses to describe routes. It covers classes
 * for path segments, methods and parameters, properties linking them, and two resources recording
 * whether a parameter comes from the path or the query.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class REST {
	/**
	 * Every term below is this namespace plus a local name; `RestRoutingService` binds it to the
	 * "rest" prefix.
	 */
	public static final String NS = "http://www.ibm.com/1.0/rest#";

	// top-level classes
	public static final Resource PathSegment = new ResourceImpl(NS + "PathSegment");

	public static final Resource Method = new ResourceImpl(NS + "Method");

	public static final Resource Parameter = new ResourceImpl(NS + "Parameter");

	public static final Property child = new PropertyImpl(NS + "child");

	public static final Property service = new PropertyImpl(NS + "service");

	public static final Property path = new PropertyImpl(NS + "path");

	public static final Property parameter = new PropertyImpl(NS + "parameter");

	public static final Property type = new PropertyImpl(NS + "type");

	public static final Property source = new PropertyImpl(NS + "source");
	
	/**
	 * Used as the object of `source` for parameters taken from the query string or from a path
	 * segment.
	 */
	public static final Resource SOURCE_QUERY = new ResourceImpl(NS + "Source-query");

	public static final Resource SOURCE_PATH = new ResourceImpl(NS + "Source-path");
}
