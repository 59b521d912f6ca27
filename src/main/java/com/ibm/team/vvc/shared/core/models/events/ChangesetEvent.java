/*
 * Records a change to a changeset within a scope. The changeset reference and the kind of change
 * are both kept as plain strings, so the RDF annotations can persist them. Callers work with the
 * kind of change through a typed enum. The setter stores the enum's URI string and the getter maps
 * that string back to the enum.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class ChangesetEvent extends ScopeEvent {

	public enum ChangesetEventType {
		ADDED("http://galbenia.net/ns/vvc/scopeEvents/ChangesetEvent#ADDED"),
		DELETED("http://galbenia.net/ns/vvc/scopeEvents/ChangesetEvent#DELETED"),
		UPDATED("http://galbenia.net/ns/vvc/scopeEvents/ChangesetEvent#UPDATED"),
		COMMITTED("http://galbenia.net/ns/vvc/scopeEvents/ChangesetEvent#COMMITTED");
		
		private final String type;
		private ChangesetEventType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Compares the stored string against ADDED, UPDATED and COMMITTED in turn. Anything else
		 * falls through to DELETED, including null or an unknown string, so an event whose type
		 * was never set reads back as DELETED.
		 */
		public static ChangesetEventType fromString(String type) {
			if (ChangesetEventType.ADDED.toString().equals(type)) {
				return ChangesetEventType.ADDED;
			} else if (ChangesetEventType.UPDATED.toString().equals(type)) {
				return ChangesetEventType.UPDATED;
			} else if (ChangesetEventType.COMMITTED.toString().equals(type)) {
				return ChangesetEventType.COMMITTED;
			}
			return ChangesetEventType.DELETED;
		}
	}
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventType")
	private String eventType;
	
	public ChangesetEventType getEventType() {
		return ChangesetEventType.fromString(eventType);
	}
	
	/**
	 * Stores the enum's string form; passing null throws, because toString is called on it.
	 */
	public void setEventType(ChangesetEventType eventType) {
		this.eventType = eventType.toString();
	}
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#changeset")
	private String changeset;
	
	public String getChangeset() {
		return changeset;
	}
	
	public void setChangeset(String changesetUri) {
		changeset = changesetUri;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " : " + changeset + " : " + eventType;
	}
}
