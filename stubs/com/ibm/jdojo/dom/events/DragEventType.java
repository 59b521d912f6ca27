// Stand-in for the browser-side binding class DragEventType (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public class DragEventType extends com.ibm.jdojo.dom.events.EventType {
	public static com.ibm.jdojo.dom.events.DragEventType DRAG_END;
	public static com.ibm.jdojo.dom.events.DragEventType DRAG_ENTER;
	public static com.ibm.jdojo.dom.events.DragEventType DRAG_LEAVE;
	public static com.ibm.jdojo.dom.events.DragEventType DRAG_OVER;
	public static com.ibm.jdojo.dom.events.DragEventType DRAG_START;
	public static com.ibm.jdojo.dom.events.DragEventType DROP;
}
