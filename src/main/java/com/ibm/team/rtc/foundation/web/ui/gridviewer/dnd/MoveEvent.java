/*
 * Wraps mouse, drag and touch events as a single pointer position plus target element, and keeps
 * the original event so stopEvent can cancel it. Outside subclasses, instances come only from the
 * three static factories because the constructor is protected.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.Touch;
import com.ibm.jdojo.dom.events.TouchEvent;
import com.ibm.jdojo.dom.events.UIEvent;
import com.ibm.jdojo.lang.DojoObject;

/**
 *
 * Abstracts basic events like mouse events and drag events into the common
 * concept of a move event.
 *
 */
public class MoveEvent extends DojoObject {
	
	public final int clientX;
	public final int clientY;
	public final HTMLElement target;
	
	private final UIEvent fEvent;
	
	protected MoveEvent(int clientX, int clientY, HTMLElement target, UIEvent event) {
		this.clientX= clientX;
		this.clientY= clientY;
		this.target= target;
		fEvent= event;
	}
	
	public static MoveEvent fromDragEvent(DragEvent event) {
		return new MoveEvent(event.clientX, event.clientY, (HTMLElement)event.target, event);
	}
	
	public static MoveEvent fromMouseEvent(MouseEvent event) {
		return new MoveEvent(event.clientX, event.clientY, (HTMLElement)event.target, event);
	}
	
	public static MoveEvent fromTouch(TouchEvent event) {
		// Only the first touch point is used; additional fingers are ignored.
		Touch touch= event.touches[0];
		return new MoveEvent(touch.clientX, touch.clientY, (HTMLElement)touch.target, event);
	}
	
	public void stopEvent() {
		// Stops propagation and prevents the default action of the wrapped browser event.
		dojo.stopEvent(fEvent);
	}
}
