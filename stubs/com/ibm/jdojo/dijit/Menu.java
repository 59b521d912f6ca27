// Stand-in for the browser-side binding class Menu (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class Menu extends com.ibm.jdojo.dijit._Widget {
	public Object focusedChild;
	public Menu() {
	}
	public Menu(com.ibm.jdojo.dijit.Menu.MenuAttrs params) {
	}
	public Menu(com.ibm.jdojo.dijit.Menu.MenuAttrs params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void focusChild(Object arg);
	public native void onItemClick(Object arg0, com.ibm.jdojo.dom.events.MouseEvent arg1);
	public native void onItemHover(Object arg);

	public static class MenuAttrs extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
	}
}
