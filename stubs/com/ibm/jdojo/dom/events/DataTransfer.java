// Stand-in for the browser-side binding class DataTransfer (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public class DataTransfer {
	public com.ibm.jdojo.dom.events.DataTransfer.Effect dropEffect;
	public com.ibm.jdojo.dom.events.DataTransfer.Effect effectAllowed;
	public native Object getData(String arg);
	public native void setData(String arg0, Object arg1);
	public native void setDragImage(com.ibm.jdojo.dom.HTMLElement arg0, int arg1, int arg2);

	public enum Effect {
		all, copy, link, linkMove, move, none
	}
}
