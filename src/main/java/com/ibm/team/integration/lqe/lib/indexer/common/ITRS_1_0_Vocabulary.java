package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The terms of version 1.0 of the tracked resource set: the namespace and names that the
 * program's TRS providers write (see
 * {@link com.ibm.team.calm.foundation.common.oslc.JazzIdentifiers}).
 */
public interface ITRS_1_0_Vocabulary {

	public static final String NS = "http://galbenia.net/ns/trs#"; //$NON-NLS-1$

	public static final Resource TRS_RESOURCE = ResourceFactory.createResource(NS + "TrackedResourceSet"); //$NON-NLS-1$
	public static final Resource CREATION_RESOURCE = ResourceFactory.createResource(NS + "Creation"); //$NON-NLS-1$
	public static final Resource MODIFICATION_RESOURCE = ResourceFactory.createResource(NS + "Modification"); //$NON-NLS-1$
	public static final Resource DELETION_RESOURCE = ResourceFactory.createResource(NS + "Deletion"); //$NON-NLS-1$

	public static final Property BASE_PROPERTY = ResourceFactory.createProperty(NS, "base"); //$NON-NLS-1$
	public static final Property CHANGELOG_PROPERTY = ResourceFactory.createProperty(NS, "changeLog"); //$NON-NLS-1$
	public static final Property CUTOFFEVENT_PROPERTY = ResourceFactory.createProperty(NS, "cutoffEvent"); //$NON-NLS-1$
	public static final Property NEXT_PAGE_PROPERTY = ResourceFactory.createProperty(NS, "nextPage"); //$NON-NLS-1$
	public static final Property CHANGES_PROPERTY = ResourceFactory.createProperty(NS, "changes"); //$NON-NLS-1$
	public static final Property PREVIOUS_PROPERTY = ResourceFactory.createProperty(NS, "previous"); //$NON-NLS-1$
	public static final Property CHANGED_PROPERTY = ResourceFactory.createProperty(NS, "changed"); //$NON-NLS-1$
	public static final Property ORDER_PROPERTY = ResourceFactory.createProperty(NS, "order"); //$NON-NLS-1$
	public static final Property TRS_PROPERTY = ResourceFactory.createProperty(NS, "trackedResourceSet"); //$NON-NLS-1$
}
