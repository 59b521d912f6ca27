// Stand-in for the browser-side binding class PopupMenuItem (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class PopupMenuItem extends com.ibm.jdojo.dijit.MenuItem {
	public PopupMenuItem() {
	}
	public PopupMenuItem(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public PopupMenuItem(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native com.ibm.jdojo.dijit.Menu getParent();

	public static class PopupMenuItemAttrs extends com.ibm.jdojo.dijit.MenuItem.MenuItemAttrs {
		public PopupMenuItemAttrs(String label) {
			super(label);
		}
		public PopupMenuItemAttrs(String label, String iconClass, com.ibm.jdojo.dom.events.IEventHandler<com.ibm.jdojo.dom.events.MouseEvent> onClick) {
			super(label, iconClass, onClick);
		}
		public native com.ibm.jdojo.dijit.PopupMenuItem.PopupMenuItemAttrs popup(com.ibm.jdojo.dijit.Menu menu);
	}
}
