// Binding declaration of the web UI's own script widget WizardStepHeader (package com.ibm.jdojo.jazz.ui.wizard), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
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
