// Stand-in for the browser-side binding class SectionHoverHelp (package com.ibm.jdojo.jazz.app.ua).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app.ua;

public class SectionHoverHelp extends com.ibm.jdojo.dijit._Widget {
	public SectionHoverHelp() {
	}
	public SectionHoverHelp(com.ibm.jdojo.jazz.app.ua.SectionHoverHelp.SectionHoverHelpParameters params) {
	}
	public SectionHoverHelp(com.ibm.jdojo.jazz.app.ua.SectionHoverHelp.SectionHoverHelpParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class SectionHoverHelpParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public String uaKey;
		public native com.ibm.jdojo.jazz.app.ua.SectionHoverHelp.SectionHoverHelpParameters contentNode(com.ibm.jdojo.dom.Node arg);
	}
}
