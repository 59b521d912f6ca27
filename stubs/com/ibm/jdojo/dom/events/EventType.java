// Stand-in for the browser-side binding class EventType (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public class EventType {
	public static com.ibm.jdojo.dom.events.EventType AFTERPRINT;
	public static com.ibm.jdojo.dom.events.EventType BEFOREPRINT;
	public static com.ibm.jdojo.dom.events.EventType BLUR;
	public static com.ibm.jdojo.dom.events.EventType CHANGE;
	public static com.ibm.jdojo.dom.events.EventType COMPOSITION_END;
	public static com.ibm.jdojo.dom.events.EventType COMPOSITION_START;
	public static com.ibm.jdojo.dom.events.EventType FOCUS;
	public static com.ibm.jdojo.dom.events.EventType FOCUS_IN;
	public static com.ibm.jdojo.dom.events.EventType INPUT;
	public static com.ibm.jdojo.dom.events.EventType LOAD;
	public static com.ibm.jdojo.dom.events.EventType ONRESIZE;
	public static com.ibm.jdojo.dom.events.EventType ONSCROLL;
	public static com.ibm.jdojo.dom.events.EventType RESIZE;
	public static com.ibm.jdojo.dom.events.EventType SCROLL;
}
