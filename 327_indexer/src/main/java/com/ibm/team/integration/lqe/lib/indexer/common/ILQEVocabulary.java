/*
 * Defines LQE vocabulary terms twice: as full URI strings made by appending a local name to the
 * namespace, and as Jena Property and Resource objects created from those same strings.
 * String-based code and model-based code therefore refer to identical URIs. All members are
 * interface constants, set up once when the interface is first initialized.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ILQEVocabulary {

	public static final String NS = "http://galbenia.net/ns/lqe#";

	public static final String ACCESS_CONTEXT_LIST = NS + "accessContextList";
	public static final String FTS_ENDPOINT = NS + "ftsEndpoint";
	public static final String UNVERSIONED_SPARQL_ENDPOINT = NS + "unversionedSparqlEndpoint";
	public static final String UNVERSIONED_FTS_ENDPOINT = NS + "unversionedFtsEndpoint";
	public static final String VARIABLE_CONFIG_SPARQL_ENDPOINT = NS + "variableConfigSparqlEndpoint";
	public static final String VARIABLE_CONFIG_FTS_ENDPOINT = NS + "variableConfigFtsEndpoint";
	public static final String UNVERSIONED_SCOPE = NS + "UnversionedScope";

	/**
	 * Each Property wraps the matching string constant above, so changing a string also changes
	 * the URI of the property built from it.
	 */
	public static final Property ACCESS_CONTEXT_LIST_PROPERTY = ResourceFactory.createProperty(ACCESS_CONTEXT_LIST);
	public static final Property FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(FTS_ENDPOINT);
	public static final Property UNVERSIONED_SPARQL_ENDPOINT_PROPERTY = ResourceFactory.createProperty(UNVERSIONED_SPARQL_ENDPOINT);
	public static final Property UNVERSIONED_FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(UNVERSIONED_FTS_ENDPOINT);
	public static final Property VARIABLE_CONFIG_SPARQL_ENDPOINT_PROPERTY = ResourceFactory.createProperty(VARIABLE_CONFIG_SPARQL_ENDPOINT);
	public static final Property VARIABLE_CONFIG_FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(VARIABLE_CONFIG_FTS_ENDPOINT);
	
	/**
	 * The one term created as a Resource rather than a Property, built from the UnversionedScope
	 * string.
	 */
	public static final Resource UNVERSIONED_SCOPE_INDIVIDUAL = ResourceFactory.createResource(UNVERSIONED_SCOPE);
}
