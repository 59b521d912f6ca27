package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * JavaScript INTERFACE Event
 */
@Stub("DOMEvent")
@WrapType(Event.class)
public class DOMEventScriptType extends AbstractWrapperScriptType {
	// Thin wrapper. Every accessor reads or changes the wrapped DOM Event directly, so scripts and
	// Java listeners share the same event state.
	public DOMEventScriptType(Context cx, Scriptable scope, Event subject) {
		super(cx, scope, subject);
	}
	
	/**
	 * The name of the event.
	 * 
	 * @return Name of the event
	 */
	@Property(name = "type", accessor = Property.Kind.Getter)
	public String getType() {
		// The type given to initEvent, e.g. "click" for events from DOMElementScriptType.click.
		return ((Event)getSubject()).getType();
	}
	
	/**
	 * The EventTarget to which the event was originally dispatched.
	 * 
	 * @return target of the event
	 */
	@Property(name = "target", accessor = Property.Kind.Getter)
	public EventTarget getTarget() {
		return ((Event)getSubject()).getTarget();
	}
	
	/** 
	 * The EventTarget whose EventListeners are currently being processed.
	 * @return current target of the event
	 */
	@Property(name = "currentTarget", accessor = Property.Kind.Getter)
	public EventTarget getCurrentTarget() {
		// Changes as the event passes each target during dispatch, unlike getTarget.
		return ((Event)getSubject()).getCurrentTarget();
	}
	
	/**
	 * Constants for the event phase.
	 * 
	 * @return CAPTURING_PHASE (1), AT_TARGET (2), BUBBLING_PHASE (3)
	 */
	public short getEventPhase() {
		return ((Event)getSubject()).getEventPhase();
	}
	
	/**
	 * Does this event bubble.
	 * 
	 * @return true if the event bubbles, false otherwise
	 */
	@Property(name = "bubbles", accessor = Property.Kind.Getter)
	public boolean getBubbles() {
		return ((Event)getSubject()).getBubbles();
	}
	
	/**
	 * Does this event have a default action.
	 * 
	 * @return true if the event has a default action, false otherwise
	 */
	@Property(name = "cancelable", accessor = Property.Kind.Getter)
	public boolean getCancelable() {
		return ((Event)getSubject()).getCancelable();
	}
	
	/**
	 * The time that the event was created in ms since Jan 1, 1970
	 * 
	 * @return The ms
	 */
	@Property(name = "timestamp", accessor = Property.Kind.Getter)
	public long getTimeStamp() {
		// Exposed to scripts as "timestamp" in lower case, while the Java method is getTimeStamp.
		return ((Event)getSubject()).getTimeStamp();
	}
	
	/**
	 * Stop the propagation of the event
	 */
	@Function
	public void stopPropagation() {
		((Event)getSubject()).stopPropagation();
	}
	
	/**
	 * Prevent the default behaviour of the event
	 */
	@Function
	public void preventDefault() {
		((Event)getSubject()).preventDefault();
	}
	
	/**
	 * Initialize the event.
	 * 
	 * @param eventTypeArg
	 * @param canBubbleArg
	 * @param cancelableArg
	 */
	@Function
	public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
		((Event)getSubject()).initEvent(eventTypeArg, canBubbleArg, cancelableArg);
	}
}
