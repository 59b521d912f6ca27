/*
 * Holds the outcome of a merge or rebase. It records the operation name, three lists of resource
 * diffs for added, deleted and changed mappings, the related configuration URIs, and a title and
 * description. The diff lists are annotated as collections of nested ResourceDiff resources rather
 * than URI references.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;

import java.util.List;

public class MergeResult extends AbstractModel {

	@RdfPersistent("http://galbenia.net/ns/vvc#operation")
	private String operation;

	/**
	 * The three lists are null until set, and each getter returns the stored list itself.
	 */
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc#addDeltaMappings", contentType = ResourceDiff.class)
	private List<ResourceDiff> addDeltaMappings;

	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc#deleteDeltaMappings", contentType = ResourceDiff.class)
	private List<ResourceDiff> deleteDeltaMappings;

	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc#changeDeltaMappings", contentType = ResourceDiff.class)
	private List<ResourceDiff> changeDeltaMappings;

	/**
	 * The URI fields here use RdfPersistent rather than RdfPersistentUri, so they are annotated as
	 * plain values.
	 */
	@RdfPersistent("http://galbenia.net/ns/vvc#mergeUri")
	private String mergeConfigurationUri;

	@RdfPersistent("http://galbenia.net/ns/vvc#rebaseSnapshotUri")
	private String reBaseSnapshotUri;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#childWorkspaceUri")
	private String childWorkspaceUri;

	@RdfPersistent("http://purl.org/dc/terms/title")
	private String title;
	
	@RdfPersistent("http://purl.org/dc/terms/description")
	private String description;

	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}

	public List<ResourceDiff> getAddDeltaMappings() {
		return addDeltaMappings;
	}
	public void setAddDeltaMappings(List<ResourceDiff> addDeltaMappings) {
		this.addDeltaMappings = addDeltaMappings;
	}

	public List<ResourceDiff> getDeleteDeltaMappings() {
		return deleteDeltaMappings;
	}
	public void setDeleteDeltaMappings(List<ResourceDiff> deleteDeltaMappings) {
		this.deleteDeltaMappings = deleteDeltaMappings;
	}

	public List<ResourceDiff> getChangeDeltaMappings() {
		return changeDeltaMappings;
	}
	public void setChangeDeltaMappings(List<ResourceDiff> changeDeltaMappings) {
		this.changeDeltaMappings = changeDeltaMappings;
	}

	public String getMergeConfigurationUri() {
		return mergeConfigurationUri;
	}
	/**
	 * The setter name differs from its field: setMergeUri fills mergeConfigurationUri.
	 */
	public void setMergeUri(String mergeUri) {
		this.mergeConfigurationUri = mergeUri;
	}
	
	public String getReBaseSnapshotUri() {
		return reBaseSnapshotUri;
	}
	public void setReBaseSnapshotUri(String reBaseConfigurationUri) {
		this.reBaseSnapshotUri = reBaseConfigurationUri;
	}

	/**
	 * The accessor name differs from its field: getChildConfigurationUri returns
	 * childWorkspaceUri, which setChildWorkspaceUri writes.
	 */
	public String getChildConfigurationUri() {
		return childWorkspaceUri;
	}
	public void setChildWorkspaceUri(String childWorkspaceUri) {
		this.childWorkspaceUri = childWorkspaceUri;
	}	

	public String getTitle() {
		return title;
	}	
		
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}	
		
	public void setDescription(String description) {
		this.description = description;
	}

}
