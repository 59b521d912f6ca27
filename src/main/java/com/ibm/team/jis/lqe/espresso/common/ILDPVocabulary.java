/*
 * Jena constants for a container-and-paging vocabulary. Local names are plain strings. Classes and
 * the namespace become Resource objects, and membership, paging and sorting terms become Property
 * objects. Everything derives from NS, so changing NS moves every URI together.
 */
package com.ibm.team.jis.lqe.espresso.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ILDPVocabulary {
	
	// Namespace/class names (strings)
	public static final String CONTAINER_LOCALNAME = "Container";
	public static final String PAGE_LOCALNAME = "Page";
	public static final String MEMBERSHIP_SUBJECT_LOCALNAME = "membershipSubject";
	public static final String MEMBERSHIP_PREDICATE_LOCALNAME = "membershipPredicate";
	public static final String PAGE_OF_LOCALNAME = "pageOf";
	public static final String NEXT_PAGE_LOCALNAME = "nextPage";
	public static final String CONTAINER_SORT_PREDS_LOCALNAME = "containerSortPredicates";
	
	public static final String NS = "http://www.w3.org/ns/ldp#";
	
	// Namespace/class objects (URIs)
	public static final Resource NAMESPACE = ResourceFactory.createResource(NS);
	/**
	 * Classes are built by string concatenation. Properties below use the two-argument
	 * createProperty, which yields the same URI as NS plus the local name.
	 */
	public static final Resource CONTAINER = ResourceFactory.createResource(NS + CONTAINER_LOCALNAME);
	public static final Resource PAGE = ResourceFactory.createResource(NS + PAGE_LOCALNAME);
	
	/**
	 * For example, this property's URI is NS followed by "membershipSubject".
	 */
	public static final Property MEMBERSHIP_SUBJECT_PROPERTY = ResourceFactory.createProperty(NS, MEMBERSHIP_SUBJECT_LOCALNAME);
	public static final Property MEMBERSHIP_PREDICATE_PROPERTY = ResourceFactory.createProperty(NS, MEMBERSHIP_PREDICATE_LOCALNAME);
	public static final Property PAGE_OF_PROPERTY = ResourceFactory.createProperty(NS, PAGE_OF_LOCALNAME);
	public static final Property NEXT_PAGE_PROPERTY = ResourceFactory.createProperty(NS, NEXT_PAGE_LOCALNAME);
	public static final Property CONTAINER_SORT_PREDS_PROPERTY = ResourceFactory.createProperty(NS, CONTAINER_SORT_PREDS_LOCALNAME);

}
