// Stand-in for the browser-side binding class Undefined (package com.ibm.jdojo.lang.reflection).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.lang.reflection;

public class Undefined {
	public static native boolean BOOLEAN();
	public static native double DOUBLE();
	public static native int INT();
	public static native <T> T VALUE();
	public static native boolean isDefined(Object value);
}
