// Stand-in for the browser-side binding class WizardStepHeader (package com.ibm.jdojo.jazz.ui.wizard).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ui.wizard;

public class WizardStepHeader extends com.ibm.jdojo.dijit._Widget {
	public String stepTitle;
	public WizardStepHeader() {
	}
	public WizardStepHeader(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public WizardStepHeader(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void enableFinish();
	public native void hideMessage();
	public native void onCancel();
	public native void onFinish();
	public native void triggerButtonStateUpdate();
}
