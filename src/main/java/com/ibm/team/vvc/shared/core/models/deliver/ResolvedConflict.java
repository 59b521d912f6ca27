/*
 * Names a resolved conflict by concept and version, with equality and hashing based on the concept
 * alone.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class ResolvedConflict {
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	public String concept;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	public String version;
	
	public ResolvedConflict() {
		// default constructor
	}
	
	public ResolvedConflict(String concept, String version) {
		this.concept = concept;
		this.version = version;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ResolvedConflict)) {
			return false;
		}
		String otherConcept = ((ResolvedConflict)obj).concept;
		// The version is ignored, so new ResolvedConflict("c1", "v1") equals new
		// ResolvedConflict("c1", "v2"); concept must be non-null here and in hashCode, or a
		// NullPointerException is thrown.
		return concept.equals(otherConcept);
		
	}

	@Override
	public int hashCode() {
		return concept.hashCode();
	}
}
