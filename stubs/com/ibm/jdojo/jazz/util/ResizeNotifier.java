// Stand-in for the browser-side binding class ResizeNotifier (package com.ibm.jdojo.jazz.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.util;

public class ResizeNotifier {
	public static native void poke();
	public static native String register(com.ibm.jdojo.jazz.util.ResizeNotifier.ResizeNotifierParameters arg);
	public static native void unregister(String arg);

	public static class ResizeNotifierParameters {
		public com.ibm.jdojo.dom.Window.IDeferredRunnable callback;
		public com.ibm.jdojo.lang.DojoObject context;
		public boolean force;
		public ResizeNotifierParameters() {
		}
		public ResizeNotifierParameters(com.ibm.jdojo.dom.Window.IDeferredRunnable arg) {
		}
		public native com.ibm.jdojo.jazz.util.ResizeNotifier.ResizeNotifierParameters browserEvents(boolean arg);
		public native com.ibm.jdojo.jazz.util.ResizeNotifier.ResizeNotifierParameters force(boolean arg);
	}
}
