// Binding declaration of the web UI's own script widget AbstractItem (package com.ibm.jdojo.jazz.ui.tree), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.tree;

public class AbstractItem extends com.ibm.jdojo.dijit._Widget {
	public Object tree;
	public AbstractItem() {
	}
	public AbstractItem(com.ibm.jdojo.jazz.ui.tree.AbstractItem.AbstractItemParameters params) {
	}
	public AbstractItem(com.ibm.jdojo.jazz.ui.tree.AbstractItem.AbstractItemParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void addChild(com.ibm.jdojo.jazz.ui.tree.AbstractItem arg0, int arg1);
	public native com.ibm.jdojo.jazz.ui.tree.AbstractItem[] getChildren();
	public native com.ibm.jdojo.jazz.ui.tree.AbstractItem getParent();
	public native void removeChild(Object arg0, boolean arg1);
	public native void setExpanded(boolean arg);

	public static class AbstractItemParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public Object tree;
	}
}
