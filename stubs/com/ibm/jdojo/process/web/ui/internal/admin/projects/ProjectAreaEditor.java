// Stand-in for the browser-side binding class ProjectAreaEditor (package com.ibm.jdojo.process.web.ui.internal.admin.projects).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.process.web.ui.internal.admin.projects;

public class ProjectAreaEditor {
	public String projectAreaItemId;
	public native void _switchTab(String arg);
	public native Object get(String arg);
	public native void set(String arg0, Object arg1);
}
