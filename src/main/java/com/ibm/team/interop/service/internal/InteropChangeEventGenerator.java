/*
 * Builds repository change events that report the sync state of an external proxy. Two static
 * tables, filled once in the static initializer, drive the work: one maps a sync status to an
 * event type, and the other maps an event type to its message keys, category and priority.
 * createChangeEvent first turns STATUS into a concrete type through the first table. It then uses
 * the second table to set the title, category, priority and description, and appends the proxy's
 * last error when one is present.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.SyncStatus;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class InteropChangeEventGenerator {
	/**
	 * STATUS has no entry in the info table; createChangeEvent replaces it with the type mapped
	 * from the proxy's last sync status before any lookup.
	 */
	public enum EventType {
		STATUS,
		/* Status change events */
		UNINITIALIZED,
		OK,
		PENDING,
		OUTGOING_ERROR,
		INCOMING_ERROR,
		CONFLICT,
		CYCLE,
		
		/* All of the blocking events start here */
		BLOCKED,
		BLOCKER_CREATED,
		UNBLOCKED
	}

	public enum EventPriority {
		InteropNormal,
		InteropUrgent
	}

	/**
	 * The two keys are message keys that are resolved per process area, not literal text; category
	 * and priority are copied onto the event as strings.
	 */
	private static class ChangeEventInfo {
		final String titleKey;
		final String descriptionKey;
		final String category;
		final EventPriority priority;
		
		public ChangeEventInfo(String _titleKey, String _descriptionKey, String theCategory, EventPriority thePriority)
		{
			titleKey = _titleKey;
			descriptionKey = _descriptionKey;
			category = theCategory;
			priority = thePriority;
		}	
	}

	/**
	 * Has one entry per EventType except STATUS, since STATUS is always resolved to another type
	 * before this table is read.
	 */
	private static Map<EventType, ChangeEventInfo> sChangeEventInfoMap = new EnumMap<EventType, ChangeEventInfo>(EventType.class);
	/**
	 * Holds only the seven status literals put below; any other status passed through STATUS makes
	 * createChangeEvent throw.
	 */
	private static Map<SyncStatus, EventType> sStatusToEventTypeMap;
	
	static {
		sChangeEventInfoMap.put(EventType.UNINITIALIZED, new ChangeEventInfo("InteropChangeEventGenerator.UNITIALIZED_EVENT_TITLE", 
				"InteropChangeEventGenerator.UNINITIALIZED_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
		sChangeEventInfoMap.put(EventType.OK, new ChangeEventInfo("InteropChangeEventGenerator.OK_EVENT_TITLE", 
				"InteropChangeEventGenerator.OK_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
		sChangeEventInfoMap.put(EventType.PENDING, new ChangeEventInfo("InteropChangeEventGenerator.PENDING_EVENT_TITLE", 
				"InteropChangeEventGenerator.PENDING_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
		sChangeEventInfoMap.put(EventType.OUTGOING_ERROR, new ChangeEventInfo("InteropChangeEventGenerator.OUTGOING_ERROR_EVENT_TITLE", 
				"InteropChangeEventGenerator.OUTGOING_ERROR_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.error", EventPriority.InteropUrgent));
		sChangeEventInfoMap.put(EventType.INCOMING_ERROR, new ChangeEventInfo("InteropChangeEventGenerator.INCOMING_ERROR_EVENT_TITLE", 
				"InteropChangeEventGenerator.INCOMING_ERROR_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.error", EventPriority.InteropUrgent));
		sChangeEventInfoMap.put(EventType.CONFLICT, new ChangeEventInfo("InteropChangeEventGenerator.CONFLICT_EVENT_TITLE", 
				"InteropChangeEventGenerator.CONFLICT_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.conflict", EventPriority.InteropUrgent));
		sChangeEventInfoMap.put(EventType.CYCLE, new ChangeEventInfo("InteropChangeEventGenerator.CYCLE_EVENT_TITLE", 
				"InteropChangeEventGenerator.CYCLE_EVENT_DESCRIPTION",
				"com.ibm.team.interop.event.error", EventPriority.InteropUrgent));
		sChangeEventInfoMap.put(EventType.BLOCKED, new ChangeEventInfo("InteropChangeEventGenerator.BLOCKED_EVENT_TITLE",
			"InteropChangeEventGenerator.BLOCKED_EVENT_DESCRIPTION",
			"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
		sChangeEventInfoMap.put(EventType.BLOCKER_CREATED, new ChangeEventInfo("InteropChangeEventGenerator.BLOCKER_CREATED_EVENT_TITLE",
			"InteropChangeEventGenerator.BLOCKER_CREATED_EVENT_DESCRIPTION",
			"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
		sChangeEventInfoMap.put(EventType.UNBLOCKED, new ChangeEventInfo("InteropChangeEventGenerator.UNBLOCKED_EVENT_TITLE",
			"InteropChangeEventGenerator.UNBLOCKED_EVENT_DESCRIPTION",
			"com.ibm.team.interop.event.info", EventPriority.InteropNormal));
				
		/* Status to type mapping */
		sStatusToEventTypeMap = new HashMap<SyncStatus, EventType>();
		sStatusToEventTypeMap.put(SyncStatus.UNINITIALIZED_LITERAL, EventType.UNINITIALIZED);
		sStatusToEventTypeMap.put(SyncStatus.OK_LITERAL, EventType.OK);
		sStatusToEventTypeMap.put(SyncStatus.PENDING_LITERAL, EventType.PENDING);
		sStatusToEventTypeMap.put(SyncStatus.OUTGOING_ERROR_LITERAL, EventType.OUTGOING_ERROR);
		sStatusToEventTypeMap.put(SyncStatus.INCOMING_ERROR_LITERAL, EventType.INCOMING_ERROR);
		sStatusToEventTypeMap.put(SyncStatus.CONFLICT_LITERAL, EventType.CONFLICT);
		sStatusToEventTypeMap.put(SyncStatus.CYCLE_LITERAL, EventType.CYCLE);
	}
	
	/**
	 * The proxy is both the event's subject and the source of its context id, last sync status and
	 * last error string; externalArtifactPresentation fills the {0} slot of the title.
	 */
	public static IChangeEvent createChangeEvent(EventType eventType, ExternalProxy proxy, String externalArtifactPresentation,
			                                     IProcessAreaHandle processArea,
	                                             IRepositoryItemService repositoryItemService)
	{
		IChangeEvent event = IChangeEvent.FACTORY.newInstance(proxy);
		event.setProcessArea(processArea);
		event.setContextId(proxy.getContextId());

		// For example, a proxy whose last status is CONFLICT_LITERAL becomes CONFLICT, which gets
		// the conflict category and InteropUrgent priority.
		if (eventType == EventType.STATUS)
		{
			eventType = sStatusToEventTypeMap.get(proxy.getLastSyncStatus());
			
			// A status with no mapping fails the whole call instead of producing an event with no
			// title or description.
			if (eventType == null)
			{
				throw new RuntimeException(NLS.bind("Sync status {0} is not mapped to an event type", 
						proxy.getLastSyncStatus().toString(), new Object[] {}));
			}
		}

		ChangeEventInfo changeEventInfo = sChangeEventInfoMap.get(eventType);

		// When no entry is found, the event is still returned, carrying only its process area and
		// context id.
		if (changeEventInfo != null)
		{
			
			String titleKey = Messages.getProcessAreaString(changeEventInfo.titleKey, processArea, repositoryItemService);
			String descriptionKey = Messages.getProcessAreaString(changeEventInfo.descriptionKey, processArea,
	                repositoryItemService);
			
			// The resolved title text is treated as a pattern, and the artifact presentation is
			// bound into it.
			event.setTitle(NLS.bind(titleKey, externalArtifactPresentation,
                    new Object[] {}));
			event.setCategory(changeEventInfo.category.toString());
			// Enum toString gives the constant name, so the stored priority is "InteropNormal" or
			// "InteropUrgent".
			event.setPriority(changeEventInfo.priority.toString());
			
			// Get the initial description for the event
			StringBuilder builder = new StringBuilder(descriptionKey);
			
			// If there is a last error message then append it
			if (proxy.getLastErrorString() != null && proxy.getLastErrorString().length() != 0)
			{
				String errorInfoKey = Messages.getProcessAreaString("InteropChangeEventGenerator.EVENT_ERROR_INFO",
		                processArea, repositoryItemService);
				// Line breaks in the error become <br> tags before the error is bound into the
				// resolved error-info pattern and added after the base description.
				builder.append(NLS.bind(errorInfoKey, proxy.getLastErrorString().replaceAll("\n", "<br>"), new Object[] {}));
			}
			
			event.setDescription(builder.toString());
		}
		
		return event;
	}
}
