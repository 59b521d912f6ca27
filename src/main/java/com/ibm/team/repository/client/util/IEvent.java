package com.ibm.team.repository.client.util;

import java.util.List;

/**
 * An event of an {@link IEventSource}.
 */
public interface IEvent {
	public IEventSource getEventSource();

	public String getEventType();

	public List getCategories();
}
