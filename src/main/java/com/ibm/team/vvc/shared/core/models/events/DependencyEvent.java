/*
 * Records that a dependency resource was added to or removed from a scope. The dependency
 * reference and the event type are kept as strings for RDF persistence, and the type is mapped
 * through the DependencyEventType enum.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class DependencyEvent extends ScopeEvent {

	public enum DependencyEventType {
		ADDED("http://galbenia.net/ns/vvc/scopeEvents/DependencyEvent#ADDED"),
		REMOVED("http://galbenia.net/ns/vvc/scopeEvents/DependencyEvent#REMOVED");
		
		private final String type;
		private DependencyEventType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Only the exact ADDED string yields ADDED; null or any other text, such as a type never
		 * set, yields REMOVED.
		 */
		public static DependencyEventType fromString(String type) {
			if (DependencyEventType.ADDED.toString().equals(type)) {
				return DependencyEventType.ADDED;
			}
			return DependencyEventType.REMOVED;
		}
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventType")
	private String eventType;
	
	public DependencyEventType getEventType() {
		return DependencyEventType.fromString(eventType);
	}
	
	/**
	 * Stores the enum's string form; a null argument throws because toString is called on it.
	 */
	public void setEventType(DependencyEventType eventType) {
		this.eventType = eventType.toString();
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#dependencyResource")
	private String dependency;
	
	public String getDependency() {
		return dependency;
	}
	
	public void setDependency(String dependency) {
		this.dependency = dependency;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " : " + dependency + " : " + eventType;
	}
}
