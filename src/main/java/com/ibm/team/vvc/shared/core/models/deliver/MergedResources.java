/*
 * Records the outcome of a merge: the conflicts that were resolved, each as a concept and version
 * pair, and the URIs of outgoing changes that were accepted. Both lists start empty, and the
 * getters return the held lists themselves rather than copies.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.ArrayList;
import java.util.List;

public class MergedResources extends AbstractModel {

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc/deliver#MergedResources";
	
	/**
	 * ResolvedConflict compares by concept only, so contains or remove on this list matches any
	 * entry with the same concept, whatever its version.
	 */
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc/deliver#resolvedConflicts", contentType=ResolvedConflict.class)
	private List<ResolvedConflict> resolvedConflicts = new ArrayList<ResolvedConflict>();

	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc/deliver#acceptedOutgoing")
	private List<String> acceptedOutgoingChanges = new ArrayList<>();

	public List<ResolvedConflict> getResolvedConflicts() {
		return resolvedConflicts;
	}

	public void setResolvedConflicts(List<ResolvedConflict> resolvedConflicts) {
		this.resolvedConflicts = resolvedConflicts;
	}

	public List<String> getAcceptedOutgoingChanges() {
		return acceptedOutgoingChanges;
	}

	public void setAcceptedOutgoingChanges(List<String> acceptedOutgoingChanges) {
		this.acceptedOutgoingChanges = acceptedOutgoingChanges;
	}

	
}
