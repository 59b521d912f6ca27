// Stand-in for the browser-side binding class _ComponentMenu (package com.ibm.jdojo.jazz.app).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.app;

public class _ComponentMenu extends com.ibm.jdojo.dijit._Widget {
	public com.ibm.jdojo.jazz.app._ComponentMenu.MenuWidget _menu;
	public _ComponentMenu() {
	}
	public _ComponentMenu(com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters params) {
	}
	public _ComponentMenu(com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native Object addItemByArgs(com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters arg);
	public native Object addItemByArgs(com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters arg0, int arg1);
	public native com.ibm.jdojo.dijit._Widget addLoading();
	public native Object addLoading(int arg);
	public native Object addTitle(String arg0, com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters arg1);
	public native void clear();
	public native com.ibm.jdojo.dijit.MenuItem[] getItems();
	public native void onExecute();
	public native void onOpen();
	public native void remove(Object arg);
	public native void updateSelected();

	public interface IOnClickCallback {
		void onClick(Object arg);
	}

	public static class MenuWidget {
		public Object _breakpoints;
	}

	public static class MenuItemParameters {
		public String href;
		public String icon;
		public String iconClass;
		public int insertIndex;
		public String label;
		public com.ibm.jdojo.jazz.app._ComponentMenu.IOnClickCallback onClick;
		public String title;
		public int wrapHint;
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters href(String arg);
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters iconClass(String arg);
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters insertIndex(int arg);
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters label(String arg);
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters title(Object arg);
		public native com.ibm.jdojo.jazz.app._ComponentMenu.MenuItemParameters wrapHint(int arg);
	}

	public static class MenuItemWrapHint {
		public static int FORCE_WRAP;
		public static int NO_WRAP;
	}
}
