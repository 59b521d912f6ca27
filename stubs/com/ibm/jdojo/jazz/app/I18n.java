// Stand-in for the browser-side binding class I18n (package com.ibm.jdojo.jazz.app).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app;

public class I18n {
	public static native com.ibm.jdojo.jazz.app.I18n.Calendar getCalendar();
	public static native com.ibm.jdojo.jazz.app.I18n.TextDirection getWidgetBaseTextDir();

	public static class Calendar {
		public static com.ibm.jdojo.jazz.app.I18n.Calendar GREGORIAN;
	}

	public static class TextDirection {
		public static com.ibm.jdojo.jazz.app.I18n.TextDirection AUTO;
		public static com.ibm.jdojo.jazz.app.I18n.TextDirection LTR;
		public static com.ibm.jdojo.jazz.app.I18n.TextDirection NONE;
		public static com.ibm.jdojo.jazz.app.I18n.TextDirection RTL;
	}
}
