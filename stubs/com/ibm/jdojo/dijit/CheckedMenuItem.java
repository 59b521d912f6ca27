// Stand-in for the browser-side binding class CheckedMenuItem (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class CheckedMenuItem extends com.ibm.jdojo.dijit.MenuItem {
	public CheckedMenuItem() {
	}
	public CheckedMenuItem(com.ibm.jdojo.dijit.CheckedMenuItem.CheckedMenuItemAttrs params) {
	}
	public CheckedMenuItem(com.ibm.jdojo.dijit.CheckedMenuItem.CheckedMenuItemAttrs params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class CheckedMenuItemAttrs extends com.ibm.jdojo.dijit.MenuItem.MenuItemAttrs {
		public CheckedMenuItemAttrs(String arg) {
		}
		public native com.ibm.jdojo.dijit.CheckedMenuItem.CheckedMenuItemAttrs checked(boolean arg);
		public native com.ibm.jdojo.dijit.CheckedMenuItem.CheckedMenuItemAttrs onChange(com.ibm.jdojo.dijit.CheckedMenuItem.IChangeCallback arg);
	}

	public interface IChangeCallback {
		void invoke(boolean checked);
	}
}
