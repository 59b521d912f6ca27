// Stand-in for the browser-side binding class BrowserEnvironment (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class BrowserEnvironment {
	public static com.ibm.jdojo.dom.JSON JSON;
	public static com.ibm.jdojo.dom.Navigator navigator;
	public static com.ibm.jdojo.dom.Window window;
	public static native String decodeURIComponent(String arg);
	public static native String encodeURI(String arg);
	public static native String encodeURIComponent(String arg);
	public static native Object eval(String arg);
	public static native boolean isNaN(double arg);
	public static native double parseFloat(String arg);
	public static native int parseInt(String arg);
}
