// Stand-in for the browser-side binding interface EventListener (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojo.dom.events;

public interface EventListener {
	void doEvent(com.ibm.jdojo.dom.events.Event arg);
}
