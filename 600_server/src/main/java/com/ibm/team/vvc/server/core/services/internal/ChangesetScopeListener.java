/*
 * Turns change set lifecycle callbacks into ChangesetEvent notifications. For each change set
 * created, updated, deleted or committed, it builds an event with a fresh id from
 * ScopeEvent.genId, the matching event type and the change set URI. The whole batch is then passed
 * as one array to the ScopeEventLogService obtained from the request context. A single shared
 * INSTANCE is exposed for registration.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.events.ChangesetEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;

import java.util.ArrayList;
import java.util.Collection;

public class ChangesetScopeListener extends JfsHttpService.Listener<ChangeSet> {

	public static final ChangesetScopeListener INSTANCE = new ChangesetScopeListener();

	/**
	 * Synchronized on the listener object, so concurrent update callbacks through the same
	 * instance run one at a time; the other callbacks are not synchronized.
	 */
	public synchronized void postUpdate(
			Collection<JfsHttpService.UpdatedObject<ChangeSet>> object, RequestContext context) {

		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();

		// The URI is taken from the post-update state. An empty collection still reaches
		// notifyEventReceivers, as an empty array.
		for (JfsHttpService.UpdatedObject<ChangeSet> updatedChangeset : object) {
			ChangesetEvent scopeEvent = new ChangesetEvent(ScopeEvent.genId());
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.UPDATED);
			scopeEvent.setChangeset(updatedChangeset.afterUpdate.getUri());
			scopeEvents.add(scopeEvent);
			
		}

		((ScopeEventLogService) context.getService(ScopeEventLogService.class))
				.notifyEventReceivers(scopeEvents
						.toArray(new ChangesetEvent[scopeEvents.size()]));
	}

	/**
	 * Builds one DELETED event per removed change set and sends them together.
	 */
	public void postDelete(Collection<ChangeSet> object, RequestContext context) {
		
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();

		for (ChangeSet changeset : object) {
			
			ChangesetEvent scopeEvent = new ChangesetEvent(ScopeEvent.genId());
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.DELETED);
			
			String csUri = changeset.getUri();
			scopeEvent.setChangeset(csUri);
			
			scopeEvents.add(scopeEvent);
			
		}

		((ScopeEventLogService) context.getService(ScopeEventLogService.class))
				.notifyEventReceivers(scopeEvents
						.toArray(new ChangesetEvent[scopeEvents.size()]));
		
	}

	/**
	 * Builds one ADDED event per new change set, in the collection's iteration order.
	 */
	public void postCreate(Collection<ChangeSet> object, RequestContext context) {
		
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();

		for (ChangeSet changeset : object) {
			
			ChangesetEvent scopeEvent = new ChangesetEvent(ScopeEvent.genId());
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.ADDED);
			
			String csUri = changeset.getUri();
			scopeEvent.setChangeset(csUri);
			
			scopeEvents.add(scopeEvent);
			
		}

		((ScopeEventLogService) context.getService(ScopeEventLogService.class))
				.notifyEventReceivers(scopeEvents
						.toArray(new ChangesetEvent[scopeEvents.size()]));
		
	}
	
	/**
	 * Unlike the batch callbacks, this sends a one-element batch for a single committed change
	 * set.
	 */
	public void fireCommitChangesetEvent(ChangeSet changeset, RequestContext context) {
		
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();

		ChangesetEvent scopeEvent = new ChangesetEvent(ScopeEvent.genId());
		scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.COMMITTED);
		String csUri = changeset.getUri();
		scopeEvent.setChangeset(csUri);
		scopeEvents.add(scopeEvent);

		((ScopeEventLogService) context.getService(ScopeEventLogService.class))
				.notifyEventReceivers(scopeEvents
						.toArray(new ChangesetEvent[scopeEvents.size()]));
	}

}
