// Stand-in for the browser-side binding class AbstractOperationBehaviorCustomEditor (package com.ibm.jdojo.process.web.ui.operationbehavior).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.process.web.ui.operationbehavior;

public class AbstractOperationBehaviorCustomEditor extends com.ibm.jdojo.dijit._Widget {
	public AbstractOperationBehaviorCustomEditor() {
	}
	public AbstractOperationBehaviorCustomEditor(com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
	}
	public AbstractOperationBehaviorCustomEditor(com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	protected native void aboutToShowEditor();
	protected native boolean canSave();
	protected native boolean changesPending();
	protected native String getContent();
	public native com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo getProcessInformation();
	public native void initialize(String arg0, String arg1);
	public native void notifyContentChanged();
	protected native String validate();

	public static class AbstractOperationBehaviorCustomEditorParams extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
	}
}
