/*
 * Describes a change to a configuration at a given point, and carries the finer-grained version,
 * dependency and contribution events that belong to it. The event type is stored as a URI string
 * and exposed through the nested enum, the same round trip the other event classes use. The three
 * child lists are persisted as RDF collections and handed out directly, so callers fill them in
 * place. ScopeEventLog.add later gives each child an id before storing the parent.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigurationEvent extends PointBasedEvent {

	public enum ConfigurationEventType {
		ADDED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#ADDED"),
		DELETED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#DELETED"),
		UPDATED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#UPDATED"),
		COMPLETED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#COMPLETED"),
		ARCHIVED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#ARCHIVED"),
		UNARCHIVED("http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent#UNARCHIVED");
		
		private final String type;
		private ConfigurationEventType(String type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return this.type;
		}
		
		/**
		 * Checks ADDED, UPDATED, COMPLETED, ARCHIVED and UNARCHIVED in that order; any other
		 * value, null included, falls through to DELETED.
		 */
		public static ConfigurationEventType fromString(String type) {
			if (ConfigurationEventType.ADDED.toString().equals(type)) {
				return ConfigurationEventType.ADDED;
			} else if (ConfigurationEventType.UPDATED.toString().equals(type)) {
				return ConfigurationEventType.UPDATED;
			} else if (ConfigurationEventType.COMPLETED.toString().equals(type)) {
				return ConfigurationEventType.COMPLETED;
			} else if (ConfigurationEventType.ARCHIVED.toString().equals(type)) {
				return ConfigurationEventType.ARCHIVED;
			} else if (ConfigurationEventType.UNARCHIVED.toString().equals(type)) {
				return ConfigurationEventType.UNARCHIVED;
			}
			return ConfigurationEventType.DELETED;
		}
	}
	
	/**
	 * The getters return these lists themselves, not copies, so adding to a returned list changes
	 * what this event persists.
	 */
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/scopeEvents/VersionEvent", contentType = VersionEvent.class)
	protected List<VersionEvent> versionEvents = new ArrayList<VersionEvent>(4);

	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/scopeEvents/DependencyEvent", contentType = DependencyEvent.class)
	protected List<DependencyEvent> dependencyEvents = new ArrayList<DependencyEvent>(4);
	
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/scopeEvents/ContributionEvent", contentType = ContributionEvent.class)
	private List<ContributionEvent> contributionEvents = new ArrayList<ContributionEvent>();	

	@RdfPersistentUri("http://galbenia.net/ns/vvc#configuration")
	private String configuration;
	
	public String getConfiguration() {
		return configuration;
	}
	
	public void setConfiguration(String configurationResource) {
		configuration = configurationResource;
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventType")
	private String eventType;
	
	public ConfigurationEventType getEventType() {
		return ConfigurationEventType.fromString(eventType);
	}
	
	public void setEventType(ConfigurationEventType eventType) {
		this.eventType = eventType.toString();
	}

	public List<VersionEvent> getVersionEvents() {
		return versionEvents;
	}

	public List<DependencyEvent> getDependencyEvents() {
		return dependencyEvents;
	}

	public List<ContributionEvent> getContributionEvents() {
		return contributionEvents;
	}

	/**
	 * Merges the three child lists into a fresh list and sorts it by each event's parsed date
	 * through ScopeEvent.compareTo. For example, a version event dated later than a dependency
	 * event ends up after it. The result is wrapped read-only, so changing it throws. Later edits
	 * to the child lists do not show up in it, because it was built as a new list.
	 */
	public List<ScopeEvent> getAllEvents() {
		ArrayList<ScopeEvent> events = new ArrayList<ScopeEvent>();
		events.addAll(getVersionEvents());
		events.addAll(getDependencyEvents());
		events.addAll(getContributionEvents());
		Collections.sort(events);
		return Collections.unmodifiableList(events);
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " : " + configuration + " : " + eventType;
	}
}
