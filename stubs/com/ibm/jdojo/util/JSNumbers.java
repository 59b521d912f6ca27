// Stand-in for the browser-side binding class JSNumbers (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSNumbers {
	public static native int Number(Object arg);
	public static native boolean isNaN(Object arg);
	public static native boolean isNumber(Object arg);
	public static native double parseFloat(String arg);
	public static native int parseInt(String arg);
	public static native int parseInt(String arg0, int arg1);
	public static native String toFixed(double arg0, int arg1);
	public static native String toPrecision(double arg0, int arg1);
	public static native String toString(double arg);

	public static class Number {
	}
}
