// Binding declaration of the web UI's own script widget Separator (package com.ibm.jdojo.jazz.ui.toolbar), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.toolbar;

public class Separator extends com.ibm.jdojo.dijit._Widget {
	public Separator() {
	}
	public Separator(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public Separator(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
}
