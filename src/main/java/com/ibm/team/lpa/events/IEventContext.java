package com.ibm.team.lpa.events;

/**
 * The event system uses the following attributes to retrieve
 * resources from the {@link HttpContext} instance.
 */
public interface IEventContext {
	/**
	 * The HttpContext attribute key used by EventContextUtil for the dispatcher.
	 */
	public static final String EVENT_DISPATCHER = "com.ibm.team.lpa.events.eventDispatcher";
}
