package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

/**
 * Records that a contribution was added to or removed from a configuration. It keeps the
 * contribution reference and a stored type string, read through the ContributionEventType enum. It
 * is also tagged with IGlobalConfigurationEvent.
 */
public class ContributionEvent extends ScopeEvent implements IGlobalConfigurationEvent {

	public enum ContributionEventType {
		ADDED("http://galbenia.net/ns/vvc/scopeEvents/ContributionEvent#ADDED"),
		REMOVED("http://galbenia.net/ns/vvc/scopeEvents/ContributionEvent#REMOVED");
		
		private final String type;
		private ContributionEventType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Only an exact match of the ADDED string returns ADDED; every other value, including null
		 * from an unset type, reads as REMOVED.
		 */
		public static ContributionEventType fromString(String type) {
			if (ContributionEventType.ADDED.toString().equals(type)) {
				return ContributionEventType.ADDED;
			}
			return ContributionEventType.REMOVED;
		}
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventType")
	private String eventType;
	
	public ContributionEventType getEventType() {
		return ContributionEventType.fromString(eventType);
	}
	
	/**
	 * Stores the enum's string form; a null argument throws when toString is called on it.
	 */
	public void setEventType(ContributionEventType eventType) {
		this.eventType = eventType.toString();
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#contribution")
	private String contribution;
	
	public String getContribution() {
		return contribution;
	}
	
	public void setContribution(String contribution) {
		this.contribution = contribution;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " : " + contribution + " : " + eventType;
	}
}
