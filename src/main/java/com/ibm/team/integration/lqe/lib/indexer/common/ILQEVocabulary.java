/*
 * Holds the LQE namespace terms for endpoints, access context lists, an unversioned scope and type
 * and title attributes. Each term is exposed twice: as a full URI string and as a Jena Property or
 * Resource built from that string. Interface fields are implicitly static and final, so the
 * objects are created once, when the interface initializes.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ILQEVocabulary {
	public static final String NS = "http://galbenia.net/ns/lqe#";
	
	/**
	 * Each string is the namespace with a local name appended; for example, NS + "ftsEndpoint"
	 * gives the full term URI. The objects below are built from these strings, so both forms
	 * always name the same URI.
	 */
	public static final String ACCESS_CONTEXT_LIST = NS + "accessContextList";
	public static final String FTS_ENDPOINT = NS + "ftsEndpoint";
	public static final String SHAPE_ENDPOINT = NS + "shapeEndpoint";
	public static final String HISTORY_ENDPOINT = NS + "historyEndpoint";
	public static final String VARIABLE_CONFIG_HISTORY_ENDPOINT = NS + "variableConfigHistoryEndpoint";
	public static final String UNVERSIONED_SPARQL_ENDPOINT = NS + "unversionedSparqlEndpoint";
	public static final String UNVERSIONED_FTS_ENDPOINT = NS + "unversionedFtsEndpoint";
	public static final String VARIABLE_CONFIG_SPARQL_ENDPOINT = NS + "variableConfigSparqlEndpoint";
	public static final String VARIABLE_CONFIG_FTS_ENDPOINT = NS + "variableConfigFtsEndpoint";
	public static final String UNVERSIONED_SCOPE = NS + "UnversionedScope";
	public static final String TYPE = NS + "type";
	public static final String TITLE = NS + "title";
	
	public static final Property ACCESS_CONTEXT_LIST_PROPERTY = ResourceFactory.createProperty(ACCESS_CONTEXT_LIST);
	public static final Property FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(FTS_ENDPOINT);
	public static final Property SHAPE_ENDPOINT_PROPERTY = ResourceFactory.createProperty(SHAPE_ENDPOINT);
	public static final Property HISTORY_ENDPOINT_PROPERTY = ResourceFactory.createProperty(HISTORY_ENDPOINT);
	public static final Property VARIABLE_CONFIG_HISTORY_ENDPOINT_PROPERTY = ResourceFactory.createProperty(VARIABLE_CONFIG_HISTORY_ENDPOINT);
	public static final Property UNVERSIONED_SPARQL_ENDPOINT_PROPERTY = ResourceFactory.createProperty(UNVERSIONED_SPARQL_ENDPOINT);
	public static final Property UNVERSIONED_FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(UNVERSIONED_FTS_ENDPOINT);
	public static final Property VARIABLE_CONFIG_SPARQL_ENDPOINT_PROPERTY = ResourceFactory.createProperty(VARIABLE_CONFIG_SPARQL_ENDPOINT);
	public static final Property VARIABLE_CONFIG_FTS_ENDPOINT_PROPERTY = ResourceFactory.createProperty(VARIABLE_CONFIG_FTS_ENDPOINT);
	/**
	 * Unlike its neighbours, this is a plain Resource, so it can be a subject or object, but it
	 * cannot be passed where Jena requires a Property predicate.
	 */
	public static final Resource UNVERSIONED_SCOPE_INDIVIDUAL = ResourceFactory.createResource(UNVERSIONED_SCOPE);
	/**
	 * These terms are in the LQE namespace, so they never equal rdf:type or another vocabulary's
	 * title term.
	 */
	public static final Property TYPE_PROPERTY = ResourceFactory.createProperty(TYPE);
	public static final Property TITLE_PROPERTY = ResourceFactory.createProperty(TITLE);

}
