package com.ibm.team.repository.client.util;

/**
 * A source of events that delivers them to the listeners added for their categories.
 */
public interface IEventSource {

	/**
	 * Adds a listener for the events of a category: an event type, a property, or another
	 * category the source gives its events.
	 */
	public void addGenericListener(Object category, IListener listener);

	public void removeGenericListener(Object category, IListener listener);

	/**
	 * Removes a listener from every category it was added for.
	 */
	public void purgeGenericListener(IListener listener);
}
