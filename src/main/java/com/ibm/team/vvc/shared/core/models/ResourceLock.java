/*
 * Describes a lock on one versioned resource: its concept and version, who created it, when it was
 * created, and a workspace reference, along with a fixed RDF type. All of these fields are private
 * and have no accessors in this class.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class ResourceLock extends AbstractModel {
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#ResourceLock"; 

	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	private String concept;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	private String version;
	
	@RdfPersistentUri("http://purl.org/dc/terms/creator")
	private String creator;

	@RdfPersistent("http://purl.org/dc/terms/created")
	private String createdTime;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#base")
	private String resourceContainerWorkspace;
}
