// Stand-in for the browser-side binding class SimpleItem (package com.ibm.jdojo.jazz.ui.tree).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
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
