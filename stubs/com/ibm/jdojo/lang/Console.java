// Stand-in for the browser-side binding class Console (package com.ibm.jdojo.lang).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.lang;

public class Console {
	public static native void debug(Object arg);
	public static native void error(Object arg);
	public static native void info(Object arg);
	public static native void log(Object arg);
	public static native void log(String arg0, Object arg1);
	public static native void warn(Object arg);
	public static native void warn(String arg0, String arg1);
}
