/*
 * Defines the gc namespace and prefix, and builds the Jena icon24 property from that namespace
 * when the class is initialized.
 */
package com.ibm.team.gc.sdk.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class NamespaceConstants {

	public static final String GC_NAMESPACE = "http://galbenia.net/ns/gc#";
	public static final String GC_PREFIX = "gc";
	
	public static final Property ICON_24 = ResourceFactory.createProperty(GC_NAMESPACE + "icon24");
	
}
