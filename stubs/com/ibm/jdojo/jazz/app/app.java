// Stand-in for the browser-side binding class app (package com.ibm.jdojo.jazz.app).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app;

public class app {
	public static Application currentApplication;

	public static class Application {
		public ApplicationUI ui;
	}

	public static class ApplicationUI {
		public com.ibm.jdojo.dom.HTMLElement domNode;
		public com.ibm.jdojo.dom.HTMLElement _navbar;
	}
}
