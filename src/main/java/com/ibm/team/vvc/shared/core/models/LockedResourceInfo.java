/*
 * Holds the lock details of one resource as public fields, each annotated with its predicate URI.
 * The display name maps to the title property.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class LockedResourceInfo {
	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	public String concept;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	public String version;

	@RdfPersistentUri("http://purl.org/dc/terms/title")
	public String displayName;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#lockedByUser")
	public String lockedByUser;
}
