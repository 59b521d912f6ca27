// Stand-in for the browser-side binding class Workbench (package com.ibm.jdojo.jazz.ajax.ui).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ajax.ui;

public class Workbench {
	public native com.ibm.jdojo.jazz.ajax.ui.ActionRegistry getActionRegistry();
	public native void hideMessageArea();
	public native com.ibm.jdojo.jazz.ajax.ui.Workbench.HandlerHandle registerBodyClickHandler(com.ibm.jdojo.jazz.ajax.ui.Workbench.ClickHandler arg);
	public native com.ibm.jdojo.jazz.ajax.ui.Workbench.HandlerHandle registerOnBeforeUnloadHandler(com.ibm.jdojo.jazz.ajax.ui.Workbench.BeforeUnloadHandler arg);
	public native void setPageDirty(String arg0, boolean arg1);
	public native void setTitle(String arg);
	public native boolean shouldVetoNavigation(String arg);
	public native void showMessage(String arg);
	public native void showMessage(String arg0, boolean arg1);
	public native void unregisterBodyClickHandler(com.ibm.jdojo.jazz.ajax.ui.Workbench.HandlerHandle arg);
	public native void unregisterOnBeforeUnloadHandler(com.ibm.jdojo.jazz.ajax.ui.Workbench.HandlerHandle arg);

	public interface BeforeUnloadHandler {
		String beforeUnload(boolean isClosing);
	}

	public static class ClickHandler {
	}

	public static class HandlerHandle {
	}
}
