/*
 * Full-text-search vocabulary: a namespace plus two local names, combined into Jena Property
 * constants.
 */
package com.ibm.team.jis.lqe.espresso.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface IFTSVocabulary {

	public static final String TEXT_MATCH_LOCALNAME = "textMatch";
	public static final String ENDPOINT_LOCALNAME = "endpoint";
	
	public static final String NS = "http://galbenia.net/ns/fts#";
	
	/**
	 * ResourceFactory builds properties without a model, so they match statements from any model.
	 */
	public static final Property TEXT_MATCH_PROPERTY = ResourceFactory.createProperty(NS, TEXT_MATCH_LOCALNAME);
	public static final Property ENDPOINT_PROPERTY = ResourceFactory.createProperty(NS, ENDPOINT_LOCALNAME);
	
}
