// Binding declaration of the web UI's own script widget SimpleItem (package com.ibm.jdojo.jazz.ui.tree), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.tree;

public class SimpleItem extends com.ibm.jdojo.jazz.ui.tree.AbstractItem {
	public SimpleItem() {
	}
	public SimpleItem(com.ibm.jdojo.jazz.ui.tree.SimpleItem.SimpleItemParameters params) {
	}
	public SimpleItem(com.ibm.jdojo.jazz.ui.tree.SimpleItem.SimpleItemParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class SimpleItemParameters extends com.ibm.jdojo.jazz.ui.tree.AbstractItem.AbstractItemParameters {
		public String label;
	}
}
