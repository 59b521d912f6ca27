// Stand-in for the browser-side binding class MenuItem (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class MenuItem extends com.ibm.jdojo.dijit._Widget {
	public String iconClass;
	public String label;
	public Object onClick;
	public MenuItem() {
	}
	public MenuItem(com.ibm.jdojo.dijit.MenuItem.MenuItemAttrs params) {
	}
	public MenuItem(com.ibm.jdojo.dijit.MenuItem.MenuItemAttrs params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class MenuItemAttrs extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public MenuItemAttrs() {
		}
		public MenuItemAttrs(String arg) {
		}
		public MenuItemAttrs(String label, String iconClass, com.ibm.jdojo.dom.events.IEventHandler<com.ibm.jdojo.dom.events.MouseEvent> onClick) {
		}
		public native com.ibm.jdojo.dijit.MenuItem.MenuItemAttrs iconClass(String arg);
	}
}
