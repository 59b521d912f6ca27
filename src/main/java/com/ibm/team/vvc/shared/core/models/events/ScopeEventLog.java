/*
 * Persisted log of pending scope events for one receiver. It holds the receiver URL, a flag for
 * listening to global configurations, a set of restrictions, and two RDF-persisted lists of
 * configuration and changeset events. Events enter through add, which files each one by its class.
 * They can be read back sorted by date, and leave through remove or clearAllEvents. The list
 * getters sort the stored lists in place and return them live.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ScopeEventLog extends AbstractModel {
	
	@FrontingName
	public static final String FRONTING_NAME = "scopeEvents";

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#ScopeEventLog";
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#eventReceiver")
	private String eventReceiverUrl;
	
	public String getEventReceiverUrl() {
		return eventReceiverUrl;
	}
	
	public void setEventReceiverUrl(String eventReceiverUrl) {
		this.eventReceiverUrl = eventReceiverUrl;
	}

	@RdfPersistent("http://galbenia.net/ns/vvc#globalConfigurationListener")
	private boolean globalConfigurationListener;
	
	public boolean isGlobalConfigurationListener() {
		return globalConfigurationListener;
	}

	public void setGlobalConfigurationListener(boolean b) {
		this.globalConfigurationListener = b;
	}

	/**
	 * Not annotated for RDF persistence, unlike the fields around it. The getter returns the set
	 * itself, so restrictions are added in place.
	 */
	private final Collection<ScopeEventRestriction> restrictions = new HashSet<ScopeEventRestriction>();
	
	public Collection<ScopeEventRestriction> getRestrictions() {
		return restrictions;
	}
	
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/scopeEvents/ConfigurationEvent", contentType = ConfigurationEvent.class)
	protected List<ConfigurationEvent> configurationEvents = new ArrayList<ConfigurationEvent>();
	
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/scopeEvents/ChangesetEvent", contentType = ChangesetEvent.class)
	protected List<ChangesetEvent> changesetEvents = new ArrayList<ChangesetEvent>();	
	
	/**
	 * Reorders the stored list in place on every call, so after any read the list is in date
	 * order.
	 */
	public List<ConfigurationEvent> getConfigurationEvents() {
		Collections.sort(configurationEvents);
		return configurationEvents;
	}
	
	public List<ChangesetEvent> getChangesetEvents() {
		Collections.sort(changesetEvents);
		return changesetEvents;
	}
	
	/**
	 * Gathers the configuration events, then the version and dependency events nested in each,
	 * then the changeset events, and sorts the whole list by date. Contribution events inside
	 * configuration events are left out. The result is read-only.
	 */
	public List<ScopeEvent> getAllEvents() {
		ArrayList<ScopeEvent> events = new ArrayList<ScopeEvent>();
		
		List<ConfigurationEvent> configEvents = getConfigurationEvents();
 		events.addAll(configEvents);
		for (ConfigurationEvent configurationEvent : configEvents) {
			events.addAll(configurationEvent.getVersionEvents());
			events.addAll(configurationEvent.getDependencyEvents());
		}
 		events.addAll(getChangesetEvents());
		Collections.sort(events);
		return Collections.unmodifiableList(events);
	}
	
	/**
	 * Null input is ignored. Any nested contribution, dependency or version event without an id
	 * gets one before its configuration event is appended. Events of any class other than the two
	 * handled here are skipped.
	 */
	public void add(Iterable<? extends ScopeEvent> events) {
		if (events == null) return;
		for (ScopeEvent scopeEvent : events) {
			if (scopeEvent instanceof ConfigurationEvent) {
				ConfigurationEvent ce = (ConfigurationEvent) scopeEvent;
				for (ContributionEvent ev : ce.getContributionEvents()) {
					if (ev.getId() == null) {
						ev.genId();
					}
				}
				for (DependencyEvent ev : ce.getDependencyEvents()) {
					if (ev.getId() == null) {
						ev.genId();
					}
				}
				for (VersionEvent ev : ce.getVersionEvents()) {
					if (ev.getId() == null) {
						ev.genId();
					}
				}
 				getConfigurationEvents().add(ce);
			} else if (scopeEvent instanceof ChangesetEvent) {
 				getChangesetEvents().add((ChangesetEvent) scopeEvent);
			}
		}
	}

	public void clearAllEvents() {
		getConfigurationEvents().clear();
		getChangesetEvents().clear();
	}
	
	/**
	 * Uses List.remove, so events are matched by equals and only the first occurrence in each list
	 * is dropped.
	 */
	public void remove(Collection<ScopeEvent> events) {
 		for (ScopeEvent event : events) {
			configurationEvents.remove(event);
			changesetEvents.remove(event);
 		}
	}
}
