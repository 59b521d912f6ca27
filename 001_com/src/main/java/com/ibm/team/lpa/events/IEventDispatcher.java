package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.IComponent;
import com.ibm.team.lpa.resources.IComponentHandle;
import com.ibm.team.lpa.resources.IType;
import com.ibm.team.lpa.resources.ResourceType;

/**
 * {@code IEventDispatcher}, typically initialized via the component framework,
 * is the registry of in-runtime event handlers and the base for forwarding
 * any events from the web or service levels.
 */
public interface IEventDispatcher
	extends IComponent {	
	IType TYPE = new ResourceType("http://galbenia.net/xmlns/foundation/lpa/1.0/EventDispatcher", "Event Dispatcher", IComponentHandle.TYPE);
	
	/**
	 * Forward the given event to any registered event handlers if applicable.
	 * @param event
	 */
	void dispatch(IEvent event);
	
	/**
	 * Registers the {@code IEventHandler} instance to the list of event handlers.
	 * @param handler
	 */
	void register(IEventHandler handler);
	
	/**
	 * Unregisters the given handler from listening to events.
	 * @param handler
	 */
	void unregister(IEventHandler handler);
	
	/**
	 * Unregisters any handlers with the given type.
	 * @param handlerType
	 */
	void unregister(Class<?> handlerType);
}
