/*
 * Jena Selector that keeps every statement whose subject equals the given resource, with any
 * predicate or object.
 */
package com.ibm.team.enterprise.scd.internal.service.resource;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;

public class ResourceSelector implements Selector {
	
	Resource fResource;
	
	public ResourceSelector(Resource resource) {
		fResource = resource;
	}
	
	
	public Resource getSubject() {
		return fResource;
	}

	
	/**
	 * False tells Jena to pass candidates through test; the null predicate and object below leave
	 * those positions unconstrained.
	 */
	public boolean isSimple() {
		return false;
	}

	
	public Property getPredicate() {
		return null;
	}

	
	public RDFNode getObject() {
		return null;
	}

	
	public boolean test(Statement s) {
		if (s.getSubject().equals(fResource)) {
			return true;
		}
		return false;
	}
}
