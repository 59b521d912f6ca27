// Stand-in for the browser-side binding class bindings (package com.ibm.jdojo.jazz.ensemble.internal.util.bindings).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ensemble.internal.util.bindings;

public class bindings {

	public static class Preference {
	}

	public static class Widget {
		public native void setDefinition(String arg);
		public native void setIcon(String arg);
		public native void setPreferences(com.ibm.jdojo.util.JSArray<com.ibm.jdojo.jazz.ensemble.internal.util.bindings.bindings.Preference> arg);
		public native void setPreferencesParseType(String arg);
		public native void setTitle(String arg);
		public native void setType(String arg);
	}
}
