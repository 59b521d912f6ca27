/*
 * Exposes a debug GET endpoint that reports change events whose state migration failed, as fetched
 * from the new-type migration service. getAll asks the service for the failures, passing 0L, and
 * wraps each ChangeEvent in a flat ChangeEvent2 bean with public fields for serialization, keeping
 * the order the service returned.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.migration.internal.service.INewTypeMigrationService;
import com.ibm.team.repository.service.annotation.Service;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@RestResource(
	path="/failedOnlineMigrateStates",
	messages="nls/messages"
)
@Service( requiredServices= INewTypeMigrationService.class )
public class FailedOnlineMigrateStatesService extends DebugRestServlet implements IFailedOnlineMigrateStatesService {

	/**
	 * Copies the event's time, item id, expiration and description, plus the item type name, item
	 * id and state id taken from the event's item handle; the constructor is private, so only this
	 * class builds these beans.
	 */
	public static class ChangeEvent2 {
		public Timestamp time;
		public UUID changeEventItemId;
		public String itemType;
		public UUID itemId, stateId;
		public Timestamp expiration;
		public String description;
		private ChangeEvent2(ChangeEvent ce) {
			IItemHandle h = ce.getItem();
			time = ce.getEventTime();
			changeEventItemId = ce.getItemId();
			itemType = h.getItemType().getName();
			itemId = h.getItemId();
			stateId = h.getStateId();
			expiration = ce.getEventExpiration();
			description = ce.getDescription();
		}
	}
	
	@RestMethod(
		name="GET",
		path="/"
	)
	public List<ChangeEvent2> getAll() throws Exception {
		ChangeEvent[] changeEvents = getNewTypeMigrationService().getChangeEventStateFailures(0L);
		List<ChangeEvent2> l = new ArrayList<ChangeEvent2>(changeEvents.length);
		for (ChangeEvent ce : changeEvents)
			l.add(new ChangeEvent2(ce));
		return l;
	}
	
	private INewTypeMigrationService getNewTypeMigrationService() {
		return getService(INewTypeMigrationService.class);
	}
}
