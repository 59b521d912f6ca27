// Binding declaration of the web UI's own script widget IconItem (package com.ibm.jdojo.jazz.ui.tree), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.tree;

public class IconItem extends com.ibm.jdojo.jazz.ui.tree.AbstractItem {
	public String label;
	public IconItem() {
	}
	public IconItem(com.ibm.jdojo.jazz.ui.tree.IconItem.IconItemParameters params) {
	}
	public IconItem(com.ibm.jdojo.jazz.ui.tree.IconItem.IconItemParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native boolean isLeaf();
	public native void update();

	public static class IconItemParameters extends com.ibm.jdojo.jazz.ui.tree.AbstractItem.AbstractItemParameters {
		public String iconClass;
	}
}
