/*
 * Jena Selector that keeps statements whose subject equals the given resource and whose predicate
 * equals the given property, whatever their object.
 */
package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;

public class PropertySelector implements Selector {

	Resource fResource;
	Property fProperty;
	
	public PropertySelector(Resource resource, Property property) {
		fResource = resource;
		fProperty = property;
	}
	
	
	public Resource getSubject() {
		return fResource;
	}

	
	/**
	 * Returning false makes Jena filter candidate statements through test instead of relying only
	 * on the subject and predicate pattern.
	 */
	public boolean isSimple() {
		return false;
	}

	
	public Property getPredicate() {
		return fProperty;
	}

	
	/**
	 * A null object leaves the object free.
	 */
	public RDFNode getObject() {
		return null;
	}

	
	public boolean test(Statement s) {
		if (s.getSubject().equals(fResource) &&
			s.getPredicate().equals(fProperty)) {
			return true;
		}
		return false;
	}

}
