// Stand-in for the browser-side binding class Date (package com.ibm.jdojo.dojo.date).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojo.date;

public class Date {
	public static native com.ibm.jdojo.util.JSDate add(com.ibm.jdojo.util.JSDate arg0, Object arg1, int arg2);
	public static native int compare(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.util.JSDate arg1);
	public static native int compare(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.util.JSDate arg1, String arg2);
	public static native int difference(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.util.JSDate arg1, String arg2);

	public static class Interval {
		public static Object DAY;
		public static Object MONTH;
	}
}
