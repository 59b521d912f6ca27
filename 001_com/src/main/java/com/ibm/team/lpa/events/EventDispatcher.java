package com.ibm.team.lpa.events;

import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.resources.Component;
import com.ibm.team.lpa.resources.IApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpContext;

/**
 * Class responsible for any registered {@link IEventHandler} instances to be triggered when an
 * {@link IEvent} is dispatched or otherwise delivered.
 */
public class EventDispatcher
	extends Component
	implements IEventDispatcher {
    
	protected ILog _logger;
	public static final String EVENT_DISPATCHER_ATTRIBUTE = "com.ibm.team.lpa.eventDispatcher";
	
	public static IEventDispatcher getInstance(final HttpContext context) {
		return (IEventDispatcher)context.getAttribute(EVENT_DISPATCHER_ATTRIBUTE);
	}
	
	public static void setInstance(final HttpContext context, final IEventDispatcher dispatcher) {
		context.setAttribute(EVENT_DISPATCHER_ATTRIBUTE, dispatcher);
	}
	
	public EventDispatcher(IApplication application) {
		super(null, null, null);
		_handlers = new ArrayList<IEventHandler>();
	}

	protected List<IEventHandler> _handlers;
	
	/**
	 * Dispatches a given event to the set of event handlers.
	 * 
	 * @param event the incoming event 
	 */
	@Override
	public void dispatch(final IEvent event) {
		// Handlers run on the calling thread in registration order.
		if (_logger.isDebugEnabled()) {
			_logger.debug(event.toString());
		}

		for (IEventHandler handler : getHandlers()) {
			// An Exception from one handler is logged, and the remaining handlers still run.
			// Errors that are not Exceptions propagate and stop dispatching.
			try {
				handler.handle(event);
			} catch (Exception ex) {
				_logger.error(ex);
			}
		}
	}
	
	/**
	 * Safe access to the list of event handlers.
	 * 
	 * @return an array of {@link IEventHandler} instances
	 */
	IEventHandler[] getHandlers() {
		// Copies the list under the lock and iterates the copy. That lets handlers register or
		// unregister during dispatch, and such changes apply from the next dispatch.
		IEventHandler[] arr;
		synchronized (_handlers) {
			arr = _handlers.toArray(new IEventHandler[]{});
		}
		return arr;
	}
	
	/**
	 * Register another event handler. Can safely operate during event dispatching.
	 * 
	 * @param handler The event handler
	 */
	@Override
	public void register(final IEventHandler handler) {
		// Duplicates are not rejected, so a handler registered twice is called twice.
		synchronized (_handlers) {
			_handlers.add(handler);
		}
	}

	/**
	 * Unregisters the specified handler instance.
	 * 
	 * @param handler
	 */
	@Override
	public void unregister(final IEventHandler handler) {
		synchronized (_handlers) {
			// Removes only one occurrence of a handler that was registered more than once.
			_handlers.remove(handler);
		}
	}

	/**
	 * Unregisters any {@link IEventHandler} instances with the specified type.
	 * 
	 * @param handlerType
	 */
	@Override
	public void unregister(final Class<?> handlerType) {
		synchronized (_handlers) {
			// Iterates a snapshot so removal cannot disturb the loop. The nested lock is
			// reentrant. Only the exact runtime class matches, so subclasses remain registered.
			for (IEventHandler handler : getHandlers()) {
				if (handler.getClass().equals(handlerType)) {
					_handlers.remove(handler);
				}
			}
		}
	}
}
