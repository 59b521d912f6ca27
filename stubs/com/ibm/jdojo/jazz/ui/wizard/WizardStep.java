// Stand-in for the browser-side binding class WizardStep (package com.ibm.jdojo.jazz.ui.wizard).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ui.wizard;

public class WizardStep extends com.ibm.jdojo.dijit._Widget {
	public WizardStep() {
	}
	public WizardStep(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public WizardStep(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
}
