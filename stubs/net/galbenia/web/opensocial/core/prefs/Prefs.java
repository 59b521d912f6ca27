// Stand-in for the browser-side binding class Prefs (package net.galbenia.web.opensocial.core.prefs):
// a gadget's user preferences (gadgets.Prefs). The binding declares browser API for Java code that
// is translated to JavaScript and run in a browser. This stand-in declares only the members that
// the program's files use; the methods are native declarations, with no body on the JVM.
package net.galbenia.web.opensocial.core.prefs;

public class Prefs {
	public Prefs() {
	}
	public native String getString(String key);
}
