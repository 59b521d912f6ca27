/*
 * Defines the Tracked Resource Set vocabulary as Jena objects. Class terms (the set itself and its
 * Creation, Modification and Deletion change kinds) become Resources. Link terms such as base,
 * changeLog, change, previous and order become Properties, and a few patch properties sit under a
 * separate namespace. Local names are kept as separate strings, so code can match terms by local
 * name as well as by full URI.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ITRS_2_0_Vocabulary {
	public static final String TRS_LOCALNAME = "TrackedResourceSet";
	public static final String CREATION_LOCALNAME = "Creation";
	public static final String MODIFICATION_LOCALNAME = "Modification";
	public static final String DELETION_LOCALNAME = "Deletion";
	public static final String BASE_LOCALNAME = "base";
	public static final String CHANGELOG_LOCALNAME = "changeLog";
	public static final String CUTOFFEVENT_LOCALNAME = "cutoffEvent";
	public static final String CHANGE_LOCALNAME = "change";
	public static final String PREVIOUS_LOCALNAME = "previous";
	public static final String CHANGED_LOCALNAME = "changed";
	public static final String ORDER_LOCALNAME = "order";
	/**
	 * Differs from TRS_LOCALNAME only in the case of its first letter: that one names the class,
	 * and this one names the property that points to a set.
	 */
	public static final String TRS_PROP_LOCALNAME = "trackedResourceSet";
	
	public static final String TRS_PATCH = "http://open-services.net/ns/core/trspatch#";
	public static final String NS = "http://open-services.net/ns/core/trs#";

	public static final Resource NAMESPACE = ResourceFactory.createResource(NS);
	public static final Resource TRS_RESOURCE = ResourceFactory.createResource(NS + TRS_LOCALNAME);
	public static final Resource CREATION_RESOURCE = ResourceFactory.createResource(NS + CREATION_LOCALNAME);
	public static final Resource MODIFICATION_RESOURCE = ResourceFactory.createResource(NS + MODIFICATION_LOCALNAME);
	public static final Resource DELETION_RESOURCE = ResourceFactory.createResource(NS + DELETION_LOCALNAME);

	/**
	 * The two-argument createProperty joins namespace and local name, which gives the same URI as
	 * the NS + name concatenation used for the Resources above.
	 */
	public static final Property BASE_PROPERTY = ResourceFactory.createProperty(NS, BASE_LOCALNAME);
	public static final Property CHANGELOG_PROPERTY = ResourceFactory.createProperty(NS, CHANGELOG_LOCALNAME);
	public static final Property CUTOFFEVENT_PROPERTY = ResourceFactory.createProperty(NS, CUTOFFEVENT_LOCALNAME);
	public static final Property CHANGE_PROPERTY = ResourceFactory.createProperty(NS, CHANGE_LOCALNAME);
	public static final Property PREVIOUS_PROPERTY = ResourceFactory.createProperty(NS, PREVIOUS_LOCALNAME);
	public static final Property CHANGED_PROPERTY = ResourceFactory.createProperty(NS, CHANGED_LOCALNAME);
	public static final Property ORDER_PROPERTY = ResourceFactory.createProperty(NS, ORDER_LOCALNAME);
	/**
	 * These four use the patch namespace and have no local-name constants, so matching them by
	 * local name needs the literal strings.
	 */
	public static final Property RDF_PATCH = ResourceFactory.createProperty(TRS_PATCH, "rdfPatch");
	public static final Property RDF_PATCH_BEFORE_ETAG = ResourceFactory.createProperty(TRS_PATCH, "beforeEtag");
	public static final Property RDF_PATCH_AFTER_ETAG = ResourceFactory.createProperty(TRS_PATCH, "afterEtag");
	public static final Property RDF_PATCH_CREATED_FROM = ResourceFactory.createProperty(TRS_PATCH, "createdFrom");

	public static final Property TRS_PROPERTY = ResourceFactory.createProperty(NS, TRS_PROP_LOCALNAME);
	
}
