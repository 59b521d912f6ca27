/*
 * Keeps script listener functions per event type for one event source and runs them through the
 * script environment when an event is dispatched. Listeners for the type run in registration
 * order, followed by a callable on<type> property on the source if there is one. Each gets the
 * event as its only argument, with the source as `this`.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.events.Event;

public class EventManager {
	
	/**
	 * A list is created the first time a type gets a listener, and its order is the call order at
	 * dispatch.
	 */
	private Map<String,List<Function>> fHandlers = new HashMap<String, List<Function>>();
	private final IScriptEnvironment fScriptEnvironment;
	private final Scriptable fEventSource;

	public EventManager(Scriptable eventSource, IScriptEnvironment scriptEnvironment) {
		fEventSource = eventSource;
		fScriptEnvironment = scriptEnvironment;
	}
	
	public void addEventListener(String type, Function handler) {
		List<Function> handlers = fHandlers.get(type);
		if (handlers == null) {
			handlers = new ArrayList<Function>();
			fHandlers.put(type, handlers);
		}
		// contains uses equals, so the same function registered twice for one type is stored and
		// called once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeEventListener(String type, Function handler) {
		List<Function> handlers = fHandlers.get(type);
		if (handlers != null) {
			// An unknown type or handler is a no-op, and an emptied list stays in the map.
			handlers.remove(handler);
		}
	}
	
	public void dispatchEvent(final Event event) {
		final String type = event.getType();
		// Events with a null or empty type are dropped without running anything.
		if (type != null && type.length() > 0) {
			fScriptEnvironment.execute(new IScriptRunnable<Void,RuntimeException>() {
				
				@Override
				public Void run(Context cx, Scriptable scope) throws RuntimeException {
					List<Function> handlers = fHandlers.get(type);
					if (handlers != null) {
						for (Function handler : handlers) {
							handler.call(cx, scope, fEventSource, new Object[] { event });
						}
					}
					// Also invoke an "on<type>" handler property set on the event source
					Object handlerCandidate = ScriptableObject.getProperty(fEventSource, "on" + type);
					if (handlerCandidate instanceof Callable) {
						((Callable)handlerCandidate).call(cx, scope, fEventSource, new Object[] { event });
					}
					return null;
				}		
			});
		}
	}
	
	

}
