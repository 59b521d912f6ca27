// Stand-in for the browser-side binding class ItemFileReadStore (package com.ibm.jdojo.data).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.data;

public class ItemFileReadStore {

	public static class ItemFileReadStoreData {
		public native void identifier(String arg);
		public native void items(Object[] arg);
		public native void label(String arg);
	}

	public static class ItemFileReadStoreParameters {
		public native com.ibm.jdojo.data.ItemFileReadStore.ItemFileReadStoreParameters data(com.ibm.jdojo.data.ItemFileReadStore.ItemFileReadStoreData arg);
	}
}
