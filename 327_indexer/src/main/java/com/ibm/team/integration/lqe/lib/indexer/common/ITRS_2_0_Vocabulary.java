/*
 * Holds TRS 2.0 vocabulary terms as Jena constants. Local names are kept as strings, then joined
 * to the TRS namespace to make class resources and properties, and three more properties are built
 * in a separate patch namespace. Code that reads or writes tracked-resource-set RDF can match
 * statements against these shared objects instead of rebuilding URIs.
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

	public static final String TRS_PROP_LOCALNAME = "trackedResourceSet";

	public static final String TRS_PATCH = "http://open-services.net/ns/core/trspatch#";

	public static final String NS = "http://open-services.net/ns/core/trs#";

	/**
	 * The namespace itself as a Resource, with no local name appended.
	 */
	public static final Resource NAMESPACE = ResourceFactory.createResource(NS);

	/**
	 * Resources are built by concatenating NS and the local name, while the properties below use
	 * the two-argument createProperty(namespace, localName); both give the same full URI form.
	 */
	public static final Resource TRS_RESOURCE = ResourceFactory.createResource(NS + TRS_LOCALNAME);
	public static final Resource CREATION_RESOURCE = ResourceFactory.createResource(NS + CREATION_LOCALNAME);
	public static final Resource MODIFICATION_RESOURCE = ResourceFactory.createResource(NS + MODIFICATION_LOCALNAME);
	public static final Resource DELETION_RESOURCE = ResourceFactory.createResource(NS + DELETION_LOCALNAME);

	public static final Property BASE_PROPERTY = ResourceFactory.createProperty(NS, BASE_LOCALNAME);
	public static final Property CHANGELOG_PROPERTY = ResourceFactory.createProperty(NS, CHANGELOG_LOCALNAME);
	public static final Property CUTOFFEVENT_PROPERTY = ResourceFactory.createProperty(NS, CUTOFFEVENT_LOCALNAME);
	public static final Property CHANGE_PROPERTY = ResourceFactory.createProperty(NS, CHANGE_LOCALNAME);
	public static final Property PREVIOUS_PROPERTY = ResourceFactory.createProperty(NS, PREVIOUS_LOCALNAME);
	public static final Property CHANGED_PROPERTY = ResourceFactory.createProperty(NS, CHANGED_LOCALNAME);
	public static final Property ORDER_PROPERTY = ResourceFactory.createProperty(NS, ORDER_LOCALNAME);

	/**
	 * These three use the TRS_PATCH namespace, not NS, and their local names appear only inline
	 * here, with no matching _LOCALNAME string.
	 */
	public static final Property RDF_PATCH = ResourceFactory.createProperty(TRS_PATCH, "rdfPatch");
	public static final Property RDF_PATCH_BEFORE_ETAG = ResourceFactory.createProperty(TRS_PATCH, "beforeEtag");
	public static final Property RDF_PATCH_AFTER_ETAG = ResourceFactory.createProperty(TRS_PATCH, "afterEtag");

	/**
	 * Built from trackedResourceSet, which differs from TRS_LOCALNAME only in case, so
	 * TRS_RESOURCE and TRS_PROPERTY are distinct URIs.
	 */
	public static final Property TRS_PROPERTY = ResourceFactory.createProperty(NS, TRS_PROP_LOCALNAME);
}
