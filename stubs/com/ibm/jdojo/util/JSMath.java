// Stand-in for the browser-side binding class JSMath (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSMath {
	public static native double abs(double arg);
	public static native double ceil(double arg);
	public static native double floor(double arg);
	public static native int max(double arg0, double arg1);
	public static native int min(int arg);
	public static native int min(double arg0, double arg1);
	public static native double pow(double arg0, double arg1);
	public static native double random();
	public static native int round(double arg);
	public static native int signum(double arg);
	public static native double sqrt(double arg);
}
