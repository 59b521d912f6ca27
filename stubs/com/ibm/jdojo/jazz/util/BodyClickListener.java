// Stand-in for the browser-side binding class BodyClickListener (package com.ibm.jdojo.jazz.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.util;

public class BodyClickListener {
	public static native com.ibm.jdojo.jazz.util.BodyClickListener.BodyClickListenerHandle register(com.ibm.jdojo.base.Deferred.IDeferredHandler<String> arg0, int arg1);
	public static native void unregister(com.ibm.jdojo.jazz.util.BodyClickListener.BodyClickListenerHandle arg);

	public static class BodyClickListenerHandle {
	}
}
