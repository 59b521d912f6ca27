// Binding declaration of the web UI's own script widget ModeledTree (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.ModeledTree")
public class ModeledTree extends _Widget {

	public static interface IIdentifierProvider {
		public String getId(AbstractItem node);
	}

	public static class ModeledTreeParameters extends _Widget._WidgetParameters {
		public AbstractItem[] model;
	}

	public ModeledTree(ModeledTreeParameters params) {
	}

	public native void expandTo(String id, IIdentifierProvider identifierProvider);

	public native AbstractItem[] getChildren();

	public native AbstractItem getItem(String id);

	public native AbstractItem[] getSelection();

	public native void setSelection(AbstractItem item);
}
