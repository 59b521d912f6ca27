// Stand-in for the browser-side binding class HelpHoverPopup (package com.ibm.jdojo.jazz.app.ua.internal).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app.ua.internal;

public class HelpHoverPopup extends com.ibm.jdojo.dijit._Widget {
	public HelpHoverPopup() {
	}
	public HelpHoverPopup(com.ibm.jdojo.jazz.app.ua.internal.HelpHoverPopup.HelpHoverPopupConstructorParameters params) {
	}
	public HelpHoverPopup(com.ibm.jdojo.jazz.app.ua.internal.HelpHoverPopup.HelpHoverPopupConstructorParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void close();
	public native void open(com.ibm.jdojo.dom.HTMLElement arg);

	public static class HelpHoverPopupConstructorParameters extends com.ibm.jdojo.jazz.ui.HoverPopup.HoverPopupConstructorParameters {
		public native com.ibm.jdojo.jazz.app.ua.internal.HelpHoverPopup.HelpHoverPopupConstructorParameters uaKey(String arg);
	}
}
