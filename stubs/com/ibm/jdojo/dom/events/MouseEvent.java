// Stand-in for the browser-side binding class MouseEvent (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public class MouseEvent extends com.ibm.jdojo.dom.events.UIEvent {
	public int clientX;
	public int clientY;
	public int pageX;
	public int pageY;
	public Object relatedTarget;
	public Object type;
	public Object view;
	public native void initMouseEvent(Object arg0, boolean arg1, boolean arg2, Object arg3, int arg4, int arg5, int arg6, int arg7, int arg8, boolean arg9, boolean arg10, boolean arg11, boolean arg12, int arg13, Object arg14);
}
