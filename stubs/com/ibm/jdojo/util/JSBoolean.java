// Stand-in for the browser-side binding class JSBoolean (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSBoolean {
	public static native java.lang.Boolean Boolean(Object arg);
	public static native boolean toBoolean(Object arg);

	public static class Boolean {
	}
}
