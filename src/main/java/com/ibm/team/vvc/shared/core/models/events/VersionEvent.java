/*
 * Records that a version of a concept was added or deleted at a point. It keeps the version, the
 * concept and a stored type string for RDF persistence, and exposes the type through
 * VersionEventType.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class VersionEvent extends PointBasedEvent {

	public enum VersionEventType {
		ADDED("http://galbenia.net/ns/vvc/scopeEvents/VersionEvent#ADDED"),
		DELETED("http://galbenia.net/ns/vvc/scopeEvents/VersionEvent#DELETED");
		
		private final String type;
		private VersionEventType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Only the exact ADDED string gives ADDED; null or any other text reads as DELETED.
		 */
		public static VersionEventType fromString(String type) {
			if (VersionEventType.ADDED.toString().equals(type)) {
				return VersionEventType.ADDED;
			}
			return VersionEventType.DELETED;
		}
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventType")
	private String eventType;
	
	public VersionEventType getEventType() {
		return VersionEventType.fromString(eventType);
	}
	
	public void setEventType(VersionEventType eventType) {
		this.eventType = eventType.toString();
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	private String version;
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	private String concept;
	
	public String getConcept() {
		return concept;
	}
	
	public void setConcept(String concept) {
		this.concept = concept;
	}
	
	/**
	 * The text shows the version and the stored type string, but not the concept or the point.
	 */
	@Override
	public String toString() {
		return getClass().getName() + " : " + version + " : " + eventType;
	}
}
