/*
 * Holds one entry of a diff as a plain bean. It records the changed resource's concept, version
 * and mapping, how it changed (delta and conflict type), display data, and a set of ancestor
 * fields describing the parent side. Each field carries an RDF property annotation. The getter and
 * setter pairs only read and write those fields with no checks, so nulls pass through unchanged.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class ResourceDiff {

	/**
	 * The fields are public and also reachable through setters, so code may set them either way
	 * with the same effect.
	 */
	@RdfPersistentUri("http://galbenia.net/ns/vvc#mappingUri")
	public String mappingUri;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	public String concept;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	public String version;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#versionId")
	public String versionId;

	@RdfPersistent("http://purl.org/dc/terms/title")
	public String displayName;

	@RdfPersistent("http://galbenia.net/ns/vvc#deltaType")
	public String deltaType;

	@RdfPersistent("http://galbenia.net/ns/vvc#conflictType")
	public String conflictType;

	/**
	 * Being a primitive, this is false unless set, while every other field here starts as null.
	 */
	@RdfPersistent("http://galbenia.net/ns/vvc#spacer")
	public boolean spacer;

	// Parent
	
	@RdfPersistent("http://galbenia.net/ns/vvc#ancestorDiffType")
	public String ancestorDiffType;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#ancestorMappingUri")
	public String ancestorMappingUri;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#ancestorVersionUri")
	public String ancestorVersionUri;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#groupId")
	public String groupId;
	
	/**
	 * Unlike the other fields this one is private, so it is reached only through
	 * getCompareProviderUri and setCompareProviderUri.
	 */
	@RdfPersistentUri("http://galbenia.net/ns/vvc#compareProvider")
	private String compareProviderUri;
	
	public String getConcept() {
		return concept;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getMappingUri() {
		return mappingUri;
	}

	public void setMappingUri(String mappingUri) {
		this.mappingUri = mappingUri;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDeltaType() {
		return deltaType;
	}

	public void setDeltaType(String deltaType) {
		this.deltaType = deltaType;
	}

	public String getConflictType() {
		return conflictType;
	}

	public void setConflictType(String conflictType) {
		this.conflictType = conflictType;
	}

	public boolean isSpacer() {
		return spacer;
	}

	public void setSpacer(boolean spacer) {
		this.spacer = spacer;
	}

	public String getAncestorDiffType() {
		return ancestorDiffType;
	}

	public void setAncestorDiffType(String ancestorDiffType) {
		this.ancestorDiffType = ancestorDiffType;
	}

	public String getAncestorMappingUri() {
		return ancestorMappingUri;
	}

	public void setAncestorMappingUri(String ancestorMappingUri) {
		this.ancestorMappingUri = ancestorMappingUri;
	}

	public String getAncestorVersionUri() {
		return ancestorVersionUri;
	}

	public void setAncestorVersionUri(String ancestorVersionUri) {
		this.ancestorVersionUri = ancestorVersionUri;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		// only output display name for debugging
		StringBuffer sb = new StringBuffer();
		// Prefers the display name and falls back to the concept only when the name is null. For
		// example, displayName "Spec A" gives "Name: Spec A". With displayName null and concept
		// null the result is "Concept: null", because StringBuffer.append writes a null string as
		// the text null rather than throwing.
		if (displayName != null) {
			sb.append("Name: ").append(displayName);
		} else {
			sb.append("Concept: ").append(concept);
		}
		return sb.toString();
	}

	public String getCompareProviderUri() {
		return compareProviderUri;
	}

	public void setCompareProviderUri(String compareProviderUri) {
		this.compareProviderUri = compareProviderUri;
	}
}
