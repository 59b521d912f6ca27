/*
 * Jena constants for a tracked-resource-set vocabulary. String local names are combined with NS
 * into Resource class terms, namely the set itself and the three change kinds (creation,
 * modification, deletion), and into Property terms for base, change log, cutoff event, change,
 * previous, changed, order and the set link.
 */
package com.ibm.team.jis.lqe.espresso.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public interface ITRS_2_0_Vocabulary {

	// Namespace/class names (strings)
	public static final String TRS_LOCALNAME = "TrackedResourceSet";
	/**
	 * These three change-kind names become the class resources declared further down.
	 */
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
	 * Differs from TRS_LOCALNAME only by its lowercase first letter. That one names the class,
	 * this one names the property.
	 */
	public static final String TRS_PROP_LOCALNAME = "trackedResourceSet";
	
	public static final String NS = "http://open-services.net/ns/core/trs#";

	// Namespace/class objects (URIs)
	public static final Resource NAMESPACE = ResourceFactory.createResource(NS);
	/**
	 * Each class URI is NS concatenated with its local name, e.g. NS followed by
	 * "TrackedResourceSet".
	 */
	public static final Resource TRS_RESOURCE = ResourceFactory.createResource(NS + TRS_LOCALNAME);
	public static final Resource CREATION_RESOURCE = ResourceFactory.createResource(NS + CREATION_LOCALNAME);
	public static final Resource MODIFICATION_RESOURCE = ResourceFactory.createResource(NS + MODIFICATION_LOCALNAME);
	public static final Resource DELETION_RESOURCE = ResourceFactory.createResource(NS + DELETION_LOCALNAME);
	
	/**
	 * The two-argument createProperty joins NS and the local name into one URI, the same as
	 * concatenation would.
	 */
	public static final Property BASE_PROPERTY = ResourceFactory.createProperty(NS, BASE_LOCALNAME);
	public static final Property CHANGELOG_PROPERTY = ResourceFactory.createProperty(NS, CHANGELOG_LOCALNAME);
	public static final Property CUTOFFEVENT_PROPERTY = ResourceFactory.createProperty(NS, CUTOFFEVENT_LOCALNAME);
	public static final Property CHANGE_PROPERTY = ResourceFactory.createProperty(NS, CHANGE_LOCALNAME);
	public static final Property PREVIOUS_PROPERTY = ResourceFactory.createProperty(NS, PREVIOUS_LOCALNAME);
	public static final Property CHANGED_PROPERTY = ResourceFactory.createProperty(NS, CHANGED_LOCALNAME);
	public static final Property ORDER_PROPERTY = ResourceFactory.createProperty(NS, ORDER_LOCALNAME);
	/**
	 * Built from the lowercase local name, so it never equals TRS_RESOURCE.
	 */
	public static final Property TRS_PROPERTY = ResourceFactory.createProperty(NS, TRS_PROP_LOCALNAME);
	
	
}
