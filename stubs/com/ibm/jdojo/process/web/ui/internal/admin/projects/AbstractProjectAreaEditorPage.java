// Stand-in for the browser-side binding class AbstractProjectAreaEditorPage (package com.ibm.jdojo.process.web.ui.internal.admin.projects).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.process.web.ui.internal.admin.projects;

public class AbstractProjectAreaEditorPage extends com.ibm.jdojo.dijit._Widget {
	public String itemUUID;
	public AbstractProjectAreaEditorPage() {
	}
	public AbstractProjectAreaEditorPage(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public AbstractProjectAreaEditorPage(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void clearMessage();
	public native void displayErrorMessage(String arg);
	public native void displayPendingMessage(String arg);
	public native void doSave(com.ibm.jdojo.process.web.ui.internal.admin.projects.AbstractProjectAreaEditorPage.ISaveCallback arg);
	public native void setDirty();
	public native Object switchToTab(String arg);

	public static class ISaveCallback {
		public native void onSave(com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData arg);
	}
}
