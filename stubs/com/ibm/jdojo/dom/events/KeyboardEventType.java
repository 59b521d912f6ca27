// Stand-in for the browser-side binding enum KeyboardEventType (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public enum KeyboardEventType {
	KEY_DOWN,
	KEY_PRESS,
	KEY_UP;
}
