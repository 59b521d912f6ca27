// Binding declaration of the web UI's own script widget WizardStep (package com.ibm.jdojo.jazz.ui.wizard), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.wizard;

public class WizardStep extends com.ibm.jdojo.dijit._Widget {
	public WizardStep() {
	}
	public WizardStep(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public WizardStep(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
}
