// Stand-in for the browser-side binding class viewHistory (package com.ibm.jdojo.jazz.app).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app;

public class viewHistory {
	public static native com.ibm.jdojo.base.Deferred<com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryGetCallbackParameters> get(com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters arg);
	public static native void put(com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters arg0, com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryItemParameters arg1);

	public static class ViewHistoryGetCallbackParameters {
		public com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryItemParameters[] items;
	}

	public static class ViewHistoryItemParameters {
		public String application;
		public String data;
		public String iconUri;
		public String label;
		public String type;
		public String uri;
	}

	public static class ViewHistoryQueryParameters {
		public String application;
		public String[] exclude;
		public String project;
		public int size;
		public String type;
		public native com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters application(String arg);
		public native com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters project(String arg);
		public native com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters size(int arg);
		public native com.ibm.jdojo.jazz.app.viewHistory.ViewHistoryQueryParameters type(String arg);
	}
}
