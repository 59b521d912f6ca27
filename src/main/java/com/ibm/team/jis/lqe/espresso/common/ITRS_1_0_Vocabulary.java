package com.ibm.team.jis.lqe.espresso.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The terms of version 1.0 of the tracked resource set, the namespace that the program's TRS
 * providers write.
 */
public interface ITRS_1_0_Vocabulary {

	public static final String NS = "http://galbenia.net/ns/trs#";

	// Namespace/class objects (URIs)
	public static final Resource TRS_RESOURCE = ResourceFactory.createResource(NS + "TrackedResourceSet");
	public static final Resource CREATION_RESOURCE = ResourceFactory.createResource(NS + "Creation");
	public static final Resource MODIFICATION_RESOURCE = ResourceFactory.createResource(NS + "Modification");
	public static final Resource DELETION_RESOURCE = ResourceFactory.createResource(NS + "Deletion");

	// Properties
	public static final Property BASE_PROPERTY = ResourceFactory.createProperty(NS, "base");
	public static final Property CHANGELOG_PROPERTY = ResourceFactory.createProperty(NS, "changeLog");
	public static final Property CUTOFFEVENT_PROPERTY = ResourceFactory.createProperty(NS, "cutoffEvent");
	public static final Property NEXT_PAGE_PROPERTY = ResourceFactory.createProperty(NS, "nextPage");
	public static final Property CHANGES_PROPERTY = ResourceFactory.createProperty(NS, "changes");
	public static final Property PREVIOUS_PROPERTY = ResourceFactory.createProperty(NS, "previous");
	public static final Property CHANGED_PROPERTY = ResourceFactory.createProperty(NS, "changed");
	public static final Property ORDER_PROPERTY = ResourceFactory.createProperty(NS, "order");
}
