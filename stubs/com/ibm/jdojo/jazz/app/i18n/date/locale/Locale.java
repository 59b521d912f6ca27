// Stand-in for the browser-side binding class Locale (package com.ibm.jdojo.jazz.app.i18n.date.locale).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app.i18n.date.locale;

public class Locale {
	public static native String format(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.jazz.app.i18n.date.locale.Locale.FormatOptions arg1);
	public static native com.ibm.jdojo.util.JSDate parse(String arg0, com.ibm.jdojo.jazz.app.i18n.date.locale.Locale.FormatOptions arg1);

	public static class FormatOptions {
		public String formatLength;
		public boolean fullYear;
		public String selector;
		public native com.ibm.jdojo.jazz.app.i18n.date.locale.Locale.FormatOptions formatLength(String arg);
	}
}
