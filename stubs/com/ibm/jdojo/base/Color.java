// Stand-in for the browser-side binding class Color (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class Color {
	public int b;
	public int g;
	public static Named named;
	public int r;
	public Color(String arg) {
	}
	public Color(int[] arg) {
	}
	public native String toCss(boolean arg);
	public native String toHex();

	public static class Named {
		public int[] black;
		public int[] silver;
		public int[] white;
	}
}
