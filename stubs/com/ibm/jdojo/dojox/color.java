// Stand-in for the browser-side binding class color (package com.ibm.jdojo.dojox).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojox;

public class color {
	public static native com.ibm.jdojo.dojox.color.Color fromHsl(com.ibm.jdojo.dojox.color.HSL arg);
	public static native com.ibm.jdojo.base.Color fromHsl(double arg0, int arg1, int arg2);

	public static class Color {
		public int b;
		public int g;
		public int r;
		public Color(String arg) {
		}
		public native String toHex();
		public native com.ibm.jdojo.dojox.color.HSL toHsl();
	}

	public static class HSL {
		public double l;
	}
}
