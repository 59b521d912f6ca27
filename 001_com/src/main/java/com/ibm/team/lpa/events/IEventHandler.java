package com.ibm.team.lpa.events;

import java.io.IOException;

/**
 * Interface for classes wishing to receive application events dispatched by 
 * the {@link IEventDispatcher} instance.
 */
public interface IEventHandler {
	/**
	 * {@code handle} is invoked by the {@link EventDispatcher} when handlers are registered and new events arrive.
	 * Errors encountered are logged, but do not halt dispatching of remaining handlers.
	 * @param event
	 * @throws IOException
	 */
	void handle(IEvent event) throws IOException;
}
