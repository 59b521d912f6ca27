/*
 * Stores and fetches the event dispatcher as an HTTP context attribute under
 * IEventContext.EVENT_DISPATCHER, checking the context with Assert.notNull first.
 */
package com.ibm.team.lpa.events;

import com.ibm.team.lpa.util.Assert;

import unnamed.HttpContext;

public class EventContextUtil {
	private static void notNull(HttpContext context) {
		Assert.notNull(context, "context");
	}

	public void setEventDispatcher(final HttpContext context, final IEventDispatcher dispatcher) {
		notNull(context);
		context.setAttribute(IEventContext.EVENT_DISPATCHER, dispatcher);	
	}
	
	public IEventDispatcher getEventDispatcher(final HttpContext context) {
		notNull(context);		
		// The cast fails if another type sits under that key.
		return (IEventDispatcher)context.getAttribute(IEventContext.EVENT_DISPATCHER);
	}
}
