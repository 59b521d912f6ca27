package com.ibm.team.repository.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An event of an {@link IEventSource}. Its only category is its event type, so the generic
 * listeners added for that type receive it.
 */
public class Event implements IEvent {

	private final IEventSource eventSource;
	private final String eventType;

	public Event(IEventSource eventSource, String eventType) {
		this.eventSource = eventSource;
		this.eventType = eventType;
	}

	public IEventSource getEventSource() {
		return eventSource;
	}

	public String getEventType() {
		return eventType;
	}

	public List getCategories() {
		List categories = new ArrayList(1);
		categories.add(eventType);
		return categories;
	}

	public String toString() {
		return getClass().getName() + "[" + eventType + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
