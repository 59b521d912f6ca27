/*
 * Turns change-set creates, updates, deletes and commits into ChangesetEvent objects and passes
 * them to the EventLogService taken from the request context. Each event records the change-set
 * URI and the configuration space of the change set's end point, found through PointService. Each
 * call builds its events in a list and hands them over in a single notifyEventReceivers call.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.events.ChangesetEvent;

import java.util.ArrayList;
import java.util.Collection;

public class ChangesetEventListener extends JfsHttpService.Listener<ChangeSet> {
	
	/**
	 * Shared instance; the class keeps no fields, so every call works only on its arguments.
	 */
	public static final ChangesetEventListener INSTANCE = new ChangesetEventListener();

	/**
	 * Only this method is synchronized, so concurrent update notifications are handled one at a
	 * time, while the other methods can run at the same time.
	 */
	public synchronized void postUpdate(
			Collection<JfsHttpService.UpdatedObject<ChangeSet>> object, RequestContext context) {
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();
		PointService pointService = context.getService(PointService.class);

		for (JfsHttpService.UpdatedObject<ChangeSet> updatedChangeset : object) {
			// The space comes from the first point that PointService returns for the end point
			// after the update, so the lookup must give at least one entry, or get(0) throws.
			String configurationSpace = pointService
					.get(updatedChangeset.afterUpdate.getEndPoint()).get(0)
					.getConfigurationSpace();

			ChangesetEvent scopeEvent = new ChangesetEvent();
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.UPDATED);
			scopeEvent.setChangeset(updatedChangeset.afterUpdate.getUri());
			scopeEvent.setConfigurationSpace(configurationSpace);
			scopeEvents.add(scopeEvent);
		}
		// The raw Collection cast lets the list of ChangesetEvent pass where the receiver method
		// takes a different element type.
		context.getService(EventLogService.class).notifyEventReceivers(
				(Collection) scopeEvents);
	}

	public void postDelete(Collection<ChangeSet> object, RequestContext context) {
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();
		PointService service = context.getService(PointService.class);
		for (ChangeSet changeset : object) {
			ChangesetEvent scopeEvent = new ChangesetEvent();
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.DELETED);
			String csUri = changeset.getUri();
			scopeEvent.setChangeset(csUri);
			// The space is read from the deleted change set's end point, so that point must still
			// resolve after the delete.
			scopeEvent.setConfigurationSpace(service
					.get(changeset.getEndPoint()).get(0)
					.getConfigurationSpace());
			scopeEvents.add(scopeEvent);
		}
		context.getService(EventLogService.class).notifyEventReceivers(
				(Collection) scopeEvents);
	}

	public void postCreate(Collection<ChangeSet> object, RequestContext context) {
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();
		PointService pointService = context.getService(PointService.class);

		for (ChangeSet changeset : object) {
			String configurationSpace = pointService
					.get(changeset.getEndPoint()).get(0)
					.getConfigurationSpace();

			ChangesetEvent scopeEvent = new ChangesetEvent();
			scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.ADDED);
			String csUri = changeset.getUri();
			scopeEvent.setChangeset(csUri);
			scopeEvent.setConfigurationSpace(configurationSpace);
			scopeEvents.add(scopeEvent);
		}
		context.getService(EventLogService.class).notifyEventReceivers(
				(Collection) scopeEvents);
	}
	
	/**
	 * Sends a single COMMITTED event for one change set, wrapped in a one-element list so it goes
	 * through the same receiver call as the batch methods.
	 */
	public void fireCommitChangesetEvent(ChangeSet changeset, RequestContext context) {
		ArrayList<ChangesetEvent> scopeEvents = new ArrayList<ChangesetEvent>();
		String configurationSpace = context.getService(PointService.class)
				.get(changeset.getEndPoint()).get(0)
				.getConfigurationSpace();

		ChangesetEvent scopeEvent = new ChangesetEvent();
		scopeEvent.setEventType(ChangesetEvent.ChangesetEventType.COMMITTED);
		String csUri = changeset.getUri();
		scopeEvent.setChangeset(csUri);
		scopeEvent.setConfigurationSpace(configurationSpace);
		scopeEvents.add(scopeEvent);
		
		context.getService(EventLogService.class).notifyEventReceivers(
				(Collection) scopeEvents);
	}

}
