// Stand-in for the browser-side binding class fx (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class fx {
	public static native com.ibm.jdojo.base.Animation wipeIn(com.ibm.jdojo.base.fx.WipeParameters arg);
	public static native com.ibm.jdojo.base.Animation wipeOut(com.ibm.jdojo.base.fx.WipeParameters arg);

	public static class WipeParameters {
		public com.ibm.jdojo.dom.HTMLElement node;
	}
}
