// Binding declaration of the web UI's own script widget Tree (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Tree")
public class Tree extends _Widget {

	public Tree() {
	}

	public native AbstractItem[] getChildren();

	public native void addChild(AbstractItem item, int index);

	public native void removeChild(AbstractItem item, boolean destroy);

	public native void onSelectionChanged(AbstractItem[] selection);

	public native void setSelection(AbstractItem item);
}
