/*
 * Holds the namespaces, term URIs and prebuilt Jena Resource and Property constants for Tracked
 * Resource Set and Linked Data Platform terms, so all code shares one spelling of each term.
 */
package com.ibm.team.repository.service.internal.validity;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class OSLC_TRS2 {
	
	// Namespaces and prefixes for OSLC_TRS2
	public static final String TRS_NS = "http://open-services.net/ns/core/trs#";
	public static final String TRS_PREFIX = "trs";	
	public static final String LDP_NS = "http://www.w3.org/ns/ldp#";
	public static final String LDP_PREFIX = "ldp";	
	
	// URIs for OSLC terms used for Tracked Resource Sets
	public interface PropertyUris {
		
		/**
		 * Members of these interfaces are implicitly public static final, and each URI is its
		 * namespace with the local name appended, as TRS_NS followed by "base".
		 */
		String base = TRS_NS + "base";
		String changed = TRS_NS + "changed";
		String changeLog = TRS_NS + "changeLog";
		String change = TRS_NS + "change";
		String cutoffEvent = TRS_NS + "cutoffEvent";
		String order = TRS_NS + "order";
		String previous = TRS_NS + "previous";
		
		// LDP
		String LDP_hasMemberRelation = LDP_NS + "hasMemberRelation";
		String LDP_member = LDP_NS + "member";
		String LDP_membershipResource = LDP_NS + "membershipResource";		
	}	
	
	// URIs for OSLC terms used for Tracked Resource Sets
	public interface ResourceUris {
		
		/**
		 * Creation, Modification and Deletion are the change kinds; ChangeLog, TrackedResourceSet
		 * and DirectContainer are resource types.
		 */
		String Creation = TRS_NS + "Creation";
		String Modification = TRS_NS + "Modification";
		String Deletion = TRS_NS + "Deletion";
		
		String ChangeLog = TRS_NS + "ChangeLog";
		String TrackedResourceSet = TRS_NS + "TrackedResourceSet";
		
		String LDP_DirectContainer = LDP_NS + "DirectContainer";	
	}
	
	// OSLC resources
	public interface Resources {
		/**
		 * These are built once, when the interface is initialized, and are not bound to any Model,
		 * so they can serve as terms in statements of any model.
		 */
		Resource Creation = new ResourceImpl(ResourceUris.Creation); 
		Resource Modification = new ResourceImpl(ResourceUris.Modification);
		Resource Deletion = new ResourceImpl(ResourceUris.Deletion);
			
		Resource ChangeLog = new  ResourceImpl(ResourceUris.ChangeLog);
		Resource TrackedResourceSet = new  ResourceImpl(ResourceUris.TrackedResourceSet);
		
		Resource LDP_DirectContainer = new ResourceImpl(ResourceUris.LDP_DirectContainer);
	}
	
	// OSLC properties
	public interface Properties {
		
		/**
		 * The properties are built the same way, each from the matching URI in PropertyUris.
		 */
		Property base = new PropertyImpl(PropertyUris.base);
		Property changed = new PropertyImpl(PropertyUris.changed);
		Property changeLog = new PropertyImpl(PropertyUris.changeLog);
		Property change = new PropertyImpl(PropertyUris.change);
		Property cutoffEvent = new PropertyImpl(PropertyUris.cutoffEvent);
		Property order = new PropertyImpl(PropertyUris.order);
		Property previous = new PropertyImpl(PropertyUris.previous);
		// LDP
		Property LDP_hasMemberRelation = new PropertyImpl(PropertyUris.LDP_hasMemberRelation);
		Property LDP_member = new PropertyImpl(PropertyUris.LDP_member);
		Property LDP_membershipResource = new PropertyImpl(PropertyUris.LDP_membershipResource);	
	}
}
