// Stand-in for the browser-side binding class KeyboardEvent (package com.ibm.jdojo.dom.events).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom.events;

public class KeyboardEvent extends com.ibm.jdojo.dom.events.UIEvent {
	public static final int DOM_VK_ESCAPE = 27;
	public static final int DOM_VK_RETURN = 13;
	public static final int ENTER = 13;
	public static final int F2 = 113;
	public static final int RETURN = 13;
	public boolean altKey;
	public int charCode;
	public int charOrCode;
	public boolean ctrlKey;
	public String keyChar;
	public int keyCode;
	public boolean metaKey;
	public boolean shiftKey;
	public int which;

	public static class _ {
		public static final int DOM_VK_ENTER = 14;
	}
}
