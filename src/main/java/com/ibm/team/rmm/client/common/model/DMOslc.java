package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

/**
 * Defines the namespace URI and properties used for internal OSLC definitions
 */
public final class DMOslc {
	final public static String PREFIX = "dmoslc";
	/**
	 * Every PropertyUris value is this namespace plus a local name, e.g. uri+"isPrivate"; changing
	 * it moves every property in Properties as well.
	 */
	public final static String uri = "http://galbenia.net/ns/dm/oslc#";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private DMOslc() {
	}

	// current namespace for oslc properties
	public static interface PropertyUris {
		// is private (property) 
		public static final String isPrivate = uri+"isPrivate";
		
		// the abstracted property
		public static final String abstractedProperty = uri+"abstractedProperty";
		
		// expose on subclass
		public static final String exposeOnSubclass = uri+"exposeOnSubclass";
		
	}
	
	// properties defined in current dm/oslc namespace
	public static interface Properties {
		// is private (property) 
		public static final Property isPrivate = new PropertyImpl(PropertyUris.isPrivate);
		
		// the abstracted property
		public static final Property abstractedProperty = new PropertyImpl(PropertyUris.abstractedProperty);
		
		// expose on subclass
		public static final Property exposeOnSubclass = new PropertyImpl(PropertyUris.exposeOnSubclass);

	}
	
}
