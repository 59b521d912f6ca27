// Stand-in for the browser-side binding class PageHoverHelp (package com.ibm.jdojo.jazz.app.ua).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app.ua;

public class PageHoverHelp extends com.ibm.jdojo.dijit._Widget {
	public PageHoverHelp() {
	}
	public PageHoverHelp(com.ibm.jdojo.jazz.app.ua.PageHoverHelp.PageHoverHelpParameters params) {
	}
	public PageHoverHelp(com.ibm.jdojo.jazz.app.ua.PageHoverHelp.PageHoverHelpParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class PageHoverHelpParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public String uaKey;
		public PageHoverHelpParameters() {
		}
		public PageHoverHelpParameters(String arg) {
		}
	}
}
