package com.ibm.team.foundation.common;

import java.util.Collection;

/**
 * Knows the event types and event groups that the plug-ins contribute.
 */
public interface IEventTypeManager {

	Collection<IEventType> getEventTypes();

	Collection<IEventGroup> getEventGroups();
}
